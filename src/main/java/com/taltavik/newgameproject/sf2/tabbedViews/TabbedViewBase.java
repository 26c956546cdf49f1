/*
 * Runs the tabbed home menu: three tab views (abilities, level select, leaderboard) sit under a
 * Spine skeleton whose pose follows the static currentTab index, with a top bar for XP and coins,
 * three ability slots, an info panel and a change/remove popup for slots. The constructor only
 * starts a loading screen, and that screen's runnable builds the skeleton, bones, views, images
 * and buttons. While activeScreen is set, paint, update and pointer and key input go to that
 * screen instead. Tab switches are plain writes to currentTab, which update turns into an
 * animation change and a TabViewController.setActiveTab call. Slots are filled by assignAbility
 * and spent by applyAbilities.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

public class TabbedViewBase extends GameView implements AnimationEventListener {
    /**
     * Animation ids for the main skeleton, one per tab pose; homeCoinTab is the home pose used
     * while the level select shows a DynamicPackScreen, as resolveTab decides.
     */
    public static int homeTab = PlatformService.stringToId("home");
    public static int homeCoinTab = PlatformService.stringToId("home_coin");
    public static int leaderboardTab = PlatformService.stringToId("leaderboard");
    public static int abilitiesTab = PlatformService.stringToId("abilities");
    /**
     * Index of the shown tab: 0 abilities, 1 home, 2 leaderboard, matching the order views are
     * added in the loading runnable. Because it is static, panels and other code switch tabs just
     * by writing it, and update applies the change on the next frame.
     */
    public static int currentTab = 1;
    /**
     * Slot index chosen with ChangeRemovePanel's change button, or -1 for none; the next
     * assignAbility fills that slot and sets it back to -1. resetStatics sets it to -1 on every
     * construction.
     */
    public static int pendingSlot;
    /**
     * When true, onPointerDown ignores tab taps and accepts only the homeBox tap of a pending home
     * tutorial; the tutorial hooks below set and clear it.
     */
    public static boolean inputBlocked;
    public SpineSkeleton mainSkeleton;
    public Bitmap barBitmap;
    public Bitmap fillBitmap;
    public Bitmap xpBitmap;
    public Bitmap plusBitmap;
    /**
     * Started when the loading runnable finishes and again after a rejected user name; while
     * active it blocks pointer and key input, and when it runs out, update asks for a user name if
     * none is stored.
     */
    public Timer inputLockTimer;
    /**
     * Blocks input for a short time after construction; update deactivates it once its update
     * reports it finished.
     */
    public Timer startupTimer;
    /**
     * Started by each key-driven tab step; while active it blocks drags and pointer releases, so
     * one key press cannot also act as a tap.
     */
    public Timer tapCooldownTimer;
    // Bone references
    public Bone barBone;
    public Bone coinsBone;
    public Bone topBone;
    public Bone bottomBone;
    public Bone ability1Bone, ability2Bone, ability3Bone;
    public Bone infoButtonBone;
    /**
     * Hold the rest Y of the top and bottom bones, read after the first pose; update moves those
     * bones away from these values by screenOffsetX in opposite directions.
     */
    public float topStartX, bottomStartX;
    /**
     * Three slots bound to the ability1..3 bones; an entry whose abilityInfo is null is an empty
     * slot and gets a plus icon.
     */
    public AbilityButton[] abilityButtons;

    /**
     * Next slot for assignAbility when no slot is pending; it keeps growing past 2 and is used
     * modulo the slot count.
     */
    public int abilitySlot;
    /**
     * While non-null, paint, update, key and pointer handlers hand over to it or return early;
     * setActiveScreen disposes the previous one.
     */
    public static Screen activeScreen;
    public GUIObject infoButton;
    /**
     * Non-null while the info panel is shown or closing; update sets it back to null once the
     * panel reports dismissed, and pointer and key handlers stay blocked until then.
     */
    public InfoPanelSimplified infoPanel;
    public GUIObject clearButton;
    public ChangeRemovePanel changeRemovePanel;
    /**
     * Hit-tests named boxes of the main skeleton; getCollidedBox gives an empty string when no box
     * was hit, which the pointer handlers use to pass touches on to the tab views.
     */
    public CollisionSpine collision;
    /**
     * Null until the loading runnable calls initViews, and set to null again by deallocate.
     */
    public TabViewController tabController;
    /**
     * Set by showHomeTutorial; while inputBlocked is set, only a homeBox tap clears it and
     * finishes the tutorial.
     */
    public boolean homeTutorialPending;
    /**
     * Once true, onPointerDown skips its slot, change-panel and coin-box handling for the rest of
     * this view's life.
     */
    public boolean homeTutorialDone;
    /**
     * One notification skeleton shared by all tabs; drawNotifications moves it to each tab bone
     * that needs a badge and draws it there.
     */
    public SpineSkeleton notificationSkeleton;
    public Bone homeNotificationBone;
    public Bone abilitiesNotificationBone;
    public Bone leaderboardNotificationBone;

    /**
     * Set when dialog 999 is answered with button 0; the next update tears down the current view
     * and exits the app.
     */
    public boolean exitRequested;
    /** Runs while the leaderboard counts up a score the player just took over. */
    public Timer countEffect = new Timer(2f);

    public TabbedViewBase() {
        viewId = 531;
        tapCooldownTimer = new Timer(0.5f);

        BitmapCacher.loadTabbedView();
        // Each home starts afresh: a tutorial step or a slot change the last home was left in is
        // dropped, and the tutorial's skeleton is built again, from its art loaded again where a
        // level or a view left since the last home freed it.
        resetStatics();
        TutorialManager.reset();

        // Challenge mode opens on the leaderboard tab with the non-global board; otherwise the
        // menu opens on home with the global board.
        if (ScreenLoading.isChallengeMode()) {
            ViewLeaderBoard.showGlobal = false;
            currentTab = 2;
        } else {
            ViewLeaderBoard.showGlobal = true;
            currentTab = 1;
        }

        // Started right away, so input stays blocked while the loading screen runs and for a short
        // time after it.
        startupTimer = new Timer(Timer.toDuration(10));
        abilitySlot = 0;

        PlatformService.prepareView();
        startupTimer.activate();

        // Builds everything the view draws; until it runs, mainSkeleton, collision, bones,
        // tabController and abilityButtons are null, which is why paint and update return early
        // while activeScreen is set. The skeleton must be posed before the bones are read, and the
        // bones must exist before views and buttons use them.
        activeScreen = new ScreenTabViewLoading(new Runnable() {
            @Override
            public void run() {
                Bitmap.registerAtlas("Images/GUI/TabbedView/packed/package");

                // Initialize InfoPanelSimplified singleton
                InfoPanelSimplified.createInstance();

                changeRemovePanel = new ChangeRemovePanel();

                notificationSkeleton = new SpineSkeleton(TabbedViewBase.this, BitmapCacher.notificationResources);
                notificationSkeleton.playAnimation(PlatformService.stringToId("idle"), -1);

                mainSkeleton = new SpineSkeleton(TabbedViewBase.this, new SkeletonResources("Images/GUI/TabbedView", 0.7f));
                // Centers the skeleton on screen and updates it once so the collision boxes built
                // next start from a posed skeleton.
                mainSkeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
                mainSkeleton.update();
                collision = new CollisionSpine(mainSkeleton.skeleton);

                // Cross-fades of 0.6 for each ordered pair of the three main tab poses, so
                // switching tabs in any direction blends rather than snaps.
                mainSkeleton.setMix(TabbedViewBase.getHomeTab(), TabbedViewBase.getLeaderboardTab(), 0.6f);
                mainSkeleton.setMix(TabbedViewBase.getHomeTab(), TabbedViewBase.getAbilitiesTab(), 0.6f);
                mainSkeleton.setMix(TabbedViewBase.getAbilitiesTab(), TabbedViewBase.getHomeTab(), 0.6f);
                mainSkeleton.setMix(TabbedViewBase.getAbilitiesTab(), TabbedViewBase.getLeaderboardTab(), 0.6f);
                mainSkeleton.setMix(TabbedViewBase.getLeaderboardTab(), TabbedViewBase.getHomeTab(), 0.6f);
                mainSkeleton.setMix(TabbedViewBase.getLeaderboardTab(), TabbedViewBase.getAbilitiesTab(), 0.6f);

                // Starts on the pose for the opening tab chosen above, for example the leaderboard
                // pose in challenge mode.
                mainSkeleton.setAnimation(resolveTab(getCurrentTab()), true);

                // Force pose update
                for (int i = 0; i < 5; i++) {
                    mainSkeleton.update();
                }

                topBone = mainSkeleton.skeleton.findBone("top");
                bottomBone = mainSkeleton.skeleton.findBone("bottom");
                barBone = mainSkeleton.skeleton.findBone("bar");
                coinsBone = mainSkeleton.skeleton.findBone("coins");
                homeNotificationBone = mainSkeleton.skeleton.findBone("home_notification");
                abilitiesNotificationBone = mainSkeleton.skeleton.findBone("abilities_notification");
                leaderboardNotificationBone = mainSkeleton.skeleton.findBone("leaderboard_notification");
                infoButtonBone = mainSkeleton.skeleton.findBone("infoButton");
                ability1Bone = mainSkeleton.skeleton.findBone("ability1");
                ability2Bone = mainSkeleton.skeleton.findBone("ability2");
                ability3Bone = mainSkeleton.skeleton.findBone("ability3");

                // Captured once, after posing, as the base that update offsets by screenOffsetX
                // each frame.
                topStartX = topBone.getY();
                bottomStartX = bottomBone.getY();

                // List order is the tab index: abilities 0, level select 1, leaderboard 2.
                // resolveTab, tabForTapName, drawNotifications and onTextInput's cast all depend
                // on this order.
                ArrayList<GameView> views = new ArrayList<>();
                ViewLevelSelect ViewLevelSelect = new ViewLevelSelect(TabbedViewBase.this);
                ViewLeaderBoard ViewLeaderBoard = new ViewLeaderBoard(TabbedViewBase.this);
                views.add(new ViewAbilities(TabbedViewBase.this));
                views.add(ViewLevelSelect);
                views.add(ViewLeaderBoard);
                initViews(views);

                barBitmap = new Bitmap("Images/GUI/TabbedView/packed/bar.png");
                fillBitmap = new Bitmap("Images/GUI/TabbedView/packed/fill.png");
                xpBitmap = new Bitmap("Images/GUI/TabbedView/packed/xp.png");
                plusBitmap = new Bitmap("Images/GUI/TabbedView/packed/plus.png");

                // Started here, so the user-name prompt in update appears only after this lock
                // runs out.
                inputLockTimer = new Timer(Timer.toDuration(10));
                inputLockTimer.activate();

                // Slot i is bound to bone ability(i+1); the bones were looked up above, so they
                // must already be found here.
                abilityButtons = new AbilityButton[3];
                for (int i = 0; i < abilityButtons.length; i++) {
                    if (i == 0) abilityButtons[i] = new AbilityButton(TabbedViewBase.this, ability1Bone);
                    else if (i == 1) abilityButtons[i] = new AbilityButton(TabbedViewBase.this, ability2Bone);
                    else if (i == 2) abilityButtons[i] = new AbilityButton(TabbedViewBase.this, ability3Bone);

                }
                // The abilities bought and slotted in an earlier home (AbilityInfo keeps them
                // equipped) are in the slots again.
                for (int i = 0; i < AbilityManager.getAllAbilities().size(); i++) {
                    AbilityInfo ability = AbilityManager.getAllAbilities().get(i);
                    // pendingSlot is -1 after resetStatics, so each equipped ability goes into the
                    // first empty slot in list order; a fourth would wrap onto slot 0, as traced
                    // in assignAbility.
                    if (ability.isPurchased() && ability.isEquipped()) assignAbility(ability);
                }

                // Two frames, normal and pressed; paint moves it to infoButtonBone every frame, so
                // its position here does not matter.
                infoButton = GUIObject.createAnimationUnscaled(0, 0, 0, new Bitmap[]{
                        new Bitmap("Images/GUI/TabbedView/packed/infoButton"),
                        new Bitmap("Images/GUI/TabbedView/packed/infoButton_pressed")
                });


            }
        }, this);
        activeScreen.start();

        // Debug-only button; a press on it in onPointerDown clears the dynamic config.
        if (Debug.debugMode) {
            clearButton = GUIObject.createText(66, "clear", 300, 300, 200, 100);
        }
    }

    public static int getHomeTab() {
        return homeTab;
    }

    public static int getLeaderboardTab() {
        return leaderboardTab;
    }

    public static int getAbilitiesTab() {
        return abilitiesTab;
    }

    public static int getCurrentTab() {
        return currentTab;
    }

    /**
     * Returns the value just stored, so callers can set the tab and use it in one expression.
     */
    public static int setCurrentTab(int i) {
        currentTab = i;
        return currentTab;
    }

    /**
     * Maps a tab index to its skeleton animation id. Index 1 uses the coin variant while the level
     * select's current screen is a DynamicPackScreen; any failure in that check, or any index
     * outside 0..2, falls back to the home pose.
     */
    public final int resolveTab(int tab) {
        switch (tab) {
            case 0:
                return abilitiesTab;
            case 1:
                try {
                    if (ViewLevelSelect.currentScreen != null && ViewLevelSelect.currentScreen instanceof DynamicPackScreen) {
                        return homeCoinTab;
                    } else {
                        return homeTab;
                    }
                } catch (Exception ignored) {
                    return homeTab;
                }
            case 2:
                return leaderboardTab;
            default:
                return homeTab;
        }
    }

    /**
     * Static state outlives the view, so each construction and init start from home with no
     * blocked input, no pending slot and no loading screen; the constructor then sets showGlobal
     * and the tab again.
     */
    public static void resetStatics() {
        inputBlocked = false;
        activeScreen = null;
        currentTab = 1;
        pendingSlot = -1;
        ViewLeaderBoard.showGlobal = false;
    }

    /**
     * Null gives false; the pattern's star also accepts the empty string, which is why onTextInput
     * rejects empty text on its own.
     */
    public static boolean isAlphanumeric(String str) {
        return str != null && str.matches("^[a-zA-Z0-9]*$");
    }

    /** Gameplay's loading starts the tabs afresh next time. */
    public static void init() {
        resetStatics();
    }

    public static void lockInput() {
        inputBlocked = true;
    }

    /**
     * Disposes the outgoing screen before storing the new one, so passing null ends the loading
     * screen and lets the view draw and handle input itself.
     */
    public static void setActiveScreen(Screen activeScreen) {
        // deallocate the current screen before swapping(if not null)
        if (TabbedViewBase.activeScreen != null) {
            TabbedViewBase.activeScreen.dispose();
        }
        TabbedViewBase.activeScreen = activeScreen;
    }

    public static void unlockInput() {
        inputBlocked = false;
    }

    /**
     * These four hooks only toggle inputBlocked: showing or preparing a tutorial locks input, and
     * a challenge click or a finished tutorial unlocks it.
     */
    public static void onTutorialShown() {
        lockInput();
    }

    public static void prepareTutorial() {
        lockInput();
    }

    public static void onChallengeClicked() {
        unlockInput();
    }

    public static void onTutorialFinished() {
        unlockInput();
    }

    /**
     * Same path as slot restoring: fills pendingSlot if one was chosen, else the next free slot.
     */
    public void equipAbility(AbilityInfo ability) {
        assignAbility(ability);
    }

    /** The tab bar's skeletons, images and button, freed when the view goes. */
    public void clearResources() {
        if (mainSkeleton != null) mainSkeleton.dispose();
        if (notificationSkeleton != null) notificationSkeleton.dispose();
        if (infoButton != null) infoButton.deallocate();
        Bitmap[] bitmaps = {barBitmap, fillBitmap, xpBitmap, plusBitmap};
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) bitmap.dispose();
        }
    }

    /**
     * Maps a tapped box name to its tab index; any other name, including the empty string for no
     * hit, keeps the given tab, so callers detect a switch by comparing the result.
     */
    public final int tabForTapName(String name, int currentTab) {
        switch (name) {
            case "abilitiesBox": return 0;
            case "homeBox": return 1;
            case "leaderboardBox": return 2;
            default: return currentTab;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatcher) {
        // The loading screen draws alone; nothing below exists until its runnable has run.
        if (activeScreen != null) {
            activeScreen.paint(polyBatcher);
            return;
        }

        // Draw order sets the layering: tab background, skeleton, top bar, tab foreground, info
        // button, badges, slots, tutorial, info panel, change panel, and the debug button last, on
        // top.
        if (tabController != null) {
            tabController.drawBackground(polyBatcher);
        }

        // RENDER BASE SPINE
        SpineSkeleton.draw(polyBatcher, mainSkeleton.skeleton);

        drawTopBar(polyBatcher);

        if (tabController != null) {
            tabController.drawForeground(polyBatcher);
        }

        // DRAW INFO BUTTON
        infoButton.setPosition(infoButtonBone.getWorldX(), infoButtonBone.getWorldY());
        infoButton.paint(polyBatcher);

        drawNotifications(polyBatcher);

        // DRAW ABILITY BUTTONS
        for (int i = 0; i < abilityButtons.length; i++) {
            if (abilityButtons[i] != null) {
                abilityButtons[i].draw(polyBatcher);
                // Empty slots get a plus icon offset by (10, 7) from their bone.
                if (abilityButtons[i].abilityInfo == null) {
                    if (i == 0) Bitmap.drawBitmap(polyBatcher, plusBitmap, ability1Bone.getWorldX() + 10, ability1Bone.getWorldY() + 7);
                    else if (i == 1) Bitmap.drawBitmap(polyBatcher, plusBitmap, ability2Bone.getWorldX() + 10, ability2Bone.getWorldY() + 7);
                    else Bitmap.drawBitmap(polyBatcher, plusBitmap, ability3Bone.getWorldX() + 10, ability3Bone.getWorldY() + 7);
                }
            }
        }
        // Drawn after the slots so the tutorial pointer sits over them, with the info panel and
        // change panel drawn above it.
        TutorialManager.getInstance().paint(polyBatcher);
        if (infoPanel != null) infoPanel.draw(polyBatcher);
        changeRemovePanel.draw(polyBatcher);

        if (clearButton != null) {
            clearButton.paint(polyBatcher);
        }
    }

    public final void drawTopBar(PolygonSpriteBatch polyBatcher) {
        // The bar image is drawn centered on barBone and scaled by the bone's scale.
        Bitmap.drawBitmapRotated(polyBatcher, barBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2f, barBone.getWorldY() - barBitmap.getHeight() / 2f, barBitmap.getWidth() / 2f, barBitmap.getHeight() / 2f, 0f, barBone.getScaleX(), barBone.getScaleY());
        // At max level the fill is drawn full and the label reads "max"; otherwise the fill width
        // follows XP progress and the label shows the level.
        if (PlayerDataManager.isMaxLevel()) {
            //MAX XP
            float fillScale = ((int) (barBitmap.getWidth() * 0.97f)) / (fillBitmap.getWidth() * 1f);
            // Full-fill scale stretches the fill image to 97% of the bar width, then the bone
            // scale: with a 200 px bar and a 10 px fill, (int)194 / 10 = 19.4. Its origin x of 0
            // anchors the fill at the bar's left edge, so scaling grows it to the right.
            Bitmap.drawBitmapRotated(polyBatcher, fillBitmap, barBone.getWorldX() - (barBitmap.getWidth() * barBone.getScaleX()) / 2f * 0.97f, barBone.getWorldY() - fillBitmap.getHeight() / 2f, 0f, fillBitmap.getHeight() / 2f, 0f, fillScale * barBone.getScaleX(), barBone.getScaleY() * 1f);
            Bitmap.drawBitmapRotated(polyBatcher, xpBitmap,
                    barBone.getWorldX() - (barBitmap.getWidth() * barBone.getScaleX()) / 2f - xpBitmap.getWidth() / 2f,
                    barBone.getWorldY() - xpBitmap.getHeight() / 2f, xpBitmap.getWidth() / 2f, xpBitmap.getHeight() / 2f, 0f, barBone.getScaleX(), barBone.getScaleY());

            // "max" is drawn at half the bar scale, centered on the bar's left end, over the xp
            // icon.
            drawCenteredTextAt(polyBatcher, "max", barBone.getWorldX() - (barBitmap.getWidth() * barBone.getScaleX()) / 2f, barBone.getWorldY(), Game.whiteFont, barBone.getScaleX() * 0.5f, 255, 255, 255);
        } else {
            //ACTUAL XP
            float fillScale = (float) PlayerDataManager.getCurrentXp() / PlayerDataManager.getXpForNextLevel() * 1f * (((int) (barBitmap.getWidth() * 0.962f)) / (fillBitmap.getWidth() * 1f));
            // fillScale above is the XP ratio times 96.2% of the bar in fill widths: 50 of 200 XP,
            // a 200 px bar and a 10 px fill give 0.25 * (int)192.4 / 10 = 0.25 * 19.2 = 4.8. The
            // XP is cast to float first, so the ratio is not integer division.
            Bitmap.drawBitmapRotated(polyBatcher, fillBitmap, barBone.getWorldX() - (barBitmap.getWidth() * barBone.getScaleX()) / 2f * 0.97f, barBone.getWorldY() - fillBitmap.getHeight() / 2f, 0f, fillBitmap.getHeight() / 2f, 0f, fillScale * barBone.getScaleX(), barBone.getScaleY() * 1f);
            Bitmap.drawBitmapRotated(polyBatcher, xpBitmap,
                    barBone.getWorldX() - (barBitmap.getWidth() * barBone.getScaleX()) / 2f - xpBitmap.getWidth() / 2f,
                    barBone.getWorldY() - xpBitmap.getHeight() / 2f, xpBitmap.getWidth() / 2f, xpBitmap.getHeight() / 2f, 0f,
                    barBone.getScaleX(), barBone.getScaleY());
            // The level number is centered on the bar's left end, where the xp icon sits.
            drawCenteredTextAt(polyBatcher, "" + PlayerDataManager.getLevel(), barBone.getWorldX() - (barBitmap.getWidth() * barBone.getScaleX()) / 2f, barBone.getWorldY(), Game.whiteFont, barBone.getScaleX(), 255, 255, 255);
        }
        // Coin balance of wallet currency 1, centered on coinsBone and scaled with it.
        drawCenteredText(polyBatcher, "" + PlayerWallet.getBalance(1), coinsBone, Game.whiteFont, coinsBone.getScaleX(), 255, 255, 255);
    }

    public final void drawCenteredText(PolygonSpriteBatch polyBatcher, String text, Bone bone, GameFont font, float scale, int r, int g, int b) {
        // Centers text on a bone by subtracting half the scaled width and line height: a 40 px
        // wide string at scale 0.5 starts 10 px left of the bone.
        float tx = bone.getWorldX() - (font.stringWidth(text) / 2f) * scale;
        float ty = bone.getWorldY() - (font.lineHeight() / 2f) * scale;
        font.drawString(text, polyBatcher, tx, ty, r, g, b, 255, scale);
    }

    public final void drawCenteredTextAt(PolygonSpriteBatch polyBatcher, String text, float cx, float cy, GameFont font, float scale, int r, int g, int b) {
        // Same centering as drawCenteredText, but around a given point instead of a bone.
        float tx = cx - (font.stringWidth(text) * scale) / 2f;
        float ty = cy - (font.lineHeight() * scale) / 2f;
        font.drawString(text, polyBatcher, tx, ty, r, g, b, 255, scale);
    }

    @Override
    public void onAppPause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public int getWidth() {
        // Gives -1 before the tabs exist or after deallocate.
        return tabController != null ? tabController.getCurrentViewWidth() : -1;
    }

    @Override
    public int getHeight() {
        return tabController != null ? tabController.getCurrentViewHeight() : -1;
    }

    @Override
    public void onKeyUp(int dx, int dy) {
    }

    @Override
    public void onKeyIgnored(int dx, int dy) {
    }

    @Override
    public void onAnimationComplete(int dx) {
    }

    @Override
    public void update() {
        // Until the loading screen is cleared, only it is updated; the fields below are still
        // null.
        if (activeScreen != null) {
            activeScreen.update();
            return;
        }

        // Clears currentView before deallocating it, so nothing else drives the old view during
        // teardown. Errors are printed rather than thrown, so the app still exits.
        if (exitRequested) {
            try {
                GameView m = GameManager.currentView;
                GameManager.currentView = null;
                ListsToDisposeLists.beginDisposal();
                if (m != null) {
                    m.deallocate();
                }
                ListsToDisposeLists.endDisposal(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PlatformService.exitApplication();
            return;
        }

        // Prompt 111 is answered in onTextInput, which restarts this timer on bad input so the
        // prompt returns after the lock.
        if (inputLockTimer.update()) {
            inputLockTimer.deactivate();
            if (!PlayerDataManager.hasUserName()) {
                GameGDX.instance.application.showTextInputDialog(111, "Set Your User Name, Max 8 characters");
            }
        }

        // startupTimer is null-checked here, but the other two timers are used directly and must
        // exist.
        if (startupTimer != null && startupTimer.update()) {
            startupTimer.deactivate();
        }

        // Once the cooldown finishes, drags and releases are accepted again.
        if (tapCooldownTimer.update()) {
            tapCooldownTimer.deactivate();
        }

        // Changes the pose only when the current animation's name differs from the wanted one, so
        // a tab switch starts its mix once instead of restarting every frame; it also catches home
        // switching to its coin variant.
        if (!mainSkeleton.getCurrentAnimationName().equals(PlatformService.idToString(resolveTab(currentTab)))) {
            mainSkeleton.setAnimation(resolveTab(currentTab), true);
        }

        // The controller is told the tab every frame, so any write to currentTab shows up on the
        // next update.
        if (tabController != null) {
            tabController.setActiveTab(currentTab);
            tabController.updateViews();
        }

        mainSkeleton.update();
        collision.update();
        // Top and bottom bones slide out in opposite directions by screenOffsetX from the base
        // captured at load.
        topBone.setY(topStartX - GameManager.screenOffsetX);
        bottomBone.setY(bottomStartX + GameManager.screenOffsetX);
        notificationSkeleton.update();
        TutorialManager.getInstance().update();

        // The panel keeps updating through its exit animation and is dropped only once that
        // finishes.
        if (infoPanel != null) {
            if (infoPanel.isDismissed()) infoPanel = null;
            else infoPanel.update();
        }

        // Each slot refreshes itself every frame.
        for (int i = 0; i < abilityButtons.length; i++) {
            if (abilityButtons[i] != null) abilityButtons[i].refresh();
        }
        changeRemovePanel.update();
    }

    public void initViews(ArrayList<GameView> views) {
        for (int i = 0; i < views.size(); i++) {
            // tabIndex and tabPosition are both the list index, and each view is initialized
            // before the controller is built around them.
            views.get(i).tabIndex = i;
            views.get(i).tabPosition = i;
            views.get(i).initialize();
        }
        tabController = new TabViewController(this, views, currentTab);
        tabController.setup();
        // Only the opening tab gets onActivated here.
        tabController.views.get(currentTab).onActivated();
    }

    @Override
    public void onAnimationEvent(int id, float x, String y) {
    }


    @Override
    public void onTextInput(int requestId, String text) {
        // Request 111 is the user-name prompt started in update.
        if (requestId == 111) {
            // Null, spaces, other non-alphanumeric characters and the empty string are rejected;
            // the error dialog is shown and the lock timer restarted, so the prompt appears again.
            if (text == null || text.contains(" ") || !isAlphanumeric(text) || text.equals("")) {
                PlatformService.showDialog("Error", "Name cannot contain spaces or special characters");
                inputLockTimer.activate();
            } else {
                // A valid name is stored, the menu returns to home, and the level select is told;
                // a failure in that call is ignored, so the name stays stored.
                PlayerDataManager.setUserName(text);
                try {
                    currentTab = 1;
                    ((ViewLevelSelect) tabController.views.get(1)).onUserNameChanged();
                } catch (Exception ignored) {

                }
            }
        }
    }

    @Override
    public void onDialogResult(int dialogId, int buttonIndex, String[] options) {
        // Only button 0 of dialog 999 asks to exit; the exit itself happens in update.
        if (dialogId == 999 && buttonIndex == 0) {
            exitRequested = true;
        }
    }

    /**
     * The tab bar's slotted abilities for the mission about to start: each filled slot is used up
     * and activated. Slot ab is stored as ability slot ab+1.
     */
    public void applyAbilities() {
        // Needs the loading runnable to have run, because abilityButtons is null before that;
        // empty slots are skipped.
        for (int ab = 0; ab < abilityButtons.length; ab++) {
            AbilityInfo abInfo = abilityButtons[ab].abilityInfo;
            if (abInfo != null) {
                abInfo.onUse();
                AbilityManager.consumeAbility(abInfo.id);
                AbilityManager.activateAbility(abInfo.id);
                LevelInfo.setAbility(ab + 1, abInfo.id);
            }
        }
    }

    /** Back closes what the current tab shows over it, else returns to the main menu. */
    @Override
    public void onBackPressed() {
        // Nothing happens while loading or before the tabs exist.
        if (activeScreen != null || tabController == null) return;
        GameView tab = tabController.views.get(currentTab);
        // A busy tab handles back itself; otherwise the view is switched through the view stack to
        // 508.
        if (tab.isBusy()) tab.onBackPressed();
        else Game.switchViewWithStack(508);
    }

    @Override
    public void deallocate() {
        // Left while the loading screen still runs: nothing but that screen was made yet.
        if (tabController == null) {
            // Disposes the loading screen through setActiveScreen, which also clears the static
            // reference.
            setActiveScreen(null);
            return;
        }
        // Each view is freed in its own try, so one failure does not stop the rest.
        for (int i = 0; i < tabController.views.size(); i++) {
            try {
                tabController.views.get(i).deallocate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Views are released first, then the shared info panel and this view's own skeletons and
        // images, then the controller.
        tabController.views.clear();
        ViewAbilities.clearInfoPanel();
        clearResources();

        if (tabController != null) tabController.deallocate();

        // Clearing the statics lets the next home start afresh; dropping the info panel singleton
        // makes the next load build a new one.
        activeScreen = null;
        tabController = null;

        InfoPanelSimplified.setInstance(null);
    }

    @Override
    public void onBackground() {
        // Interrupts the controller when the app goes to the background during loading or during a
        // tab transition.
        if (activeScreen != null || tabController.isTransitioning()) {
            if (tabController != null) tabController.onInterrupt();
        }
    }

    @Override
    public void onUpdateMap(ModelBatch labelID) {
    }

    @Override
    public void onAnimationLoop(int trackID, int loopCount) {
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polyBatcher, float dt) {
        if (tabController != null) tabController.drawOverlay(polyBatcher);
    }

    @Override
    public void onKeyDown(int keyCode, int keyAction) {
        // Key tab steps are blocked by the tutorial, the loading screen, an open info panel, a
        // transition, either lock timer, or a controller that refuses tab switches.
        if (TutorialManager.isTutorialActive()) return;
        if (TutorialManager.getInstance().isBlockingInput()) return;
        if (activeScreen != null || infoPanel != null || tabController.isTransitioning()) return;
        if (startupTimer != null && startupTimer.isActive() || inputLockTimer.isActive()) return;
        if (tabController == null || !tabController.canSwitchTab()) return;

        // keyCode 119 steps one tab toward index 0 and 118 toward index 2, clamped at both ends;
        // both start the tap cooldown.
        if (keyCode == 119) {
            tapCooldownTimer.activate();
            if (currentTab > 0) {
                currentTab--;
            }
        } else if (keyCode == 118) {
            tapCooldownTimer.activate();
            if (currentTab < 2) {
                currentTab++;
            }
        }
    }


    @Override
    public void onPointerDragged(int button, int x, int y) {
        // Same gates as key input, plus the tap cooldown, before the drag reaches the tab
        // controller.
        if (TutorialManager.isTutorialActive()) return;
        if (TutorialManager.getInstance().isBlockingInput()) return;
        if (activeScreen != null || infoPanel != null || tabController.isTransitioning()) return;
        if (startupTimer != null && startupTimer.isActive() || inputLockTimer.isActive()) return;
        if (tapCooldownTimer != null && tapCooldownTimer.isActive()) return;
        if (tabController != null) tabController.onDrag(button, x, y);
    }

    @Override
    public void onPointerDown(int button, int x, int y) {
        // Presses are dropped while loading, while the info panel is shown, and while either lock
        // timer runs.
        if (activeScreen != null || infoPanel != null) return;
        if (startupTimer != null && startupTimer.isActive() || inputLockTimer.isActive()) return;

        // Slot, change-panel and coin-box presses are handled only until the home tutorial is
        // finished.
        if (!this.homeTutorialDone) {
            for (int i = 0; i < abilityButtons.length; i++) {
                // A press on a filled slot opens the change/remove panel for it; a press on an
                // empty slot falls through to the box checks below.
                if (abilityButtons[i] != null && abilityButtons[i].contains(x, y)) {
                    if (abilityButtons[i].abilityInfo != null) {
                        changeRemovePanel.open(i, abilityButtons[i]);
                        return;
                    }

                }
            }

            // With the panel open, the press goes only to the panel, which closes unless the
            // change or remove box was hit.
            if (changeRemovePanel.isOpen()) {
                changeRemovePanel.handlePressOutside(x, y);
                return;
            }

            // An empty name means no box was hit; names are compared as plain strings.
            String collidedWithBone = collision.getCollidedBox(x, y);
            if(collidedWithBone.contains("ability") && !this.homeTutorialDone) {
                // The slot number is read from the box name, so "ability2Box" gives 2. It is
                // logged unless the tutorial blocks input, and the menu then moves to the
                // abilities tab.
                int slotNumber = (Integer.parseInt(collidedWithBone.replace("ability", "").replace("Box","")));
                if(!TutorialManager.getInstance().isBlockingInput()) {
                    logUpgradeSlot(slotNumber);
                }
                currentTab = 0;
                Game.playBackSound();
                return;
            }
            // The coin box asks the current tab to run "addCoinsButton", except while a pack
            // screen is shown; the press then continues below.
            if (collidedWithBone.equals("coinsBox") && !DynamicPackScreen.active) {
                try {
                    this.tabController.views.get(currentTab).performAction("addCoinsButton");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // While input is blocked, only the home tab can be tapped during the tutorial
        if (inputBlocked || tabController.isTransitioning()) {
            // While blocked, only a homeBox tap during a pending home tutorial counts; it ends the
            // tutorial, unlocks input and switches to home.
            if (this.homeTutorialPending) {
                String tapped = collision.getCollidedBox(x, y);
                if (tapped.equals("homeBox")) {
                    homeTutorialPending = false;
                    homeTutorialDone = true;
                    // Marks the purchase tutorial as shown before unlocking input through
                    // onTutorialFinished.
                    TutorialManager.getInstance().markPurchaseTutShown();
                    onTutorialFinished();
                    int newTab = tabForTapName(tapped, currentTab);
                    if (newTab != currentTab) {
                        currentTab = newTab;
                        Game.playBackSound();
                    }
                }
            }
        } else {
            // While a pack screen is shown, presses reach neither the tab boxes nor the tab views.
            if (DynamicPackScreen.active) {
                return;
            }
            String tapped = collision.getCollidedBox(x, y);
            // A tab box tap switches tabs and plays the sound only when the tab actually changes.
            int newTab = tabForTapName(tapped, currentTab);
            if (newTab != currentTab) {
                currentTab = newTab;
                Game.playBackSound();
            }

            // Any named box consumes the press; only presses on no box reach the tab views.
            if (!tapped.equals("")) return;
        }

        // Also reached after a blocked press, so the current tab still gets presses that the tab
        // bar ignored.
        if (tabController != null) {
            tabController.onPress(button, x, y);
        }
        // Debug-only: the clear button wipes the dynamic config.
        if (clearButton != null && clearButton.contains(x, y)) {
            DynamicConfigClient.clearConfig();
        }
    }

    public void assignAbility(AbilityInfo ability) {
        // Without a pending slot, the first empty slot is used; if none is empty, abilitySlot
        // keeps its value. After three fills it is 3, so a fourth ability goes to 3 % 3 = 0,
        // unequips slot 0's ability and replaces it, and abilitySlot becomes 4.
        if (pendingSlot == -1) {
            for (int i = 0; i < abilityButtons.length; i++) {
                if (abilityButtons[i].abilityInfo == null) {
                    abilitySlot = i;
                    break;
                }
            }

            // Whatever sat in the target slot is unequipped before the new ability is set and
            // equipped.
            AbilityInfo inv = abilityButtons[abilitySlot % abilityButtons.length].abilityInfo;
            if (inv != null) {
                inv.unequip();
            }

            abilityButtons[abilitySlot % abilityButtons.length].setAbilityInfo(ability);
            ability.equip();
            abilitySlot++;

        } else {
            // The slot chosen with the change button is replaced, and the pending choice is used
            // up.
            AbilityInfo inv = abilityButtons[pendingSlot].abilityInfo;
            if (inv != null) {
                inv.unequip();
            }
            abilityButtons[pendingSlot].setAbilityInfo(ability);
            ability.equip();
            pendingSlot = -1;
        }
    }
    public final String getSlotName(int number){

        // An empty slot is named "NA" in analytics.
        if(abilityButtons[number].abilityInfo != null){
            return abilityButtons[number].abilityInfo.name;
        }else {
            return "NA";
        }
    }

    public final void logUpgradeSlot(int slotNumber) {
        try {
            // Sends the tapped slot number, the three slot names and the coin balance, and shows
            // the same values as debug text for 8000; any failure is printed and ignored.
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("slotNumber", slotNumber);
            data.put("selectedUpgrade1",getSlotName(0));
            data.put("selectedUpgrade2",getSlotName(1));
            data.put("selectedUpgrade3",getSlotName(2));
            data.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logEvent("upgradeSlotClick", data, false);
            DebugScreenDisplay.addDebugText("upgradeSlotClick|" + slotNumber+"|"+getSlotName(0)+"|"+getSlotName(1)+"|"+getSlotName(2)+"|" + PlayerWallet.getBalance(1) + "|", 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPointerUp(int button, int x, int y) {
        // Any release while the info panel is shown starts its exit animation; releases during
        // loading do nothing.
        if (activeScreen != null || infoPanel != null) {
            if (infoPanel != null) infoPanel.hide();
            return;
        }
        if (startupTimer != null && startupTimer.isActive() || inputLockTimer.isActive()) return;
        if (tapCooldownTimer.isActive()) return;

        // An open change/remove panel takes the release first, whether or not a button was hit.
        if (changeRemovePanel.handleRelease(x, y)) return;


        // The info panel opens at the info button, unless the tutorial blocks input.
        if (infoButton.contains(x, y) && !TutorialManager.getInstance().isBlockingInput()) {
            infoPanel = InfoPanelSimplified.showAt(
                    infoButton.getX(),
                    infoButton.getY()
            );
            return;
        }

        // Releases reach the tab views only during a drag or away from every named box, mirroring
        // onPointerDown.
        if (tabController.isDragging() || collision.getCollidedBox(x, y).equals("")) {
            if (tabController != null) {
                tabController.onRelease(button, x, y);
            }
        }
    }

    /**
     * The purchase tutorial's last step. The pending flag is cleared by the homeBox tap in
     * onPointerDown, which ends the tutorial.
     */
    public void showHomeTutorial() {
        // Points the tutorial at the "home" bone only when the tutorial is not completed.
        if(!TutorialManager.getInstance().isCompleted()) {
            TutorialManager.getInstance().pointTo(mainSkeleton.skeleton.findBone("home"), TutorialManager.homeStep);
            this.homeTutorialPending = true;
        }
    }

    public final void drawNotifications(PolygonSpriteBatch polyBatcher) {
        // Indices follow the view order: 1 home, 0 abilities, 2 leaderboard, each with its own
        // badge bone.
        if (tabController.views.get(1).hasNotification()) {
            notificationSkeleton.skeleton.setPosition(homeNotificationBone.getWorldX(), homeNotificationBone.getWorldY());
            // The world transform is refreshed after each move, so each draw uses the new position
            // of the shared skeleton.
            notificationSkeleton.skeleton.updateWorldTransform();
            SpineSkeleton.draw(polyBatcher, notificationSkeleton.skeleton);
        }

        if (tabController.views.get(0).hasNotification()) {
            notificationSkeleton.skeleton.setPosition(abilitiesNotificationBone.getWorldX(), abilitiesNotificationBone.getWorldY());
            notificationSkeleton.skeleton.updateWorldTransform();
            SpineSkeleton.draw(polyBatcher, notificationSkeleton.skeleton);
        }

        if (tabController.views.get(2).hasNotification()) {
            notificationSkeleton.skeleton.setPosition(leaderboardNotificationBone.getWorldX(), leaderboardNotificationBone.getWorldY());
            notificationSkeleton.skeleton.updateWorldTransform();
            SpineSkeleton.draw(polyBatcher, notificationSkeleton.skeleton);
        }
    }

    public static class InfoPanelSimplified implements AnimationEventListener {

        public SpineSkeleton skeleton;
        /**
         * Shared panel created during loading; showAt reuses it, and deallocate clears it so the
         * next load builds a new one.
         */
        public static InfoPanelSimplified instance;
        public Attachment infoAttachment;
        public Slot panelSlot;
        public CollisionSpine collision;

        public final int enterAnimId = PlatformService.stringToId("infoEnter");
        public final int exitAnimId = PlatformService.stringToId("infoExit");
        public final int idleAnimId = PlatformService.stringToId("infoIdle");

        public boolean dismissed;

        public static void createInstance() {
            instance = new InfoPanelSimplified();
        }

        public static InfoPanelSimplified setInstance(InfoPanelSimplified instance) {
            InfoPanelSimplified.instance = instance;
            return instance;
        }

        /**
         * Loads the panel art, then builds the skeleton, its collision boxes, and the "panel" slot
         * and "info" attachment used in update.
         */
        public InfoPanelSimplified() {
            BitmapCacher.loadInfoPanel();
            skeleton = new SpineSkeleton(this, BitmapCacher.infoPanelResources);
            collision = new CollisionSpine(skeleton.skeleton);

            panelSlot = skeleton.skeleton.findSlot("panel");
            infoAttachment = skeleton.skeleton.getAttachment("panel", "info");
        }

        // --- START ANIMATION AT SPECIFIC WORLD POSITION ---
        public static InfoPanelSimplified showAt(float worldX, float worldY) {
            // Restarts the enter animation on each call, then moves the whole skeleton to the
            // given point.
            if (instance == null) instance = new InfoPanelSimplified();
            instance.resetAndEnter();

            // Move the root skeleton to the button's location
            instance.skeleton.skeleton.setPosition(worldX, worldY);

            return instance;
        }

        /**
         * Clears dismissed so a panel reopened during or after its exit is not dropped by the next
         * update.
         */
        public final void resetAndEnter() {
            dismissed = false;
            skeleton.setAnimation(enterAnimId, false);
        }

        @Override
        public void onAnimationComplete(int trackID) {
            // The reported id is compared with the animation ids: enter is followed by a looping
            // idle, and the end of exit marks the panel dismissed.
            if (trackID == enterAnimId) {
                skeleton.setAnimation(idleAnimId, true);
            } else if (trackID == exitAnimId) {
                dismissed = true;
            }
        }

        /**
         * Only starts the exit animation; the panel stays drawn until that finishes.
         */
        public void hide() {
            skeleton.setAnimation(exitAnimId, false);
        }

        public boolean isDismissed() {
            return dismissed;
        }

        public void draw(PolygonSpriteBatch polyBatcher) {
            SpineSkeleton.draw(polyBatcher, skeleton.skeleton);
        }

        public void update() {
            // Every frame sets the info attachment on the panel slot and clears the "xp" slot
            // before advancing.
            panelSlot.setAttachment(infoAttachment);
            skeleton.skeleton.setAttachment("xp", null);
            skeleton.update();
            collision.update();
        }

        @Override
        public void onAnimationEvent(int trackID, float frameTime, String eventLabelID) {
        }

        @Override
        public void onAnimationLoop(int trackID, int loopCount) {
        }
    }
    public static class ChangeRemovePanel implements AnimationEventListener {

        public SpineSkeleton skeleton;

        public final int changeAnimId = PlatformService.stringToId("changePressed");
        public final int removeAnimId = PlatformService.stringToId("removePressed");
        public final int idleAnimId = PlatformService.stringToId("idle");
        public final int blankAnimId = PlatformService.stringToId("blank");

        public CollisionSpine collision;

        public AbilityButton selectedButton;
        public Bone abilityBone;

        /**
         * Index of the slot the panel was opened for, or -1 before the first open.
         */
        public int selectedSlot = -1;

        public ChangeRemovePanel() {
            skeleton = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\TabbedView\\changeRemovePanel", 1.0f));
            collision = new CollisionSpine(skeleton.skeleton);

            // The blank animation is the closed state; isOpen and handleRelease test for it.
            skeleton.playAnimation(blankAnimId, -1);
        }

        /**
         * Open means any animation other than blank, including the change and remove press
         * animations.
         */
        public boolean isOpen() {
            return skeleton.currentAnimation != blankAnimId;
        }

        public void draw(PolygonSpriteBatch polyBatcher) {
            SpineSkeleton.draw(polyBatcher, skeleton.skeleton);
        }

        @Override
        public void onAnimationComplete(int trackID) {
            // Acts only once a slot has been opened: remove empties the slot, and change moves to
            // the abilities tab with pendingSlot set, so the next equip fills that slot.
            if (selectedButton != null) {
                if (trackID == removeAnimId) {
                    selectedButton.removeAbility();
                } else if (trackID == changeAnimId) {
                    currentTab = 0;
                    pendingSlot = selectedSlot;
                }
            }

            // Every completed animation returns the panel to blank, closing it.
            skeleton.playAnimation(blankAnimId, -1);
        }

        public void handlePressOutside(float x, float y) {
            String boneName = collision.getCollidedBox(x, y);

            // Presses on change or remove are left for handleRelease; any other press closes the
            // panel.
            if (boneName.equals("changeBox")) return;
            else if (boneName.equals("removeBox")) return;

            if (skeleton.currentAnimation != blankAnimId) skeleton.setAnimation(blankAnimId, false);
        }

        public boolean handleRelease(float x, float y) {
            String boneName = collision.getCollidedBox(x, y);

            // Change and remove start their press animation, and the action happens when it
            // completes.
            if (boneName.equals("changeBox")) {
                skeleton.setAnimation(changeAnimId, false);
                return true;
            } else if (boneName.equals("removeBox")) {
                skeleton.setAnimation(removeAnimId, false);
                return true;
            }

            // Any other release is consumed while the panel is open and passed on while it is
            // closed.
            return skeleton.currentAnimation != blankAnimId;
        }

        public void open(int slot, AbilityButton button) {
            // Stores the slot and button, then shows the idle animation and follows that slot's
            // bone.
            selectedSlot = slot;
            showIdle();
            this.abilityBone = button.position;
            this.selectedButton = button;
        }

        public void showIdle() {
            skeleton.playAnimation(idleAnimId, -1);
        }

        public void update() {
            // Follows the slot's bone every frame, so the panel stays on its slot as the tab bar
            // moves.
            if (this.abilityBone != null)
                skeleton.skeleton.setPosition(this.abilityBone.getWorldX(), this.abilityBone.getWorldY());

            skeleton.update();
            collision.update();

        }


        @Override
        public void onAnimationEvent(int trackID, float frameTime, String eventLabelID) {
        }

        @Override
        public void onAnimationLoop(int trackID, int loopCount) {
        }

        public enum actions {changeTab, removeEquippedAbility, dismiss}
    }


}
