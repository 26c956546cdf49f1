/*
 * Shows a shop of dynamically configured purchase packs over a dimmed backdrop, with a close
 * button. update waits until canShowShop reports the config clients and assets ready, then calls
 * initShopItems once. initShopItems loads the background Spine skeleton, reads its top and scroll
 * bones, and builds a DynamicShopPallete for each configured product whose bone exists in that
 * skeleton. Until then, render shows a loading text, switching to a connection message when the
 * timeout runs out, and after a failure it shows an error line. The touch handlers track one
 * pointer to tell drags from taps, sending taps to the close button and then to the palettes,
 * while onEnter and onExit reset per-visit state and the static active flag.
 */
package com.taltavik.newgameproject.dynamicShop;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.BackgroundSpineAssets;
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

public class DynamicPackScreen extends Screen {
    
    /**
     * Resolved once when the class loads; refreshAnimation falls back to it when the background
     * assets list no animation names.
     */
    public static int idleAnimId = PlatformService.getAnimationId("idle");
    
    /**
     * Number of dots after the loading text, cycling 1 to 4: render adds one whenever dotTimer
     * reports finished and wraps 5 back to 1.
     */
    public int dotCount = 1;
    public Timer dotTimer = new Timer(1f);
    public String loadingDots;
    
    /**
     * Set when initShopItems throws; from then on update skips per-frame work and render shows the
     * error text instead of the shop.
     */
    public boolean setupFailed;

    /**
     * Static, so it is shared by every instance: true from onEnter until onExit or deallocate.
     */
    public static boolean active;
    /**
     * Reset by every constructor and raised in onEnter; refreshAnimation takes it modulo the count
     * of animation names to pick the background animation for this visit.
     */
    public static int shopVisits = 0;
    
    public GUIObject closeButton;
    /**
     * Null means initShopItems has not run yet, which sends update and render down the loading
     * path. initShopItems assigns the list before anything can throw, so after a failure it is
     * non-null and setupFailed decides what render does.
     */
    public ArrayList<DynamicShopPallete> palletes = null;

    /**
     * Set before initShopItems is called, so a failed setup is attempted only once per instance
     * instead of every frame.
     */
    public boolean initStarted;

    public SpineSkeleton skeleton;

    public Bone scrollBone, topBone;

    /**
     * scrollBoundary is the scroll bone's local Y captured after setup and restored by onEnter;
     * topBoundary is the top bone's world Y, which each palette uses as the lower edge of its
     * visible band.
     */
    public float scrollBoundary, topBoundary;

    /**
     * touchId is -999 while no pointer is tracked; dragDistance adds up the smoothed movement of
     * the tracked pointer to tell a drag from a tap.
     */
    public int touchId, touchY, dragDistance;

    public float scrollVelocity;

    /**
     * Cleared by onEnter and set by sendInsufficientImpression, limiting that event to one per
     * visit.
     */
    public boolean impressionSent;

    /**
     * Sent as the "place" parameter of the insufficientImpression event; setPlaceName replaces the
     * default.
     */
    public String placeName = "NA";

    /**
     * Restarted on every onEnter; once it fires it stops, and render shows the connection message
     * instead of the loading text.
     */
    public Timer timeoutTimer;
    
    public DynamicPackScreen(GameView gameView) {
        super(437, gameView, "DynamicPackScreen");
        shopVisits = 0;
        dotTimer.reset();
        
        timeoutTimer = new Timer(10f);
        
        // The close button sits at 90% of the width and 20% of the height plus the vertical
        // offset; frame 0 is normal and frame 1 is pressed.
        closeButton = GUIObject.createAnimationScaled(1001, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.2 + GameManager.screenOffsetY), new Bitmap[]{
                new Bitmap("dynamicShop/donotdelete/close"),
                new Bitmap("dynamicShop/donotdelete/closePressed")
        }, 1.0f);
    }

    @Override
    public void resume() {

    }

    @Override
    public void keyPressed(int keyCode) {

    }
    
    @Override
    public void keyReleased(int keyCode) {
    
    }
    
    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // Only one pointer is tracked at a time; a second finger going down leaves the current
        // drag measurement alone.
        if(touchId == -999) {
            this.touchId = pointerId;
            this.touchY = y;
            dragDistance = 0;
        }
        // Pressing only shows the pressed frame; the close itself waits for the release.
        if (closeButton.containsPoint(x, y)) {
            Game.playSelectSound();
            closeButton.nextFrame();
        }
    }
    
    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        if(touchId == pointerId) {
            // Smooths the velocity toward this event's vertical movement through Utility.approach
            // and stores the new Y for the next delta.
            scrollVelocity = Utility.approach(scrollVelocity, (y - touchY), 0.5f);
            this.touchY = y;

            // A smoothed step above 100 is left out of dragDistance, so a single large jump does
            // not by itself turn a tap into a drag.
            if(scrollVelocity > 100) {
                return;
            }
            dragDistance += Math.abs(scrollVelocity);
        }
    }
    
    @Override
    public void pointerReleased(int pointerId, int x, int y) {
       // Every release, from any pointer, returns the close button to its normal frame.
       closeButton.frameIndex = 0;
        if(touchId == pointerId) {
           touchId = -999;

            // a drag is not a tap
            if(dragDistance > 10)
                return;
        }
        
        
        // Switching the game view to its own viewId is how the shop closes; onBack does the same.
        if (closeButton.containsPoint(x, y)) {
            gameView.switchTo(this.gameView.viewId);
        }
        // Palettes are tried in list order, and the first one that takes the tap ends the loop, so
        // overlapping cards never start two presses.
        if (palletes != null)
            for (int i = 0; i < palletes.size(); ++i) {
                DynamicShopPallete pallete = palletes.get(i);
                if(pallete.onTouch(x ,y)) {
                    break;
                }
            }
        
    }
    
    @Override
    public void onMessage(String event) {
    
    }
    
    @Override
    public void onCommand(int id, int id1, String[] args) {
    
    }
    
    @Override
    public void update() {

        if(palletes == null) {

            // Setup waits for canShowShop; every frame before that, and the frame that runs setup,
            // return early.
            if(!initStarted && canShowShop()) {
                initStarted = true;
                try {
                    initShopItems();
                }catch (Exception e) {
                    setupFailed = true;
                    e.printStackTrace();
                }
            }
            return;
        }
        // In an error state the skeleton and palettes are frozen, and render shows only the error
        // text.
        if(DynamicIAPManager.hasError || setupFailed) {
            return;
        }
        // Logs once per visit, on the first frame after setup succeeds.
        sendInsufficientImpression();
        // The background is re-centred every frame so the screen size and vertical offset stay in
        // effect; palettes then follow their bones.
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f + GameManager.screenOffsetY);
        skeleton.update();
        for(int i = 0;i < palletes.size();i++) {
            DynamicShopPallete pallete = palletes.get(i);
            pallete.update();
        }
        onUpdateEnd();

    }

    /**
     * Runs on the calling thread and may block while assets are created on the main thread. The
     * bones are read only after the skeleton exists. It is positioned and updated before the
     * boundaries are read so the world values are current, and the boundaries are captured before
     * refreshAnimation poses it. The palettes are built last because their constructors read
     * topBoundary.
     */
    public void initShopItems() {
        palletes = new ArrayList<DynamicShopPallete>();
        loadShopSkeleton("coinPacks");
        topBone = skeleton.skeleton.findBone("top");
        Bone bottomBone = skeleton.skeleton.findBone("bottom");
        scrollBone = skeleton.skeleton.findBone("scroll");
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f + GameManager.screenOffsetY);
        skeleton.update();

        skeleton.update();
        scrollBoundary = scrollBone.getY();
        topBoundary = topBone.getWorldY();

        refreshAnimation();

        // Products without a shop palette, or whose boneName is not in the background skeleton,
        // get no card.
        if (DynamicConfigClient.clients != null && DynamicConfigClient.clients.size() > 0) {
            Object[] keys = DynamicConfigClient.clients.keys();
            for (int i = 0; i < keys.length; i++) {

                DynamicIAPClient iapClient = DynamicConfigClient.clients.get(keys[i]);
                com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.DynamicShopPallete pallete = iapClient.product.shopPallete;
                if (pallete == null) continue;

                Bone placeBone = skeleton.skeleton.findBone(pallete.boneName);
                if (iapClient.product.shopPallete != null && placeBone != null) {

                    DynamicShopPallete dPallete = new DynamicShopPallete(this, iapClient, placeBone);
                    palletes.add(dPallete);
                }
            }
        }
        // Pointer tracking begins only after setup.
        touchId = -999;
    }

    public final void sendInsufficientImpression() {
        if(impressionSent)
            return;
        
        impressionSent = true;
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("place", placeName);
            AnalyticsManager.logEvent("insufficientImpression", params, false);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: no clients, or an empty client map, means false. With skipAssetCopy set
     * the answer is true without looking at the manager; otherwise the manager must have no error
     * and be ready.
     */
    public final boolean canShowShop() {
        if(DynamicConfigClient.clients == null)
            return false;
        if(DynamicConfigClient.clients.size() == 0)
            return false;
        if(DynamicIAPProduct.skipAssetCopy) {
           return true;
        }
        if (DynamicIAPManager.hasError) {
            return false;
        }

        if (!DynamicIAPManager.isReady) {
            return false;
        }

        return true;
    }

    /**
     * Builds the atlas from the category's skeletonFile and hands it back through the one-slot
     * array that loadSkeletonFromFile polls.
     */
    public final void fetchAssetsOnMainThread(final String shopCategory, TextureAtlas[] atlases) {
        TextureAtlas atlas = new TextureAtlas(new FileHandle(((BackgroundSpineAssets) DynamicIAPManager.shopAssets.get(shopCategory)).skeletonFile));
        atlases[0] = atlas;
    }


    /**
     * skipAssetCopy chooses bundled resources loaded by path; otherwise the skeleton is read from
     * the files listed in DynamicIAPManager.shopAssets.
     */
    public final void loadShopSkeleton(final String shopCategory) {

        if(DynamicIAPProduct.skipAssetCopy) {
            loadSkeletonResourcesAsync(shopCategory);
            return;
        }

        loadSkeletonFromFile(shopCategory);

    }

    /**
     * The atlas is created on the thread whose id is GameGDX.mainThreadId. From any other thread
     * the work is posted and this thread polls every 2 ms until the slot fills. On the main thread
     * it runs inline, so the loop exits at once.
     */
    public final void loadSkeletonFromFile(final String shopCategory) {
        final TextureAtlas[] atlases = new TextureAtlas[1];
        atlases[0] = null;

        if (GameGDX.mainThreadId != Thread.currentThread().getId()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    fetchAssetsOnMainThread(shopCategory, atlases);
                }
            });
        } else {
            fetchAssetsOnMainThread(shopCategory, atlases);
        }

        // wait until the atlas has been created on the main thread
        while (atlases[0] == null) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        BackgroundSpineAssets shopAssets = (BackgroundSpineAssets) DynamicIAPManager.shopAssets.get(shopCategory);

        SkeletonData skeletonData = null;

        File skeletonFile = shopAssets.textureFile;
        // If textureFile exists it is read as Spine JSON; otherwise atlasFile is read as Spine
        // binary, and an exception there leaves skeletonData null.
        if (skeletonFile != null && skeletonFile.exists()) {
            SkeletonJson skeletonJson = new SkeletonJson(atlases[0]);
            skeletonJson.setScale(shopAssets.scale);
            skeletonData = skeletonJson.readSkeletonData(new FileHandle(shopAssets.textureFile));
        } else {
            try {
                SkeletonBinary skeletonJson = new SkeletonBinary(atlases[0]);
                skeletonJson.setScale(shopAssets.scale);
                skeletonData = skeletonJson.readSkeletonData(new FileHandle(shopAssets.atlasFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        skeleton = new SpineSkeleton(this, atlases[0], skeletonData);
    }

    /**
     * The resource path is the skeletonFile path with the fixed app-data prefix and the trailing
     * "/skeleton.atlas" removed, prefixed by "dynamicShop/"; a file under
     * backgroundSpine/coinPacks/skeleton.atlas gives "dynamicShop/coinPacks".
     */
    public final void loadSkeletonResources(String shopCategory) {
        BackgroundSpineAssets shopAssets = (BackgroundSpineAssets) DynamicIAPManager.shopAssets.get(shopCategory);
        
        String resPath = "dynamicShop/" + shopAssets.skeletonFile.getPath().replace("/data/user/0/com.example.game/app_dynamiciap/backgroundSpine/", "").replace("/skeleton.atlas", "");
        SkeletonResources resources = new SkeletonResources(resPath, shopAssets.scale);
        skeleton = new SpineSkeleton(this, resources.atlas, resources.skeletonData);

    }

    /**
     * Same hand-off as loadSkeletonFromFile, except that completion is signalled by the skeleton
     * field becoming non-null rather than by an array slot.
     */
    public final void loadSkeletonResourcesAsync(String shopCategory) {
        if (GameGDX.mainThreadId != Thread.currentThread().getId()) {
            final String finalShopCategory = shopCategory;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    loadSkeletonResources(finalShopCategory);
                }
            });
        } else {
            loadSkeletonResources(shopCategory);
        }


        // wait until the skeleton has been created on the main thread
        while (skeleton == null) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPlaceName(String pName) {
        placeName = pName;
    }

    public final void onUpdateEnd() {

    }
    
    /**
     * Clearing wasInView makes every card log a fresh pack impression on the next visit.
     */
    @Override
    public void onExit() {
        try {
            if (palletes != null) {
                for (int i = 0; i < palletes.size(); i++) {
                    palletes.get(i).clearInView();
                }
            }
            active = false;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onEnter() {
        // The count rises before refreshAnimation so each visit picks the next name: with 3 names,
        // visits 1, 2, 3 and 4 use indices 1, 2, 0 and 1.
        shopVisits++;
        impressionSent = false;
        refreshAnimation();
        scrollVelocity = 0;
        dragDistance = 0;

        // The scroll bone is null before setup; after setup, each visit starts from the captured
        // position.
        if(scrollBone != null) {
            scrollBone.setY(scrollBoundary);
        }

        // Restarting the timeout here gives each visit its own full wait before the connection
        // message appears.
        timeoutTimer.restart();
        active = true;
    }

    /**
     * Does nothing before setup. The background animation always comes from the "coinPacks"
     * assets, and the two updates apply the new pose at once.
     */
    public final void refreshAnimation() {
        if(skeleton != null) {
            BackgroundSpineAssets backgroundSpineAssets = (BackgroundSpineAssets) DynamicIAPManager.shopAssets.get("coinPacks");
            if(backgroundSpineAssets.animationNames != null) {
                skeleton.setAnimation(PlatformService.getAnimationId(backgroundSpineAssets.animationNames[shopVisits % backgroundSpineAssets.animationNames.length]), true);
            } else {
                skeleton.setAnimation(idleAnimId, true);
            }
            skeleton.update();
            skeleton.update();
        }
    }
    
    @Override
    public void deallocate() {
        // a shop freed with its view (closed by switching views) is no longer showing
        active = false;
        // Releases the close button, the palettes and the skeleton in that order and nulls each
        // one; an exception stops the remaining steps and only prints a debug line.
        try {
            if (closeButton != null) {
                closeButton.deallocate();
            }
            closeButton = null;

            if (palletes != null) {
                for (int i = 0; i < palletes.size(); i++) {
                    palletes.get(i).deallocate();
                }
                palletes.clear();
            }
            palletes = null;

            if (skeleton != null) {
                skeleton.dispose();
            }
            skeleton = null;
        } catch (Exception e) {
            Debug.print("==========================================================Error during shop deallocation=================================================================");
        }
    }
    
    @Override
    public void onBack() {
        gameView.switchTo(this.gameView.viewId);
    }
    
    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        // Draws the shared polygon map above the shop when one exists.
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().render(batch);
        }
    }
    
    @Override
    public void render(PolygonSpriteBatch batch) {
        // A black rectangle with alpha 210 spans from -20% to 120% of the screen in both
        // directions, so the dimming covers the edges whatever the offset.
        Bitmap.drawPixelRect(batch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 210);

        closeButton.render(batch);

        // Loading path: shown while setup has not produced palettes and has not failed.
        if(palletes == null && !setupFailed) {
            if(dotTimer.isFinished()) {
                dotCount++;
                if(dotCount >= 5) {
                    dotCount = 1;
                }
            }

            loadingDots = "";
            for (int i = 0; i < dotCount; i++) {
                loadingDots += ".";
            }
            
            // A finished timeout is stopped, so isRunning stays false and the connection message
            // stays up until onEnter restarts the timer.
            if(timeoutTimer.isFinished()) {
                timeoutTimer.stop();
            }
            
            if(!timeoutTimer.isRunning()) {
                Game.whiteFont.draw(batch,"Please check your",GameManager.screenWidth / 2f- Game.whiteFont.getTextWidth("Please check your")*1.3f/2, GameManager.screenHeight/2, 1.3f);
                Game.whiteFont.draw(batch,"internet connection !",GameManager.screenWidth / 2f- Game.whiteFont.getTextWidth("internet connection !")*1.3f/2, GameManager.screenHeight/2 + 50, 1.3f);
            }else {
                // Centring uses the width of the text with two trailing spaces, a fixed value, so
                // the text does not shift as the dots change.
                Game.whiteFont.draw(batch, "Setting up shop" + loadingDots, GameManager.screenWidth / 2f - Game.whiteFont.getTextWidth("Setting up shop  ") * 1.3f / 2, GameManager.screenHeight / 2, 1.3f);
            }

            return;
        }

        // Shown after a setup exception or a manager error, which also ends the frame before the
        // skeleton would be drawn.
        if(setupFailed || DynamicIAPManager.hasError) {
            Game.whiteFont.draw(batch, "Error setting up shop...", GameManager.screenWidth / 2f - Game.whiteFont.getTextWidth("Error setting up shop...") * 1.3f / 2, GameManager.screenHeight / 2, 1.3f);
        }

        if(DynamicIAPManager.hasError || setupFailed) {
            return;
        }
        // The background skeleton is drawn first, then each palette on top in list order.
        SpineSkeleton.drawSkeleton(batch, skeleton.skeleton );
        for(int i = 0;i < palletes.size();i++) {
            DynamicShopPallete pallete = palletes.get(i);
            pallete.render(batch);
        }

    }
    
}
