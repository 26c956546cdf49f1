/*
 * Renders one purchasable pack card in the dynamic shop: a Spine skeleton placed on a bone of the
 * host screen's background, with a tap collision box and a price label. The first instance loads
 * skeleton resources into a static shared slot, and later instances reuse it. A tap plays the
 * press animation; when that finishes the click is logged and a purchase starts, either through
 * the client or, in direct-purchase mode, by showing a reward popup and closing the screen. update
 * keeps the card on its normal or purchased animation, follows the position bone and logs an
 * impression each time the card enters the visible band.
 */
package com.taltavik.newgameproject.dynamicShop;

import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonJson;

import java.io.File;

public class DynamicShopPallete implements AnimationEventListener, PendingItemListener {

    public Bone positionBone;
    /**
     * Static, so it is shared by every card. deallocate disposes it and nulls it, and the next
     * constructor loads it again.
     */
    public static SkeletonResources sharedResources;
    public Bone priceBone;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public int pressAnimId, normalAnimId,purchasedAnimId;
    public boolean wasInView;
    public float viewportBottom;
    public final Screen screen;
    public String place = "NA";
    public DynamicIAPClient iapClient;

    public DynamicShopPallete(Screen screen, DynamicIAPClient client, Bone positionBone) {
        this.positionBone = positionBone;
        iapClient = client;
        this.screen = screen;
        // With skipAssetCopy set, bundled resources are found by stripping the fixed app-data
        // prefix and "skeleton.png" from the spine file path. Otherwise the downloaded atlas is
        // loaded and the binary skeleton is preferred, with the JSON file used when the binary is
        // missing.
        if(sharedResources == null) {
            if(DynamicIAPProduct.skipAssetCopy) {
                String resPath = DynamicIAPManager.getActiveConfig().assets.spineFile.getPath().replace("/data/user/0/com.example.game/app_dynamiciap/dynamicShopPalleteSpine/", "");
                sharedResources = new SkeletonResources("dynamicShop/" + resPath.replace("skeleton.png", ""), client.product.shopPallete.scale, false);
            } else {

                TextureAtlas atlas = new TextureAtlas(new FileHandle(DynamicIAPManager.activeConfig.assets.atlasFile));

                SkeletonData skeletonData;
                File binary = DynamicIAPManager.activeConfig.assets.binaryFile;
                if (binary != null && binary.exists()) {
                    SkeletonBinary ska = new SkeletonBinary(atlas);
                    ska.setScale(client.product.shopPallete.scale);
                    skeletonData = ska.readSkeletonData(new FileHandle(DynamicIAPManager.activeConfig.assets.binaryFile));
                } else {
                    SkeletonJson ska = new SkeletonJson(atlas);
                    ska.setScale(client.product.shopPallete.scale);
                    skeletonData = ska.readSkeletonData(new FileHandle(DynamicIAPManager.activeConfig.assets.jsonFile));
                }
                sharedResources = new SkeletonResources(atlas, skeletonData);

            }
        }

        skeleton = new SpineSkeleton(this, sharedResources);
        collision = new CollisionSpine(skeleton.skeleton);
        // May be null, in which case render draws the card with no price text.
        priceBone = skeleton.skeleton.findBone("priceBone");

        normalAnimId = PlatformService.getAnimationId(client.product.shopPallete.normalAnimName);
        pressAnimId = PlatformService.getAnimationId(client.product.shopPallete.pressAnimName);
        // Without a purchased animation name, purchasedAnimId stays 0.
        if(client.product.shopPallete.purchasedAnimName != null)
            purchasedAnimId = PlatformService.getAnimationId(client.product.shopPallete.purchasedAnimName);
        
        // A product already marked enabled starts on the purchased animation.
        if(client.product.enabled) {
            normalAnimId = purchasedAnimId;
        }
        skeleton.setAnimation(normalAnimId, true);

        // show the price without its fraction when the fraction is all zeros
        String[] pricePieces = (client.product.price + "").split("\\.");
        // Example: "4.00" becomes "4", "4.50" stays "4.50" because one digit is not 0, and "5" has
        // no fraction and is kept as is.
        if (pricePieces.length > 1) {
            boolean numberIsRound = true;
            for (int i = 0; i < pricePieces[1].length(); i++) {
                if (pricePieces[1].charAt(i) != '0') {
                    numberIsRound = false;
                }
            }
            if(numberIsRound) {
                priceLabel = pricePieces[0];
            }else {
                priceLabel = client.product.price;
            }
        } else {
            priceLabel = pricePieces[0];
        }

        // Only a DynamicPackScreen host sets the lower view edge and the "insufficientScreen"
        // place; other hosts keep 0 and "NA".
        if(screen instanceof DynamicPackScreen) {
            viewportBottom = ((DynamicPackScreen)screen).topBoundary;

            place = "insufficientScreen";
        }
    }

    /**
     * Returns true only when the point hits the collision box named "boundingbox". The purchase
     * waits until the press animation completes.
     */
    public boolean onTouch(float x, float y) {
        if (collision.getCollidedBox(x, y).equals("boundingbox")) {
            Game.playSelectSound();
            skeleton.setAnimation(pressAnimId, false);
            return true;
        }
        return false;
    }

    public void clearInView() {
        wasInView = false;
    }

    /**
     * Default label, replaced in every constructor by the formatted price.
     */
    public String priceLabel = "buy";

    public void update() {

        // Once the product becomes enabled and a purchased animation exists, that animation
        // becomes the resting one.
        if(iapClient.product.enabled && purchasedAnimId != 0) {
            normalAnimId = purchasedAnimId;
        }

        // The press animation is left to finish; anything else is replaced by the looping resting
        // animation.
        if (skeleton.currentAnimation != pressAnimId && skeleton.currentAnimation != normalAnimId)
            skeleton.setAnimation(normalAnimId, true);

        // Follows the host's bone in world space, so the card moves with the background skeleton.
        skeleton.skeleton.setPosition(positionBone.getWorldX(), positionBone.getWorldY());
        skeleton.update();
        collision.update();

        // The visible band runs from viewportBottom up to just below screenHeight minus the
        // offset, with X between 0 and screenWidth. The impression is logged once per entry into
        // the band and re-armed when the card leaves it or the host calls clearInView.
        if(positionBone.getWorldY() >= viewportBottom && positionBone.getWorldY() < GameManager.screenHeight - GameManager.screenOffsetY &&
                positionBone.getWorldX() >= 0 && positionBone.getWorldX() <= GameManager.screenWidth) {

            if(!wasInView) {
                wasInView = true;
                trackPackImpression();
            }

        }else {
            clearInView();
        }

    }

    public void trackItemClick(String productId) {
        try {
            System.out.println(productId);
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("itemName", productId);
            params.put("place",place);

            AnalyticsManager.logEvent("StoreItemClick", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disposes the static shared resources on the first call and nulls them, then frees this
     * card's own skeleton and collision.
     */
    public void deallocate() {
        if(sharedResources != null) {
            sharedResources.dispose();
            sharedResources = null;
        }

        if(skeleton != null) {
            skeleton.dispose();
        }

        if(collision != null) {
            collision.deallocate();
        }

        skeleton = null;
        collision = null;
        iapClient = null;
    }

    @Override
    public void onAnimationEvent(int i, float v, String s) {

    }

    @Override
    public void onItemPurchased(String s) {

    }

    @Override
    public void onAnimationLoop(int animID, int loopCount) {

    }

    /**
     * The end of the press animation is where a tap becomes a click: it is logged, the card
     * returns to its resting loop and the purchase starts.
     */
    @Override
    public void onAnimationComplete(int animID) {
        if (animID == pressAnimId) {
            trackItemClick(iapClient.product.productId);
            skeleton.setAnimation(normalAnimId, true);
            startPurchase();
        }
    }

    public final void trackPackImpression() {
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("product_id", iapClient.product.productId);
            params.put("place", place);

            AnalyticsManager.logEvent("packImpression", params, false);
            DebugScreenDisplay.showMessage("packImpression" + "|" + iapClient.product.productId + "|" + place, 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted as a runnable so the view switch that closes the host screen runs on the application
     * thread.
     */
    public void onPurchaseComplete(String itemId) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                screen.gameView.switchTo(screen.gameView.viewId);
            }
        });
    }

    public void render(PolygonSpriteBatch batch) {
        // Drawn at Point.ZERO because update has already placed the skeleton in world coordinates.
        SpineSkeleton.drawAtPoint(batch, skeleton.skeleton, Point.ZERO);
        if (priceBone != null) {
            // Enabled products show "Purchased" at the bone's position, scaled by the bone's X
            // scale; others show the currency followed by the price label.
            if(iapClient.product.enabled) {
                Game.whiteFont.drawTextAt(batch, "Purchased", priceBone.getWorldX(), priceBone.getWorldY(), priceBone.getScaleX());
            } else {
                Game.whiteFont.drawTextAtBone(batch, iapClient.product.currency + priceLabel, priceBone);
            }
        }
    }

    /**
     * In direct-purchase mode the client purchase flow is skipped: the reward popup is shown and
     * the screen closes right away. Otherwise this card is passed as the purchase listener.
     */
    public final void startPurchase() {
        if(DynamicIAPManager.isDirectPurchase) {
            iapClient.showRewardPopup(iapClient.product.productId);
            onPurchaseComplete(iapClient.product.productId);
            return;
        }

        iapClient.startPurchase(iapClient.product.productId, "", this);

    }
}
