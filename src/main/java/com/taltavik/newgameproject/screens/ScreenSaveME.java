/*
 * Runs the revive offer shown over gameplay. It dims the view and shows a Spine panel with a gauge
 * bar, a countdown timer and buttons for collected abilities, and the player can pay coins or
 * watch a rewarded ad to revive every player. The static cost and mode, set through
 * setCostAndMode, pick one of three panel variants in onEnter: ad only when the cost is zero, coin
 * or ad, or coin only. A button press only starts a press animation, and onAnimationComplete then
 * chains the enter, bar, idle, payment, ad or close steps. Closing hands control to ViewGameplay's
 * level-complete ad handling, while resumeGame re-enables input and restores the screen that was
 * active before.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.tabbedViews.AbilityButton;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class ScreenSaveME extends Screen implements AdEventListener, PendingItemListener {

    /**
     * Bar and idle animation ids chosen in onEnter for the current variant and read later in
     * onAnimationComplete. Being static, they hold the values from the last entry.
     */
    public static int enterBarAnim;
    public static int loopBarAnim;
    /**
     * Coin price of a revive; zero switches the screen to its ad-only variant in onEnter,
     * onButtonPressed and onAnimationComplete.
     */
    public static int saveMeCost = 100;
    /**
     * Selects the coin-or-ad variant when the cost is non-zero. onEnter clears it for demo builds
     * or blocked ads, and because it is static it stays cleared until setCostAndMode sets it
     * again.
     */
    public static boolean coinAdMode = false;
    /**
     * Animation ids resolved once by name at class load, grouped by variant: coin-or-ad, ad only,
     * coin only, plus the shared idle pose.
     */
    public static final int coinAdEnter = PlatformService.getIdFromName("coin_ad_enter");
    public static final int coinAdClose = PlatformService.getIdFromName("coin_ad_close");
    public static final int coinAdIdle = PlatformService.getIdFromName("coin_ad_idle");
    public static final int coinAdCoinPressed = PlatformService.getIdFromName("coin_ad_coinPressed");
    public static final int coinAdVideoPressed = PlatformService.getIdFromName("coin_ad_videoPressed");

    public static final int adIn = PlatformService.getIdFromName("ad_in");
    public static final int adOut = PlatformService.getIdFromName("ad_out");
    public static final int adIdle = PlatformService.getIdFromName("ad_idle");
    public static final int adPress = PlatformService.getIdFromName("ad_press");

    public static final int coinEnter = PlatformService.getIdFromName("coin_enter");
    public static final int coinClose = PlatformService.getIdFromName("coin_close");
    public static final int coinIdle = PlatformService.getIdFromName("coin_idle");
    public static final int coinPressed = PlatformService.getIdFromName("coin_pressed");

    public static final int saveMeIdle = PlatformService.getIdFromName("saveMeIdle");
    public static void clearState() {
    }

    public SkeletonResources abilityResources;
    public SpineSkeleton mainSkeleton;
    public Bone coinSlot;
    /**
     * Set when a close animation finishes and consumed by the next update, so the exit runs
     * outside the animation callback.
     */
    public boolean exitRequested;
    public Screen previousScreen;
    /**
     * Lets the timer skeleton advance only after the bar animation has completed, so the countdown
     * starts once the panel is fully shown.
     */
    public boolean timerActive = false;
    public boolean disposed = false;
    /**
     * Ability bones and the buttons attached to them; both lists stay empty when no abilities have
     * been collected.
     */
    public ArrayList<Bone> abilitySlots = new ArrayList<>();
    public ArrayList<AbilityButton> abilityButtons = new ArrayList<>();
    public CollisionSpine collisionSpine;
    public SkeletonResources timerResources;
    public SpineSkeleton timerSkeleton;

    /**
     * Has to be called before onEnter for the values to take effect, since onEnter reads both to
     * choose the panel variant and animations.
     */
    public static void setCostAndMode(int cost, boolean adMode){
        coinAdMode = adMode;
        saveMeCost = cost;
    }

    /**
     * Logs the current level id and the balance of currency 1 as strings. Any exception, such as a
     * failing level lookup, is caught and only printed, so the screen still opens.
     */
    public void sendImpressionAnalytics(){
        try{
            DictionaryKeyValue eventProperties = new DictionaryKeyValue();
            eventProperties.put("level", "" + LevelInfo.getCurrentLevel().getId());
            eventProperties.put("currency","" + PlayerWallet.getBalance(1));
            AnalyticsManager.logEvent("saveMe_impression", eventProperties,false);
        }catch (Exception e){
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    public ScreenSaveME(int id, GameView gameView) {
        super(id, gameView,"SaveMeScreen");
        // The panel asset set depends on whether any ability has been collected; the same check
        // below decides whether ability bones are looked up, so the bones named ability1 to
        // ability12 are only expected in the withAbilities skeleton.
        if (AbilityManager.getCollectedAbilities().size() > 0){
            abilityResources = new SkeletonResources("Images/GUI/SaveMe/withAbilities", 1);
        }else{
            abilityResources = new SkeletonResources("Images/GUI/SaveMe/withoutAbilities", 1);
        }
        mainSkeleton = new SpineSkeleton(this, abilityResources);
        mainSkeleton.setAnimation(saveMeIdle, 1);

        mainSkeleton.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight/2);
        collisionSpine = new CollisionSpine(mainSkeleton.skeleton);

        abilitySlots = new ArrayList<>();
        abilityButtons = new ArrayList<>();

        if (AbilityManager.getCollectedAbilities().size() > 0) {

            // Collects the twelve slot bones in order, so index i holds the bone named
            // ability(i+1).
            for (int i = 0; i < 12; i++) {
                Bone slot = mainSkeleton.skeleton.findBone("ability" + (i + 1));
                abilitySlots.add(slot);
            }

            ArrayList<AbilityInfo> collectedAbilities = AbilityManager.getCollectedAbilities();
            // Both counters advance together, so the loop stops at the smaller of the collected
            // count and 12. For example, 3 abilities give 3 buttons on ability1 to ability3, and
            // 15 abilities give only 12 buttons.
            for (int slot = 0, abilitySlotCounter = 0; slot < collectedAbilities.size() && abilitySlotCounter < 12; slot++, abilitySlotCounter = abilitySlotCounter + 1) {
                AbilityButton abilityButton = new AbilityButton(collectedAbilities.get(slot), abilitySlots.get(slot), true);
                abilityButtons.add(abilityButton);
            }
        }

        timerResources = new SkeletonResources("Images/GUI/saveMeTimer", 1);
        timerSkeleton = new SpineSkeleton(this, timerResources);
        // The timer sits centred horizontally at a tenth of the screen height. Its animation is
        // set here and again in onEnter, but its frames only advance once timerActive is true.
        timerSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, (GameManager.screenHeight * 0.1f));
        timerSkeleton.setAnimationByName("timer", 1);
    }

    @Override
    public void onEnter() {
        // Remembered so resumeGame can return to a ScreenWarning that was showing underneath.
        previousScreen = ViewGameplay.currentScreen;
        // Gameplay input and sounds stay off until resumeGame turns input back on.
        InputToGameMapper.setInputDisabled(true);
        SoundManager.pauseAllSounds();
        if(Game.isDemoBuild || Game.adsBlocked){
            coinAdMode = false;
        }
        coinSlot = mainSkeleton.skeleton.findBone("coin");
        timerSkeleton.setAnimationByName("timer", 1);
        // Zero cost forces the ad-only variant whatever coinAdMode holds. Otherwise coinAdMode
        // picks coin-or-ad or coin-only. Each branch sets the enter animation now and stores the
        // bar and idle animations that onAnimationComplete will play next.
        if (saveMeCost == 0){
            mainSkeleton.setAnimation(adIn, 1);
            enterBarAnim = getBarAnimation(HUDManager.getGaugePercent(), 991);
            loopBarAnim = adIdle;
        } else {
            if (coinAdMode){
                mainSkeleton.setAnimation(coinAdEnter, 1);
                enterBarAnim = getBarAnimation(HUDManager.getGaugePercent(), 992);
                loopBarAnim = coinAdIdle;
            } else{
                mainSkeleton.setAnimation(coinEnter, 1);
                enterBarAnim = getBarAnimation(HUDManager.getGaugePercent(), 993);
                loopBarAnim = coinIdle;
            }
        }
        // One frame update before collisionSpine.update places the skeleton and its hit boxes, so
        // a press on the first frame is tested against current positions.
        mainSkeleton.updateFrame();
        collisionSpine.update();
        sendImpressionAnalytics();
    }

    @Override
    public void update() {
        // Handles a deferred close: the exit to level-complete ads runs once, the flag is cleared,
        // and this frame skips all animation updates.
        if (exitRequested){
            ViewGameplay.getInstance().handleLevelCompleteAds();
            exitRequested = false;
            return;
        }
        for (int i = 0; i < abilityButtons.size(); i++) {
            abilityButtons.get(i).refresh();
        }
        if (timerActive){
            timerSkeleton.updateFrame();
        }
        mainSkeleton.updateFrame();
        collisionSpine.update();
    }

    /**
     * Maps the gauge percentage to one of six bar animation names for the variant given by the
     * selector 991, 992 or 993, which onEnter passes. Bands are upper-inclusive, so 25 picks
     * bar25, 40 picks bar55 and 70 picks bar85. A value of 0 or below, like any value above 85,
     * falls to the bar95 branch, and an unknown selector returns -1.
     */
    public final int getBarAnimation(float percentageUsed, int animationType) {
        switch (animationType) {
            case 991:
                // ad only
                if(percentageUsed > 0 && percentageUsed <= 25) {
                    return PlatformService.getIdFromName("ad_bar25");
                } else if (percentageUsed > 25 && percentageUsed <= 35){
                    return PlatformService.getIdFromName("ad_bar35");
                } else if (percentageUsed > 35 && percentageUsed <= 55){
                    return PlatformService.getIdFromName("ad_bar55");
                } else if (percentageUsed > 55 && percentageUsed <= 65){
                    return PlatformService.getIdFromName("ad_bar65");
                } else if (percentageUsed > 65 && percentageUsed <= 85){
                    return PlatformService.getIdFromName("ad_bar85");
                } else {
                    return PlatformService.getIdFromName("ad_bar95");
                }
            case 992:
                // coins or ad
                if(percentageUsed > 0 && percentageUsed <= 25) {
                    return PlatformService.getIdFromName("coin_ad_bar25");
                } else if (percentageUsed > 25 && percentageUsed <= 35){
                    return PlatformService.getIdFromName("coin_ad_bar35");
                } else if (percentageUsed > 35 && percentageUsed <= 55){
                    return PlatformService.getIdFromName("coin_ad_bar55");
                } else if (percentageUsed > 55 && percentageUsed <= 65){
                    return PlatformService.getIdFromName("coin_ad_bar65");
                } else if (percentageUsed > 65 && percentageUsed <= 85){
                    return PlatformService.getIdFromName("coin_ad_bar85");
                } else {
                    return PlatformService.getIdFromName("coin_ad_bar95");
                }
            case 993:
                // coins only
                if(percentageUsed > 0 && percentageUsed <= 25) {
                    return PlatformService.getIdFromName("coin_bar25");
                } else if (percentageUsed > 25 && percentageUsed <= 35){
                    return PlatformService.getIdFromName("coin_bar35");
                } else if (percentageUsed > 35 && percentageUsed <= 55){
                    return PlatformService.getIdFromName("coin_bar55");
                } else if (percentageUsed > 55 && percentageUsed <= 65){
                    return PlatformService.getIdFromName("coin_bar65");
                } else if (percentageUsed > 65 && percentageUsed <= 85){
                    return PlatformService.getIdFromName("coin_bar85");
                } else {
                    return PlatformService.getIdFromName("coin_bar95");
                }
            default:
                return -1;
        }
    }

    /**
     * Turns the id back into its name and checks for the text bar. None of the named constants in
     * this class contains it, so only ids returned by getBarAnimation match.
     */
    public final boolean isBarAnimation(int animationId){
        String animationName = PlatformService.getStringByHash(animationId);
        return animationName.contains("bar");
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void render(PolygonSpriteBatch g) {
        PolygonMap.getInstance().paint(g);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        // Dark overlay with alpha 210 that reaches 150 units past the top and bottom edges, so it
        // covers the screen even when there is a vertical offset.
        Bitmap.fillRect(g, 0, -150, GameManager.screenWidth, GameManager.screenHeight+300, 0, 0, 0, 210);
        SpineSkeleton.drawSkeleton(g, mainSkeleton.skeleton);
        SpineSkeleton.drawSkeleton(g, timerSkeleton.skeleton);
        collisionSpine.paint(g, Point.ZERO);
        // The price is drawn at the coin bone's world position and scale, so it follows the panel
        // animation; in the ad-only variant no price text is drawn.
        if (saveMeCost != 0) {
            if (coinAdMode) {
                GuiViewAssetCacher.font.drawCentered(g, "" + saveMeCost, coinSlot.getWorldX(), coinSlot.getWorldY(), coinSlot.getScaleX());
            } else {
                if (saveMeCost == 0) {
                    GuiViewAssetCacher.font.drawCentered(g, " FREE ", coinSlot.getWorldX(), coinSlot.getWorldY(), coinSlot.getScaleX());
                } else {
                    GuiViewAssetCacher.font.drawCentered(g, "" + saveMeCost, coinSlot.getWorldX(), coinSlot.getWorldY(), coinSlot.getScaleX());
                }
            }
        }
        collisionSpine.paint(g, Point.ZERO);
        // Draws the wallet balance at the top right. Its x is the screen width minus the text
        // width, 1.5 coin-icon widths and 5 units, which keeps it to the left of the HUD coin
        // icon.
        Game.defaultFont.drawString(g, "`" + PlayerWallet.getBalance(1), GameManager.screenWidth-Game.defaultFont.getStringWidth(""+PlayerWallet.getBalance(1))- HUDManager.coinBitmap.getWidth()*1.5f -5, Game.defaultFont.getLineHeight()/7.0f+HUDManager.coinBitmap.getHeight()/2.0f+ GameManager.screenOffsetY,1.0f);
        for (int i = 0; i < abilityButtons.size(); i++) {
            abilityButtons.get(i).render(g);
        }

    }

    @Override
    public void onExit() {
        
    }

    @Override
    public void resume() {
        
    }

    @Override
    public void pause() {
        
    }

    @Override
    public void onBack() {
        
    }

    @Override
    public void onShow() {
        
    }

    @Override
    public void keyPressed(int keyCode) {
        
    }

    @Override
    public void keyReleased(int keyCode) {
        
    }

    /**
     * Forwards the pointer id and coordinates, so onButtonPressed's second and third parameters
     * carry x and y here.
     */
    @Override
    public void pointerPressed(int id, int x, int y) {
        onButtonPressed(id, x, y);
    }

    public void onButtonPressed(int upOrDown, int id, int buttonId) {
        // Hit-tests the point against the skeleton's named boxes. A press only starts a press or
        // close animation; the payment, ad or exit runs in onAnimationComplete when that animation
        // ends.
        String str = collisionSpine.getCollidedBox(id, buttonId);
        if (str.equals("freeAd")) {
            if (saveMeCost == 0){
                mainSkeleton.setAnimation(adPress, 1);
            } else {
                mainSkeleton.setAnimation(coinAdVideoPressed, 1);
            }
        } else if (str.equals("cost")) {
            // The cost box plays coinPressed in both coin variants, and onAnimationComplete
            // accepts either coinPressed or coinAdCoinPressed as the trigger for payment.
            mainSkeleton.setAnimation(coinPressed, 1);
        } else if (str.equals("back")) {
            if (saveMeCost == 0){
                mainSkeleton.setAnimation(adOut, 1);
            } else {
                if(coinAdMode){
                    mainSkeleton.setAnimation(coinAdClose, 1);
                } else {
                    mainSkeleton.setAnimation(coinClose, 1);
                }

            }
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        
    }

    @Override
    public void onMessage(String message) {
        
    }

    @Override
    public void onCommand(int command, int index, String[] lines) {
        
    }

    @Override
    public void onAdRewarded() {
        resumeGame();
    }

    @Override
    public void onAdFailed() {
        // Even when the ad fails, the players are still revived after Game is notified.
        Game.onAdFailed();
        resumeGame();
    }

    /**
     * Drives the panel as a chain of animations: the timer's end exits to level-complete ads, an
     * enter animation leads to the stored bar animation, the bar's end starts the timer and the
     * idle loop, and the press and close animations trigger payment, the ad or a deferred exit.
     */
    @Override
    public void onAnimationComplete(int eventType){
        // The timer id is resolved by name on each call. Returning early keeps its completion from
        // reaching the bar check below.
        if (eventType == PlatformService.getIdFromName("timer")) {
            ViewGameplay.getInstance().handleLevelCompleteAds();
            return;
        } else if (eventType == coinAdEnter || eventType == coinEnter || eventType == adIn) {
            mainSkeleton.setAnimation(enterBarAnim, 1);
        }

        // This check also runs right after an enter animation has been swapped for the bar
        // animation, but the enter ids contain no bar text, so nothing further happens until the
        // bar itself finishes.
        if (isBarAnimation(eventType)){
            timerActive = true;
            mainSkeleton.setAnimation(loopBarAnim, -1);
        } else if (eventType == coinAdCoinPressed || eventType == coinPressed) {
            // After paying, the idle loop for the current variant is restored, so if coins were
            // short and the insufficient-coins view opened, the panel stays usable.
            payForSaveMe();
            if (saveMeCost == 0){
                mainSkeleton.setAnimation(adIdle, -1);
            } else {
                if(coinAdMode){
                    mainSkeleton.setAnimation(coinAdIdle, -1);
                } else {
                    mainSkeleton.setAnimation(coinIdle, -1);
                }

            }
        } else if (eventType == coinAdVideoPressed || eventType == adPress){
            showSaveMeAd();
            if (saveMeCost == 0){
                mainSkeleton.setAnimation(adIdle, -1);
            } else {
                if (coinAdMode) {
                    mainSkeleton.setAnimation(coinAdIdle, -1);
                } else {
                    mainSkeleton.setAnimation(coinIdle, -1);
                }
            }
        } else if (eventType == coinAdClose || eventType == coinClose || eventType == adOut){
            // Only the flag is set here; update performs the exit on the next frame.
            exitRequested = true;
        }
    }

    public final void showSaveMeAd() {
        // Passes this screen as the listener, so the result comes back through onAdRewarded or
        // onAdFailed.
        Game.showRewardedAd("saveMeAd", this, "SaveMe");
    }

    public final void payForSaveMe() {
        // The balance of currency 1 must cover the full cost. Spending comes before resuming and
        // logging, and with too few coins nothing is spent and the insufficient-coins view is
        // shown instead.
        if (PlayerWallet.getBalance(1) >= saveMeCost) {
            PlayerWallet.spend(saveMeCost, 1);
            resumeGame();
            ScoreManager.logCurrencySpent("saveMe", saveMeCost, LevelInfo.getCurrentLevel().getId());
        } else {
            gameView.showInsufficientCoins("saveMe");
        }
    }

    public final void resumeGame() {
        InputToGameMapper.setInputDisabled(false);
        // Revives every player managed by the gameplay view, setting the revived flag before
        // revive and resetting each revive state afterwards.
        Iterator<Player> iterator = ViewGameplay.playerManager.getPlayers().iterator();
        while (iterator.hasNext()) {
            Player player = iterator.next();
            player.revived = true;
            player.revive();
            player.reviveState.reset();
        }
        // Counter 1 of the profile is incremented once per revive, whether it came from coins or
        // an ad.
        PlayerProfile.incrementCounter(1);
        // Returns to a warning screen that was active before entry; any other previous screen is
        // replaced by no active screen, which hands control back to gameplay.
        if (this.previousScreen instanceof ScreenWarning) {
            ViewGameplay.setActiveScreen(this.previousScreen);
        } else {
            ViewGameplay.setActiveScreen(null);
        }
    }

    @Override
    public void release() {
        // The flag blocks a nested call while resources are being released. It is cleared at the
        // end, so a later release call runs again but finds only null fields apart from the base
        // release.
        if (disposed) {
            return;
        }
        disposed = true;
        if (abilityResources != null) {
            abilityResources.dispose();
        }
        abilityResources = null;

        if (timerResources != null){
            timerResources.dispose();
        }
        timerResources = null;

        if (collisionSpine != null) {
            collisionSpine.destroy();
        }
        collisionSpine = null;
        if (mainSkeleton != null) {
            mainSkeleton.dispose();
        }
        mainSkeleton = null;

        if (timerSkeleton != null){
            timerSkeleton.dispose();
        }
        timerSkeleton = null;

        coinSlot = null;
        super.release();
        disposed = false;
    }
}
