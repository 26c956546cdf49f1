/*
 * Offers to revive the players after a failed run, either by paying coins or by watching a
 * rewarded ad, and then steps through further offers before it closes. onShow() picks ad or coin
 * mode, starts the matching enter animation and builds optionOrder, the queue of follow-up offers.
 * pointerReleased() turns a touched collision box into a one-shot animation, and
 * onAnimationComplete() does the real work when that animation ends: it charges coins, requests
 * the ad, chains into idle loops, or sets closeRequested, which update() then hands to
 * ViewGameplay. Successful payment, purchase or ad reward all end in resumeAfterSave(). The static
 * animation ids and mode flags are shared by every instance.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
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
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.AbilityButton;
import com.taltavik.newgameproject.sf2.tabbedViews.LeaderBoardInfoScore;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewLeaderBoard;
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

/**
 * Save me screen with the implementations of both coins and Ad.
 * Closing it steps through further offers before the screen finally closes.
 */

public class ScreenSaveMeExperiment extends Screen implements AdEventListener, PendingItemListener {

    /**
     * Loaded in the constructor and released and nulled in dispose().
     */
    public SkeletonResources skeletonResources;
    /**
     * The Spine dialog itself; its currentAnimation decides which texts renderOverlay() draws.
     */
    public SpineSkeleton skeleton;
    /**
     * Built over the skeleton's boxes; pointerReleased() asks it for the name of the box under the
     * touch ("freeAd", "cost" or "back").
     */
    public CollisionSpine collision;

    /**
     * coinBone is looked up again on every onShow(); the other bones are fixed once in the
     * constructor.
     */
    public Bone coinBone, countBone, scoreBone, xpBone, count1Bone;

	/**
	 * Static, so all instances share them. onShow() and the back handler set them, and
	 * onAnimationEvent and paintGUI read them.
	 */
	public static int barAnimation, barIdleAnimation, pendingEnterAnimation, pendingIdleAnimation;

    /**
     * The option constants 1 to 5 are the values stored in optionOrder. optionIndex counts the
     * back presses that have opened an offer. currentAction holds the option chosen by the latest
     * back press, and targetScore is the number shown in the score offer.
     */
    public int currentAction, optionIndex = 0, abilitiesOption = 1, xpFullOption = 2, xpHalfOption = 3, scoreOption = 4, closeOption = 5, targetScore;

    /**
     * Built in onShow() from the gauge percent with a random whole part and a random single
     * decimal digit, then clamped to 10.2..98.14.
     */
    public String percentText;
    /**
     * Rebuilt on every onShow(); each back press reads the entry at optionIndex.
     */
    public ArrayList<Integer> optionOrder;

    //abilities
    public ArrayList<Bone> abilityBones = new ArrayList<Bone>();
    /**
     * One button per ability, at most 12, each drawn at its own abilityN bone; it stays empty when
     * there are no abilities.
     */
    public ArrayList<AbilityButton> abilityButtons = new ArrayList<AbilityButton>();

    /**
     * Set through setup() before the screen is shown. onShow() still forces adMode off for
     * restricted builds or when ads are locked.
     */
    public static boolean adMode;
    /**
     * The coin price charged by payCoinsToContinue(); with 0, renderOverlay() draws no price text.
     */
    public static int cost = 100;

    /**
     * Builds the skeleton centred on screen, fixes the text bones and creates the ability buttons.
     * Throughout the class, setAnimation takes 1 for enter and press animations and -1 for the
     * idle loops.
     */
    public ScreenSaveMeExperiment(int stateId, GameView v) {
        super(stateId, v, "SaveMeScreen");

        this.skeletonResources = new SkeletonResources("Images/GUI/SaveMe/experiment", 0.5f);

        skeleton = new SpineSkeleton(this, this.skeletonResources);

        skeleton.setAnimation(saveMeIdle, 1);

        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

        // Created after the skeleton exists because it reads that skeleton's boxes.
        collision = new CollisionSpine(skeleton.skeleton);

        // These bones are fetched once; renderOverlay() reads their world position and scale every
        // frame.
        countBone = skeleton.skeleton.findBone("count");
        scoreBone = skeleton.skeleton.findBone("score");
        xpBone = skeleton.skeleton.findBone("xp");
        count1Bone = skeleton.skeleton.findBone("count1");

        abilityBones = new ArrayList<>();
        abilityButtons = new ArrayList<>();
        // With no abilities, neither bones nor buttons are created, so update() and
        // renderOverlay() loop over nothing.
        if (AbilityManager.getAbilities().size() > 0) {
            // Always looks up the twelve bones ability1 to ability12, whatever the number of
            // abilities.
            for (int i = 0; i < 12; i++) {
                Bone bone = skeleton.skeleton.findBone("ability" + (i + 1));
                abilityBones.add(bone);
            }

            ArrayList<AbilityInfo> abilities = AbilityManager.getAbilities();
            int bone = 0;
            // Pairs ability i with bone i. The bone < 12 bound means that with 15 abilities only
            // the first 12 get buttons.
            for (int i = 0; i < abilities.size() && bone < 12; i++, bone++) {
                AbilityButton newButton = new AbilityButton(abilities.get(i), abilityBones.get(bone), true);
                abilityButtons.add(newButton);
            }
        }
    }

    /**
     * Writes statics, so the values apply to whichever instance is shown next; it has to run
     * before the screen is shown to take effect in onShow().
     */
    public static void setup(int _cost, boolean _adMode) {
        adMode = _adMode;
        cost = _cost;
    }

    @Override
    public void update() {
        // onAnimationComplete() only raises the flag when a close animation ends. The hand-over
        // happens here on the next frame, the flag is cleared so it fires once, and the skeleton
        // does not advance on that frame.
        if (closeRequested) {
            ViewGameplay.getInstance().handleLevelCompleteAds();
            closeRequested = false;
            return;
        }
        for (int i = 0; i < abilityButtons.size(); i++) {
            abilityButtons.get(i).refresh();
        }

        skeleton.update();
        collision.update();

    }

    /**
     * Animation ids are resolved from their names once, when the class loads, and compared with
     * skeleton.currentAnimation and completion events.
     */
    public static final int saveMe1Enter = PlatformService.getIdForString("saveMe1_enter");
    public static final int close = PlatformService.getIdForString("close");
    public static final int saveMe1Idle = PlatformService.getIdForString("saveMe1_idle");
    public static final int coinPressed = PlatformService.getIdForString("coinPressed");
    public static final int videoPressed = PlatformService.getIdForString("videoPressed");
    public static final int coinSaveMe1Enter = PlatformService.getIdForString("coin_saveMe1_enter");
    public static final int coinClose = PlatformService.getIdForString("coin_close");
    public static final int coinSaveMe1Idle = PlatformService.getIdForString("coin_saveMe1_idle");
    public static final int coinCoinPressed = PlatformService.getIdForString("coin_coinPressed");
    public static final int coinSaveMe2AbilityEnter = PlatformService.getIdForString("coin_saveMe2Ability_enter");
    public static final int coinSaveMe2AbilityIdle = PlatformService.getIdForString("coin_saveMe2Ability_idle ");
    public static final int coinSaveMe3XpFullEnter = PlatformService.getIdForString("coin_saveMe3XpFull_enter");
    public static final int coinSaveMe3XpFullIdle = PlatformService.getIdForString("coin_saveMe3XpFull_idle");
    public static final int coinSaveMe4XpHalfEnter = PlatformService.getIdForString("coin_saveMe4XpHalf_enter");
    public static final int coinSaveMe4XpHalfIdle = PlatformService.getIdForString("coin_saveMe4XpHalf_idle");
    public static final int coinSaveMe5ScoreEnter = PlatformService.getIdForString("coin_saveMe5Score_enter");
    public static final int coinSaveMe5ScoreIdle = PlatformService.getIdForString("coin_saveMe5Score_idle");
    public static final int saveMe2AbilityEnter = PlatformService.getIdForString("saveMe2Ability_enter");
    public static final int saveMe2AbilityIdle = PlatformService.getIdForString("saveMe2Ability_idle ");
    public static final int saveMe3XpFullEnter = PlatformService.getIdForString("saveMe3XpFull_enter");
    public static final int saveMe3XpFullIdle = PlatformService.getIdForString("saveMe3XpFull_idle");
    public static final int saveMe4XpHalfEnter = PlatformService.getIdForString("saveMe4XpHalf_enter");
    public static final int saveMe4XpHalfIdle = PlatformService.getIdForString("saveMe4XpHalf_idle");
    public static final int saveMe5ScoreEnter = PlatformService.getIdForString("saveMe5Score_enter");
    public static final int saveMe5ScoreIdle = PlatformService.getIdForString("saveMe5Score_idle");
    public static final int saveMeIdle = PlatformService.getIdForString("saveMeIdle");

    /**
     * True for any animation whose name contains "bar", which covers the six bar animations
     * barFrameFor() can return in either mode.
     */
    public final boolean isBarEvent(int frameIndex) {
        String frameName = PlatformService.getStringByHash(frameIndex);
        return frameName.contains("bar");
    }

    /**
     * Maps a gauge percent to one of six bar animations, using the bands 0-25, up to 35, 55, 65,
     * 85, and everything else. For example, 30 gives bar35 and 90 gives bar95. A negative value
     * fails every test and also lands on bar95. Any id other than 992 or 993 returns -1.
     */
    public final int barFrameFor(float value, int id) {
        int r = -1;
        switch (id) {
            // 992 selects the plain names used in ad mode.
            case 992:
                if (value >= 0 && value <= 25) {
                    r = PlatformService.getIdForString("saveMe1_bar25");
                } else if (value > 25 && value <= 35) {
                    r = PlatformService.getIdForString("saveMe1_bar35");
                } else if (value > 35 && value <= 55) {
                    r = PlatformService.getIdForString("saveMe1_bar55");
                } else if (value > 55 && value <= 65) {
                    r = PlatformService.getIdForString("saveMe1_bar65");
                } else if (value > 65 && value <= 85) {
                    r = PlatformService.getIdForString("saveMe1_bar85");
                } else {
                    r = PlatformService.getIdForString("saveMe1_bar95");
                }
                break;
            // 993 selects the "coin_" names used in coin mode.
            case 993:
                if (value >= 0 && value <= 25) {
                    r = PlatformService.getIdForString("coin_saveMe1_bar25");
                } else if (value > 25 && value <= 35) {
                    r = PlatformService.getIdForString("coin_saveMe1_bar35");
                } else if (value > 35 && value <= 55) {
                    r = PlatformService.getIdForString("coin_saveMe1_bar55");
                } else if (value > 55 && value <= 65) {
                    r = PlatformService.getIdForString("coin_saveMe1_bar65");
                } else if (value > 65 && value <= 85) {
                    r = PlatformService.getIdForString("coin_saveMe1_bar85");
                } else {
                    r = PlatformService.getIdForString("coin_saveMe1_bar95");
                }
                break;
            default:
                break;
        }
        return r;
    }

    /**
     * Only logs the click and requests the ad, with this screen as listener; the players are
     * revived later, in onAdRewarded().
     */
    public final void watchAdToContinue() {
        Game.playSelectSound();
        trackCloseClick("ad");
        Game.showRewardedAd("saveMeAdMultiClose", this, "saveMeMultiClose");
    }

    /**
     * Charges currency 1. For example, a balance of 150 with cost 100 spends 100, revives the
     * players and logs the spend, while a balance of 80 opens the shop instead. The players are
     * then revived only if onItemPurchased() is called.
     */
    public final void payCoinsToContinue() {
        Game.playSelectSound();
        trackCloseClick("coins");
        int walletAmount = PlayerWallet.getBalance(1);
        if (walletAmount >= cost) {
            PlayerWallet.spend(cost, 1);
            resumeAfterSave();
            ScoreManager.trackCoinsSpent("saveMeMultiClose", cost, LevelInfo.getCurrentLevel().getLevelIndex());
        } else {
            gameView.openShop("saveMeMultiClose");
        }
    }

    /**
     * Undoes the input block set in onShow(), marks every player as saved, revives them and
     * advances each animation once. It then adds one life and returns either to a ScreenWarning
     * that was showing before this screen, or to no screen.
     */
    public final void resumeAfterSave() {
        InputToGameMapper.setInputBlocked(false);
        Iterator<Player> it = ViewGameplay.playerQuery.getPlayers().iterator();

        while (it.hasNext()) {
            Player player = it.next();
            player.isSaved = true;
            player.revive();
            player.animation.update();
        }
        PlayerProfile.addLives(1);
        if (previousScreen instanceof ScreenWarning) {
            ViewGameplay.switchScreen(previousScreen);
        } else {
            ViewGameplay.switchScreen(null);
        }
    }

    public boolean closeRequested;

    @Override
    public void onAnimationComplete(int eventIndex) {
        // When "timer" finishes, the screen goes straight to the level-complete ad handling,
        // without the closeRequested step.
        if (eventIndex == PlatformService.getIdForString("timer")) {
            ViewGameplay.getInstance().handleLevelCompleteAds();
            return;
        }
        // The one-shot enter animation hands over to the bar animation picked in onShow(). That
        // bar's own event then switches to the looping idle.
        if (eventIndex == saveMe1Enter || eventIndex == coinSaveMe1Enter) {
            skeleton.setAnimation(barAnimation, 1);
        }

        // This chain is separate from the enter check above, so an enter completion can also fall
        // into it; enter names contain no "bar", so they do not match here.
        if (isBarEvent(eventIndex)) {
            skeleton.setAnimation(barIdleAnimation, -1);
        } else if (eventIndex == coinPressed || eventIndex == coinCoinPressed) {
            payCoinsToContinue();
            if (adMode) {
                skeleton.setAnimation(saveMe1Idle, -1);
            } else {
                skeleton.setAnimation(coinSaveMe1Idle, -1);
            }
        } else if (eventIndex == videoPressed) {
            watchAdToContinue();
            if (adMode) {
                skeleton.setAnimation(saveMe1Idle, -1);
            } else {
                skeleton.setAnimation(coinSaveMe1Idle, -1);
            }
        } else if (eventIndex == close || eventIndex == coinClose) {
            closeRequested = true;
        } else if (eventIndex == pendingEnterAnimation) {
            skeleton.setAnimation(pendingIdleAnimation, -1);
        }
    }

    @Override
    public void deallocate() {

    }

    public Screen previousScreen;

    /**
     * Order matters. The screen being replaced is captured before anything else, then input and
     * game sounds are stopped until resumeAfterSave().
     */
    @Override
    public void onShow() {
        showCount = false;
        previousScreen = ViewGameplay.currentScreen;
        InputToGameMapper.setInputBlocked(true);
        SoundManager.pauseGameSounds();
        // Demo builds and blocked ads always force coin mode, whatever setup() requested.
        if (Game.isDemoBuild || Game.adsBlocked) {
            adMode = false;
        }
        coinBone = skeleton.skeleton.findBone("coin");

        // Ad mode and coin mode differ in the enter animation, in the bar set chosen with 992 or
        // 993, and in the idle that follows the bar.
        if (adMode) {
            skeleton.setAnimation(saveMe1Enter, 1);
            barAnimation = barFrameFor(HUDManager.getGaugePercent(), 992);
            barIdleAnimation = saveMe1Idle;
        } else {
            skeleton.setAnimation(coinSaveMe1Enter, 1);
            barAnimation = barFrameFor(HUDManager.getGaugePercent(), 993);
            barIdleAnimation = coinSaveMe1Idle;
        }

        // Poses the skeleton and collision boxes once, so touches and drawing see correct
        // positions before the first update().
        skeleton.update();
        collision.update();

        analyticsType = "bar";
        trackImpression(analyticsType);
        // Builds the offer queue: abilities if any exist, then xpFull or xpHalf unless at max
        // level (otherwise score), then close. For example, score 300 plus xp 800 against 1000
        // needed gives xpFull, while score 100 gives 900 and therefore xpHalf; an exact 1000 also
        // gives xpHalf.
        optionIndex = 0;
        optionOrder = new ArrayList<Integer>();
        if (AbilityManager.getAbilities().size() > 0) {
            optionOrder.add(abilitiesOption);
        }
        if (!PlayerDataManager.isMaxLevel()) {
            int score = ScoreManager.getScore();
            int maxXp = PlayerDataManager.getXpForNextLevel();
            int xp = PlayerDataManager.getXp();
            if ((score + xp) > maxXp) {
                optionOrder.add(xpFullOption);
            } else {
                optionOrder.add(xpHalfOption);
            }
        } else {
            optionOrder.add(scoreOption);
        }

        optionOrder.add(closeOption);

        // The target is the first leaderboard score for the level; with no list, it is the current
        // score plus 20000, so 5000 gives 25000.
        ArrayList<LeaderBoardInfoScore> scores = ViewLeaderBoard.getLevelScores(LevelInfo.getCurrentLevel().getLevelIndex());
        if (scores != null) {
            targetScore = scores.get(0).score;
        } else {
            targetScore = ScoreManager.getScore() + 20000;
        }
        // For example, a gauge of 42.7 gives a whole part of 42, a random whole part from 42
        // upward and one random digit, such as "44.3". Parsing and clamping then keep the value
        // between 10.2 and 98.14.
        int wholeNumber = (int) HUDManager.getGaugePercent();
        percentText = PlatformService.randomIntRange(wholeNumber, wholeNumber + 5) + "." + PlatformService.randomIntRange(1, 9) + "";

        float digit = Float.parseFloat(percentText);
        if (digit > 98) {
            digit = 98.14f;
        } else if (digit < 10) {
            digit = 10.2f;
        }
        percentText = digit + "";
    }

    @Override
    public void onHide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void keyPressed(int actionPerformedId) {

    }

    @Override
    public void keyReleased(int eventId) {

    }

    @Override
    public void load() {
    }

    public void pointerMoved(int touchX, int touchY) {

    }

    /**
     * Paints the level map behind the overlay.
     */
    @Override
    public void render(PolygonSpriteBatch dialog) {
        PolygonMap.getInstance().paint(dialog);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch dialog) {
        // Dims the whole view with alpha 210, extending 150 px above and below the screen.
        Bitmap.drawPixelInts(dialog, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 210);
        SpineSkeleton.render(dialog, skeleton.skeleton);

        collision.paint(dialog, Point.ZERO);

        // The price is drawn at the coin bone only when cost is nonzero, and it is the same number
        // in both modes.
        if (cost != 0) {
            if (adMode) {
                GuiViewAssetCacher.font.drawStringCentered(dialog, cost + "", coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
            } else {
                if (cost == 0) {
                    GuiViewAssetCacher.font.drawStringCentered(dialog, " FREE ", coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
                } else {
                    GuiViewAssetCacher.font.drawStringCentered(dialog, cost + "", coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
                }
            }
        }
        collision.paint(dialog, Point.ZERO);

        // Shows the currency 1 balance near the top right, right-aligned by the text width plus
        // 1.5 coin-bitmap widths and 5 px.
        Game.whiteFont.drawString(dialog, "`" + PlayerWallet.getBalance(1), GameManager.screenWidth - Game.whiteFont.getStringWidth(PlayerWallet.getBalance(1) + "") - (HUDManager.coinBitmap.getWidth() * 1.5f) - 5, Game.whiteFont.getFontHeight() / 7f + HUDManager.coinBitmap.getHeight() / 2f + GameManager.screenOffsetY, 1f);

        int currentFrame;
        //abilities
        for (int i = 0; i < abilityButtons.size(); i++) {
            abilityButtons.get(i).render(dialog);
        }

        currentFrame = skeleton.currentAnimation;
        // Percent and target score appear only while the score offer is entering or idling.
        if (currentFrame == coinSaveMe5ScoreEnter || currentFrame == coinSaveMe5ScoreIdle ||
                currentFrame == saveMe5ScoreEnter || currentFrame == saveMe5ScoreIdle) {

            Game.whiteFont.drawStringAtBone(dialog, percentText + "", countBone, countBone.getScaleX());
            Game.whiteFont.drawStringAtBone(dialog, targetScore + "", scoreBone, scoreBone.getScaleX());
        }

        // Shows the whole gauge percent during the bar animations. It also stays during
        // coinCoinPressed when the press came from a bar state, through showCount.
        if (skeleton.currentAnimation == barAnimation || skeleton.currentAnimation == barIdleAnimation || showCount) {
            Game.whiteFont.drawStringAtBone(dialog, (int) HUDManager.getGaugePercent() + "", count1Bone, count1Bone.getScaleX());
        }

        currentFrame = skeleton.currentAnimation;
        // Shows the player level during the xp offers and the close animations.
        if (currentFrame == coinSaveMe3XpFullEnter || currentFrame == coinSaveMe4XpHalfEnter ||
                currentFrame == saveMe3XpFullEnter || currentFrame == saveMe4XpHalfEnter
                || currentFrame == coinSaveMe3XpFullIdle || currentFrame == saveMe3XpFullIdle ||
                currentFrame == coinSaveMe4XpHalfIdle || currentFrame == saveMe4XpHalfIdle ||
                currentFrame == coinClose || currentFrame == close) {
            Game.whiteFont.drawStringAtBone(dialog, PlayerDataManager.getLevel() + "", xpBone, xpBone.getScaleX());
        }

        // Shows the current animation's name at screen centre in debug mode.
        if (Debug.debugMode) {
            Bitmap.drawTextScaled(dialog, PlatformService.getStringByHash(skeleton.currentAnimation), GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f, 1);
        }
    }

    public boolean showCount;

    /**
     * Touches only start one-shot animations or change offers; paying, showing the ad and closing
     * happen in onAnimationComplete().
     */
    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        String boneName = collision.getCollidedBox(x, y);

        if (boneName.equals("freeAd")) {
            skeleton.setAnimation(videoPressed, 1);
        } else if (boneName.equals("cost")) {
            int currentFrame = skeleton.currentAnimation;
            // Remembers whether the coin press came from a bar state, so renderOverlay() keeps the
            // gauge count visible during the press animation.
            showCount = (currentFrame == barAnimation || currentFrame == barIdleAnimation);
            skeleton.setAnimation(coinCoinPressed, 1);
        } else if (boneName.equals("back")) {
            trackCloseClick("close");
            // Back presses walk optionOrder and fall back to close once it runs out. For example,
            // the order [1, 3, 5] gives the ability offer, then xpHalf, then close.
            if (optionOrder.size() > optionIndex) {
                currentAction = optionOrder.get(optionIndex);
            } else {
                currentAction = closeOption;
            }

            if (currentAction == abilitiesOption) {
                if (adMode) {
                    pendingEnterAnimation = saveMe2AbilityEnter;
                    pendingIdleAnimation = saveMe2AbilityIdle;
                } else {
                    pendingEnterAnimation = coinSaveMe2AbilityEnter;
                    pendingIdleAnimation = coinSaveMe2AbilityIdle;
                }
                analyticsType = "abilities";
                trackImpression(analyticsType);
            } else if (currentAction == xpFullOption) {
                if (adMode) {
                    pendingEnterAnimation = saveMe3XpFullEnter;
                    pendingIdleAnimation = saveMe3XpFullIdle;
                } else {
                    pendingEnterAnimation = coinSaveMe3XpFullEnter;
                    pendingIdleAnimation = coinSaveMe3XpFullIdle;
                }
                analyticsType = "xpFull";
                trackImpression(analyticsType);
            } else if (currentAction == xpHalfOption) {
                if (adMode) {
                    pendingEnterAnimation = saveMe4XpHalfEnter;
                    pendingIdleAnimation = saveMe4XpHalfIdle;
                } else {
                    pendingEnterAnimation = coinSaveMe4XpHalfEnter;
                    pendingIdleAnimation = coinSaveMe4XpHalfIdle;
                }
                analyticsType = "xpHalf";
                trackImpression(analyticsType);
            } else if (currentAction == scoreOption) {
                if (adMode) {
                    pendingEnterAnimation = saveMe5ScoreEnter;
                    pendingIdleAnimation = saveMe5ScoreIdle;
                } else {
                    pendingEnterAnimation = coinSaveMe5ScoreEnter;
                    pendingIdleAnimation = coinSaveMe5ScoreIdle;
                }
                analyticsType = "score";
                trackImpression(analyticsType);
            } else if (currentAction == closeOption) {
                if (adMode) {
                    skeleton.setAnimation(close, 1);
                } else {
                    skeleton.setAnimation(coinClose, 1);
                }
                return;
            }

            // Plays the chosen offer's enter animation; onAnimationComplete() then switches it to
            // pendingIdleAnimation.
            skeleton.setAnimation(pendingEnterAnimation, 1);
            optionIndex++;
        }
    }

    /**
     * The offer currently shown ("bar", "abilities", "xpFull", "xpHalf" or "score");
     * trackCloseClick() stamps it on each click event.
     */
    public String analyticsType;

    /**
     * Logs the offer with the level and the currency 1 balance, and shows an on-screen debug line
     * for 8000. Any exception is caught and printed, so analytics never interrupts the screen.
     */
    public void trackImpression(String type) {
        try {
            DictionaryKeyValue parameters = new DictionaryKeyValue();
            parameters.put("level", LevelInfo.getCurrentLevel().getLevelIndex() + "");
            parameters.put("currency", PlayerWallet.getBalance(1) + "");
            parameters.put("type", type);
            AnalyticsManager.logEvent("saveMeMultiClose_impression", parameters, false);
            DebugScreenDisplay.addMessage("saveMeMultiClose_impression|" + type + "|" + LevelInfo.getCurrentLevel().getLevelIndex() + "|" + PlayerWallet.getBalance(0), 8000);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Works like trackImpression() but also records the action ("ad", "coins" or "close") under
     * the current analyticsType.
     */
    public void trackCloseClick(String action) {
        try {
            DictionaryKeyValue parameters = new DictionaryKeyValue();
            parameters.put("level", LevelInfo.getCurrentLevel().getLevelIndex() + "");
            parameters.put("currency", PlayerWallet.getBalance(1) + "");
            parameters.put("type", analyticsType);
            parameters.put("action", action);
            AnalyticsManager.logEvent("saveMeMultiClose_click", parameters, false);
            DebugScreenDisplay.addMessage("saveMeMultiClose_click|" + analyticsType + "|" + action + "|" + LevelInfo.getCurrentLevel().getLevelIndex() + "|" + PlayerWallet.getBalance(0), 8000);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onCommand(int response, int responseCode, String[] responseData) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onAdClosed() {
    }

    /**
     * Any pack id revives the players.
     */
    @Override
    public void onItemPurchased(String packId) {
        resumeAfterSave();
    }

    /**
     * Calls Game.removeAds() before reviving the players.
     */
    @Override
    public void onAdRewarded() {
        Game.removeAds();
        resumeAfterSave();
    }

    /**
     * The disposed flag stops re-entry while super.dispose() runs. Resources are freed and their
     * references nulled, and the flag is reset at the end.
     */
    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;
        if (collision != null) {
            collision.dispose();
        }
        collision = null;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        coinBone = null;
        super.dispose();
        disposed = false;
    }

    public boolean disposed = false;

    @Override
    public void resume() {

    }
}
