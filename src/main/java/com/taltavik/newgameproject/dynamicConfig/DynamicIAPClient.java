/*
 * Drives one remotely configured purchase offer, described by a DynamicIAPProduct. It builds the
 * offer's Spine popup and its minimized icon from the files the product names. It draws either the
 * popup or the icon, depending on product.state, and turns touches into purchases, opening or
 * dismissal. Loading is posted to the libGDX render thread, so skeleton, collisionSpine,
 * popupObject and font stay null until that runnable runs. startPurchase calls the store on a new
 * thread and feeds the response through forwardPurchaseResult into handlePurchaseResult.
 * product.state is the shared switch that the touch, update and render methods all branch on.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicShop.DynamicShopPallete;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicComboProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SkeletonToAttachInfo;
import com.taltavik.riextensions.utilities.Utility;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class DynamicIAPClient implements AnimationEventListener, GUIObjectEventListener {

    /**
     * Static switch shared by every client; nothing in this class reads it.
     */
    public static boolean enabled;
    public DynamicIAPProduct product;
    public SpineSkeleton skeleton;
    public GUIObject popupObject;
    public CollisionSpine collisionSpine;
    /**
     * Bone named by product.priceBone; the price label is drawn at its world position.
     */
    public Bone titleBone;
    /**
     * Bone named by product.timeBone; the countdown text is drawn here in both popup layouts.
     */
    public Bone priceBone;
    public String priceText;
    public String timerText;
    public GameFont font;
    /**
     * scale is the popup root scale, eased toward targetScale each SHOWING frame; zero collapses
     * the popup. comboScale holds product.timeFontScale and sizes the timer in the COMBO layout.
     */
    public float scale, targetScale, comboScale;
    public float rotation;
    /**
     * When true, every render path skips the timer text while still recomputing timerText.
     */
    public boolean hideTimer;
    /**
     * Extra skeletons pinned to bones of the main skeleton, one per entry of
     * product.skeletonsToAttach.
     */
    public ArrayList<DynamicIAPClient.SkeletonsToAttach> attachments = new ArrayList<>();
    /**
     * Set only for COMBO products: maps each combo product to the bone where its price or
     * "Purchased" label is drawn.
     */
    public DictionaryKeyValue<DynamicComboProduct, Bone> comboBones;
    /**
     * Bone of the button skeleton where the minimized icon's countdown is drawn; it stays null
     * when the icon is a plain bitmap or no iconTimeBone is named.
     */
    public Bone timerBone;

    /**
     * Only stores the product; textures and skeletons are created later on the render thread,
     * because libGDX needs the GL context there. A failure during loading is printed, and every
     * field assigned after the failing step stays null.
     */
    public DynamicIAPClient(DynamicIAPProduct product) {

        this.product = product;

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    loadSkeletons();
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Only SCROLLING products are affected; other display types leave product.enabled as it is.
     */
    public final void updateScrolling() {
        try {
            if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING)
                toggleScrollState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets rather than flips product.enabled: a consumable product is switched off and a
     * non-consumable one is switched on.
     */
    public final void toggleScrollState() {
        try {
            if (product.consumable)
                product.enabled = false;
            else product.enabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the combo outputs for productActionId in ConfirmationPopUp, flagged by whether the
     * product is an IAP. Non-COMBO products also get a native thank-you dialog.
     */
    public void showRewardPopup(final String productActionId) {

        try {

            final boolean isIAP = product.type == DynamicIAPProduct.Type.IAP;

            ConfirmationPopUp.show(product.getComboOutputs(productActionId), isIAP, productActionId);

            if (product.displayType != DynamicIAPProduct.DisplayType.COMBO) {

                // Default text, used when fulfillMessage is null or empty.
                String message = "Your have received the rewards.";
                if (product != null && product.fulfillMessage != null && !product.fulfillMessage.isEmpty())
                    message = product.fulfillMessage;

                final String finalMessage = message;

                PlatformService.showMessage(10022, "Thank You", finalMessage, new String[]{"OK"});
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public final void finishPurchase(final String id, IAPPurchase purchase) {

        // Ads removal and the scroll update go through the Runnable passed to Gdx.app.postRunnable.
        // handlePurchased below is called directly on the current thread, not inside that
        // Runnable.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Game.removeAds();
                updateScrolling();
            }
        });


        // Because handlePurchased runs at once on the caller's thread, it can finish before the
        // posted ad removal and scroll update. When reached from startPurchase, that thread is the
        // purchasing thread.
        product.handlePurchased(purchase);
    }

    public DynamicIAPProduct getProduct() {
        return product;
    }

    /**
     * The flag is ignored; the result is the same product as getProduct.
     */
    public DynamicIAPProduct getProductFlagged(boolean flagged) {
        return product;
    }

    /**
     * Products with fewer than 5 maximum launches show remaining chances, one less than the count,
     * instead of time. For example, 3 gives "Chances left : 2".
     */
    public String formatTimeLeft(long milliseconds) {
        if (product.maximumLaunchCount < 5) {
            return "Chances left : " + (product.maximumLaunchCount - 1);
        }

        // Worked example: 90061000 ms gives 90061 s, 25 hours, 1 minute, 1 second and 1 day, so
        // the result is "1D:1H". 125000 ms gives "2m:5s", and 0 gives "Last Chance".
        int seconds = (int) (milliseconds / 1000);
        int hours = seconds / 3600;
        int minutes = (seconds - hours * 3600) / 60;
        int finalSeconds = seconds - (hours * 60 * 60 + minutes * 60);
        int days = hours / 24;

        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    if (finalSeconds <= 0) {
                        return "Last Chance";
                    } else {
                        return "" + finalSeconds + "s";
                    }
                } else {
                    return "" + minutes + "m:" + finalSeconds + "s";
                }
            } else {
                return "" + hours + "h:" + minutes + "m";
            }
        } else {
            // The hours shown are those left after whole days are removed, so they stay in the
            // range 0 to 23 for positive input.
            return "" + days + "D:" + (hours - (24 * days)) + "H";
        }
    }

    /**
     * Runs on the render thread from the constructor. ListsToDisposeLists.enabled is switched off
     * while loading, and the finally block restores it even when loading throws.
     */
    public void loadSkeletons() {
        boolean val = ListsToDisposeLists.enabled;
        ListsToDisposeLists.enabled = false;
        try {
            Point position=new Point();
            // Stays at (0,0); it is only the bitmap icon's starting spot, since renderMinimized
            // repositions the icon every frame.
            Point buttonPosition=new Point();
            position.x=product.positionX;
            position.y=product.positionY;
            targetScale = product.scale;
            comboScale = product.timeFontScale;
            // rotation takes product.priceFontScale and is passed with the price label in
            // renderPopup.
            rotation = product.priceFontScale;
            TextureAtlas atlas = new TextureAtlas(new FileHandle(product.skeletonAtlas));
            // A JSON skeleton is used when its file exists; otherwise the binary .skel file is
            // read with the same atlas and import scale.
            if (product.skeletonJson != null && product.skeletonJson.exists()) {
                SkeletonJson json = new SkeletonJson(atlas);
                json.setScale(product.importScale);
                SkeletonData bigPlayerSkeletonData = json.readSkeletonData(new FileHandle(product.skeletonJson));
                skeleton = new SpineSkeleton(this, atlas, bigPlayerSkeletonData);
            } else {
                try {

                    SkeletonBinary binarySkeletonReader = new SkeletonBinary(atlas);
                    binarySkeletonReader.setScale(product.importScale);

                    SkeletonData binarySkeletonData = binarySkeletonReader.readSkeletonData(new FileHandle(product.skeletonSkel));
                    skeleton = new SpineSkeleton(this, atlas, binarySkeletonData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            skeleton.setListener(this);
            skeleton.skeleton.setPosition(position.x, position.y);
            skeleton.setAnimation(product.animation, true);
            // The price label uses the bone named by product.priceBone, and the timer uses the one
            // named by product.timeBone (stored as priceBone, below).
            titleBone = skeleton.skeleton.findBone(product.priceBone);
            if (product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
                comboBones = new DictionaryKeyValue<>();
                // One bone lookup per combo product, keyed by the combo object itself, so
                // renderPopup can find each combo's label position.
                Object[] comboKeys = product.comboProducts.getValues();
                for (int i = 0; i < comboKeys.length; i++) {
                    DynamicComboProduct combo = (DynamicComboProduct) comboKeys[i];
                    comboBones.put(combo, skeleton.skeleton.findBone(combo.boneName));
                }
            }
            priceBone = skeleton.skeleton.findBone(product.timeBone);

            // Hit-test shape over the main skeleton; handleTouch queries it and updateAnimations
            // refreshes it while SHOWING.
            collisionSpine = new CollisionSpine(skeleton.skeleton);
            if (product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                // drop any currency symbol in front of the first digit
                int price = 0;
                for (int i = 0; i < product.price.length(); i++) {
                    if (Character.isDigit(product.price.charAt(i))) {
                        price = i;
                        break;
                    }
                }
                // For example, "$4.99" has its first digit at index 1 and becomes "4.99". A price
                // with no digit keeps index 0 and is left unchanged. Because product.price itself
                // is rewritten, a second load finds nothing left to strip.
                product.price = product.price.substring(price, product.price.length());
                if (product.currency.equalsIgnoreCase(" ")) {
                    product.currency = "USD";
                }
                // For example, currency "USD" and price "4.99" give "USD:4.99".
                priceText = product.currency.trim() + ":" + product.price.trim();
            }
            // Initial value only; the render methods recompute timerText every frame they draw it.
            timerText = formatTimeLeft(product.expireTime);

            try {
                font = Game.font1;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // With a button atlas, the icon is an animated GUIObject built from its own
                // skeleton and scaled by spotScale times iconImportScale. Otherwise it is a static
                // bitmap loaded from iconFile. Any failure here is printed and popupObject stays
                // null, which handleTouch and updateAnimations check for.
                if (product.buttonSkeletonAtlas.exists()) {
                    TextureAtlas buttonAtlas = new TextureAtlas(new FileHandle(product.buttonSkeletonAtlas));
                    SpineSkeleton buttonSkeleton = null;
                    if (product.buttonSkeletonJson != null && product.buttonSkeletonJson.exists()) {
                        SkeletonJson json = new SkeletonJson(buttonAtlas);
                        json.setScale(product.spotScale * product.iconImportScale);
                        SkeletonData buttonSkeletonData = json.readSkeletonData(new FileHandle(product.buttonSkeletonJson));
                        buttonSkeleton = new SpineSkeleton(this, buttonAtlas, buttonSkeletonData);
                    } else {
                        try {

                            SkeletonBinary binarySkeletonReader = new SkeletonBinary(buttonAtlas);
                            binarySkeletonReader.setScale(product.spotScale * product.iconImportScale);

                            SkeletonData buttonSkeletonData = binarySkeletonReader.readSkeletonData(new FileHandle(product.buttonSkeletonSkel));
                            buttonSkeleton = new SpineSkeleton(this, buttonAtlas, buttonSkeletonData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String animations[] = {"enter", "idle", "click", "exit"};
                    // Its id is derived from productId. It is created at (0,0) because
                    // renderMinimized sets the position each frame from the per-view spot values.
                    popupObject = GUIObjectAnimated.create(PlatformService.stringToID(product.productId), buttonSkeleton, 0, 0, animations, this);
                    if (product.iconTimeBone != null) {
                        try {
                            timerBone = buttonSkeleton.skeleton.findBone(product.iconTimeBone);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    Bitmap bitmap = new Bitmap();
                    bitmap.texture = new Texture(new FileHandle(product.iconFile));
                    bitmap.sprite = new Sprite(bitmap.texture, 0, 0, bitmap.texture.getWidth(), bitmap.texture.getHeight());
                    // Flips the sprite vertically; the bitmap icon is drawn with this flipped
                    // sprite.
                    bitmap.sprite.flip(false, true);

                    popupObject = GUIObject.createFromBitmap(1, (int) buttonPosition.x, (int) buttonPosition.y, bitmap);
                    popupObject.setScale(product.iconImportScale);
                    popupObject.setPosition(buttonPosition.x, buttonPosition.y);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (product.skeletonsToAttach.size() != 0) {
                Object[] toAttachKeys = product.skeletonsToAttach.getKeys();
                for (int i = 0; i < toAttachKeys.length; i++) {
                    // Each attachment looks up its bone on the main skeleton, so this loop must
                    // run after skeleton exists.
                    attachments.add(new SkeletonsToAttach(skeleton, (SkeletonToAttachInfo) product.skeletonsToAttach.lookup(toAttachKeys[i])));
                }
            }

            skeleton.update();
            // Compared case-insensitively; any other initialState leaves product.state as it was.
            if (product.initialState.toLowerCase().equals("showing")) {
                product.state = DynamicIAPProduct.State.SHOWING;
            } else if (product.initialState.toLowerCase().equals("minimized")) {
                product.state = DynamicIAPProduct.State.MINIMIZED;
            }
        } finally {
            ListsToDisposeLists.enabled = val;
        }
    }

    /**
     * The store call blocks, so it runs on its own thread, and the loader is hidden on both the
     * success and the failure path. A null response is only logged and shopPallete is not told.
     * For a non-null response, handlePurchaseResult runs on this background thread before
     * onPurchaseComplete is called, whatever the response code.
     */
    public void startPurchase(final String iapId, final String reason, final DynamicShopPallete shopPallete) {
        try {
            Thread purchasingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        IAPPurchaseResponse iapPurchase = IAP.purchaseProduct(iapId, new PendingIAPInfo(iapId, false, product.outputIds), true);

                        PlatformService.hideLoader();

                        if (iapPurchase == null) {
                            Debug.log("iapPurchase null ");
                        } else {
                            Debug.log(" IAPResponse = " + iapPurchase.responseCode);
                            forwardPurchaseResult(DynamicIAPClient.this, iapId, iapPurchase.purchase, iapPurchase.responseCode);

                            if (iapPurchase != null) {
                                shopPallete.onPurchaseComplete(iapId);
                            }
                        }
                    } catch (Throwable t) {
                        PlatformService.hideLoader();
                        t.printStackTrace();
                    }
                }
            });
            purchasingThread.start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void onClosed() {
    }


    /**
     * The flag is ignored. Zeroing both scales means a later reopen grows from nothing; unlike
     * dismiss, no DISMISS event is tracked.
     */
    public void minimize(boolean b) {
        scale = 0;
        targetScale = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;
    }

    /**
     * Does the same visual reset as minimize, then tracks a DISMISS event carrying whether the
     * impression was automatic. The click flag is not used.
     */
    public void dismiss(boolean click) {

        scale = 0;
        targetScale = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;

        com.taltavik.riextensions.utilities.DictionaryKeyValue params = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
        params.put("isAutoImpression", DynamicConfigClient.autoImpression);
        product.trackEventWithParams(DynamicIAPProduct.EVENTS.DISMISS, product.productId, params);
    }

    /**
     * Code 101 marks the product PURCHASED, stores the preference "Dynamic_<productId>" as "true",
     * and consumes the purchase, except for a non-consumable SCROLLING product. Code 103 only
     * plays the sound and finishes. Code 105 returns the offer to MINIMIZED. Every other code is
     * ignored.
     */
    public final void handlePurchaseResult(String productID, IAPPurchase purchase, int result) {
        switch (result) {
            case 101:
                SoundManager.playSound(153, false);
                product.state = DynamicIAPProduct.State.PURCHASED;
                Utility.savePreference("Dynamic_" + product.productId, "true");
                try {
                    if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                        // A non-consumable scrolling purchase is kept unconsumed; every other
                        // display type is always consumed.
                        if (product.consumable)
                            IAP.consumePurchase(purchase);
                    } else
                        IAP.consumePurchase(purchase);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finishPurchase(productID, purchase);
                break;
            case 103:
                SoundManager.playSound(153, false);
                finishPurchase(productID, purchase);
                break;

            case 105:
                product.state = DynamicIAPProduct.State.MINIMIZED;
                break;
            default:
                break;
        }
    }

    @Override
    public void onAnimationLoop(int x, int y) {
    }

    /**
     * Checks run in a fixed order, and the first match consumes the touch. x of -999 dismisses
     * outright. A hit on the popup while SHOWING buys or navigates. A hit on the minimized icon
     * opens the popup. Any other touch while SHOWING with a nonzero target scale dismisses it. A
     * touch inside the popup shape while it is not SHOWING falls through to the later checks.
     */
    public boolean handleTouch(int x, int y) {
        if (x == -999) {
            dismiss(true);
            return true;
        }
        if (collisionSpine != null && collisionSpine.isPointInside(x, y)) {
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                if (product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
                    String comboButton = collisionSpine.getCollidedBox(x, y);

                    // The hit box name is mapped to a combo product id before the lookup in
                    // comboProducts.
                    comboButton=product.resolveComboProductId(comboButton);

                    // This local product shadows the field; this.product below still refers to the
                    // whole offer.
                    DynamicComboProduct product = (DynamicComboProduct) this.product.comboProducts.getValue(comboButton);
                    if (product.actionType == DynamicIAPProduct.ActionType.SHOP) {
                        dismiss(false);
                        Game.switchViewWithStack(515);
                    } else {
                        if (!product.isPurchased()) {
                            this.product.purchaseItem(comboButton);
                        } else {
                            SoundManager.playSound(152, false);
                        }
                    }
                } else {
                    // The loader shown here is hidden again by startPurchase on both its success
                    // and failure paths.
                    PlatformService.showLoader(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
                    product.purchaseThisProduct(true);
                }
                return true;
            }
        }
        if (popupObject != null && popupObject.containsPoint(x, y) && product.state == DynamicIAPProduct.State.MINIMIZED) {
            onOpened();
            // Restoring targetScale lets updateAnimations grow the popup from the zero scale left
            // by minimize or dismiss.
            targetScale = product.scale;
            product.state = DynamicIAPProduct.State.SHOWING;
            DynamicConfigClient.onProductOpened(false,product);
            return true;
        }
        if (targetScale != 0 && product.state == DynamicIAPProduct.State.SHOWING) {
            dismiss(true);
            // Empty static hook, called only after a tap-outside dismissal.
            onClosed();
            return true;
        }
        return false;
    }

    /**
     * Empty hook, run just before the minimized icon reopens the popup.
     */
    public void onOpened() {
    }


    /**
     * Both GUI callbacks return false; icon taps are recognised in handleTouch through
     * popupObject.containsPoint.
     */
    @Override
    public boolean onObjectPressed(GUIObject object) {
        return false;
    }

    @Override
    public boolean onObjectReleased(GUIObject object) {
        return false;
    }

    @Override
    public void onAnimationEvent(int frameIndex, float trackTime, String eventName) {
    }

    @Override
    public void onAnimationComplete(int trackID) {
    }


    /**
     * Draws only while SHOWING. A black rectangle reaching 500 pixels past every screen edge is
     * painted under the skeleton, so it covers the whole screen behind the popup. Any exception is
     * printed and the frame goes on.
     */
    public void renderPopup(PolygonSpriteBatch p_dynamicIAPClient) {
        try {
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                Bitmap.drawPixelInts(p_dynamicIAPClient, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 200);
                SpineSkeleton.render(p_dynamicIAPClient, skeleton.skeleton);

                if (product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                    if (titleBone != null) {
                        // Drawn at titleBone, with the bone's world rotation passed negated.
                        font.drawStringRotated(p_dynamicIAPClient, priceText, titleBone.getWorldX(), titleBone.getWorldY(), rotation, -titleBone.getWorldRotationX());
                    }
                    if (priceBone != null) {
                        timerText = formatTimeLeft(product.expireTime);
                        if (!hideTimer) {
                            // Centred on priceBone. With a string width of 100, a bone scaleX of 1
                            // and a timeFontScale of 0.8, the text starts 40 pixels left of the
                            // bone.
                            font.drawString(p_dynamicIAPClient, timerText,
                                    priceBone.getWorldX() - (font.getStringWidth(timerText) * priceBone.getScaleX() * product.timeFontScale / 2),
                                    priceBone.getWorldY() - (font.getFontHeight() * priceBone.getScaleY() * product.timeFontScale / 2), priceBone.getWorldScaleX() * product.timeFontScale);
                        }
                    }
                } else {
                    Object[] comboKeys = product.comboProducts.getValues();
                    for (int i = 0; i < comboKeys.length; i++) {
                        DynamicComboProduct combo = (DynamicComboProduct) comboKeys[i];
                        // Purchased combos show "Purchased". Unpurchased combos show
                        // "currency:price". SHOP-action combos get no label.
                        if (combo.isPurchased())
                            font.drawStringRotated(p_dynamicIAPClient, "Purchased", comboBones.get(combo).getWorldX(), comboBones.get(combo).getWorldY(), combo.fontScale, -comboBones.get(combo).getWorldRotationX());
                        else if (combo.actionType != DynamicIAPProduct.ActionType.SHOP) {
                            font.drawStringRotated(p_dynamicIAPClient, combo.currency.trim() + ":" + combo.price.trim(), comboBones.get(combo).getWorldX(), comboBones.get(combo).getWorldY(), combo.fontScale, -comboBones.get(combo).getWorldRotationX());
                        }
                    }

                    if (priceBone != null) {
                        timerText = formatTimeLeft(product.expireTime);
                        if (!hideTimer) {
                            // Unlike the non-COMBO timer, this position is offset by
                            // product.positionX and positionY and centred using comboScale alone,
                            // without the bone's scale.
                            font.drawString(p_dynamicIAPClient, timerText,
                                    priceBone.getWorldX() + product.positionX - (comboScale * font.getStringWidth(timerText) / 2),
                                    priceBone.getWorldY() + product.positionY - (comboScale * font.getFontHeight() / 2), comboScale);
                        }
                    }
                }
                // Attachments are drawn last, over the popup, from the end of the list to the
                // start.
                for (int i = attachments.size() - 1; i >= 0; i--) {
                    attachments.get(i).render(p_dynamicIAPClient);
                }
            }

        } catch (Exception e) {
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void renderMinimized(PolygonSpriteBatch p_dynamicIAPClient) {
        try {
            if (product.state == DynamicIAPProduct.State.MINIMIZED) {
                // The icon position is looked up per current view id, so the same offer can sit at
                // a different spot on each screen.
                popupObject.setPosition(product.spotPositionX.getValue(GameManager.currentView.getID()), product.spotPositionY.getValue(GameManager.currentView.getID()));
                popupObject.render(p_dynamicIAPClient);
                if (timerBone != null) {
                    timerText = formatTimeLeft(product.expireTime);
                    if (!hideTimer) {
                        font.drawString(p_dynamicIAPClient, timerText,
                                timerBone.getWorldX() - (font.getStringWidth(timerText) * timerBone.getScaleX() * product.iconTimeScale / 2),
                                timerBone.getWorldY() - (font.getFontHeight() * timerBone.getScaleY() * product.iconTimeScale / 2), timerBone.getWorldScaleX() * product.iconTimeScale);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void forwardPurchaseResult(DynamicIAPClient client, String productID, IAPPurchase purchase, int result) {
        client.handlePurchaseResult(productID, purchase, result);
    }

    /**
     * Returns true only when every storageValues key has an equal value in Storage; a key absent
     * from Storage is compared as "". An empty map returns true.
     */
    public boolean isStorageSynced() {
        Object[] keys = product.storageValues.getKeys();
        for (int i = 0; i < keys.length; i++) {
            String value = product.storageValues.getValue((String) keys[i]);
            if (!Storage.get((String) keys[i], "").equals(value))
                return false;
        }
        return true;
    }

    public static void forwardScrollUpdate(DynamicIAPClient client) {
        client.updateScrolling();
    }

    /**
     * Per-frame update. While SHOWING, scale moves 10% of the remaining gap toward targetScale:
     * from 0 toward 1 it goes 0.1, 0.19, 0.271. The collision shape is refreshed after the
     * skeleton so hit tests follow the growing popup.
     */
    public void updateAnimations() {
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            scale = com.taltavik.gamemanager.Utility.lerp(scale, targetScale, .1f);
            skeleton.skeleton.getRootBone().setScale(scale);
            skeleton.update();

            collisionSpine.update();
        }

        if (popupObject != null)
            popupObject.onRelease();
        // Attachments update after the main skeleton, so each reads its bone's position for the
        // current frame; they update whatever the state.
        for (int i = 0; i < attachments.size(); i++) {
            attachments.get(i).update();
        }
        try {
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                // Keeps one POPUP offer open at a time: any other showing POPUP client is
                // minimized and recorded in DynamicConfigClient.minimizedClients.
                for (int i = 0; i < DynamicConfigClient.clients.size(); i++) {
                    DynamicIAPClient client = DynamicConfigClient.clients.get(i);
                    if (client.getProduct().displayType == DynamicIAPProduct.DisplayType.POPUP) {
                        if (client == this)
                            continue;
                        if (client.getProduct().state == DynamicIAPProduct.State.SHOWING) {
                            DynamicConfigClient.minimizedClients.add(client);
                            client.minimize(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A looping skeleton pinned to a bone of a parent skeleton. It follows that bone's world
     * position and takes the bone's world scale multiplied by its own scale factor.
     */
    public static class SkeletonsToAttach implements AnimationEventListener {
        public SpineSkeleton skeleton;
        public float scale;
        public Bone bone;

        public SkeletonsToAttach(SpineSkeleton parent, SkeletonToAttachInfo skeletonToAttach) {
            if (skeletonToAttach.jsonFile != null && skeletonToAttach.jsonFile.exists()) {
                TextureAtlas atlas = new TextureAtlas(new FileHandle(skeletonToAttach.atlasFile));
                SkeletonJson json = new SkeletonJson(atlas);
                json.setScale(skeletonToAttach.importScale);
                SkeletonData bigPlayerSkeletonData = json.readSkeletonData(new FileHandle(skeletonToAttach.jsonFile));
                skeleton = new SpineSkeleton(this, atlas, bigPlayerSkeletonData);
            } else {
                try {
                    TextureAtlas atlas = new TextureAtlas(new FileHandle(skeletonToAttach.atlasFile));
                    SkeletonBinary binarySkeletonReader = new SkeletonBinary(atlas);
                    binarySkeletonReader.setScale(skeletonToAttach.importScale);
                    SkeletonData binarySkeletonData = binarySkeletonReader.readSkeletonData(new FileHandle(skeletonToAttach.skelFile));
                    skeleton = new SpineSkeleton(this, atlas, binarySkeletonData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            skeleton.setAnimation(skeletonToAttach.animation, true);
            this.scale = skeletonToAttach.scale;
            // The bone comes from the parent skeleton, so the parent must be fully built before
            // this constructor runs.
            bone = parent.skeleton.findBone(skeletonToAttach.boneName);
        }

        public void render(PolygonSpriteBatch p_dynamicIAPClient) {
            SpineSkeleton.render(p_dynamicIAPClient, skeleton.skeleton);
        }

        public void update() {
            skeleton.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
            // For example, a bone world scale of 2 and a scale of 0.5 give the attachment a root
            // scale of 1.
            skeleton.skeleton.getRootBone().setScale(bone.getWorldScaleX() * scale, bone.getWorldScaleY() * scale);
            skeleton.update();
        }

        @Override
        public void onAnimationEvent(int frameIndex, float trackTime, String eventName) {

        }

        @Override
        public void onAnimationComplete(int trackID) {

        }

        @Override
        public void onAnimationLoop(int trackID, int loopCount) {

        }
    }
}
