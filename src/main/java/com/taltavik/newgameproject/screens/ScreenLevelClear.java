/*
 * Runs the results screen shown after a mission is cleared. onEnter records the win, saves
 * progress, credits coins, adds star, coin and health scores into a total, checks it against the
 * leaderboard and sets up the counters. update then runs a chain: countTimer starts one counter,
 * and when that counter finishes a score animation plays. The completion of score1/score2, or the
 * animation event with id 9, reactivates countTimer for the next counter. After score4 the total
 * is shown and pendingSave lets the XP counter run, levelling up as often as needed. Taps go to
 * the ability chest, the skeleton's collision boxes or the rating dialog.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityChest;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.LeaderBoardInfoScore;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewLeaderBoard;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdEventListener so that the rewarded ad started from the double-coins button reports
 * back through onAdRewarded and onAdFailed.
 */
public class ScreenLevelClear extends Screen implements AdEventListener {
    public GUIObject debugButton;
    public Rect screenRect;
    public ButtonSelector buttonSelector;
    /**
     * Set while disposeResources runs, so a nested call returns at once instead of freeing the
     * same objects twice.
     */
    public boolean disposing = false;
    public GUIObject closeButton;
    /**
     * Animation ids are looked up by name once per instance and then matched against the ids
     * passed to onAnimationComplete.
     */
    public int doubleCoinsClickId = PlatformService.getAnimationId("doubleCoinsClick");
    public int nextClickId = PlatformService.getAnimationId("nextClick");
    public int highestScoreId = PlatformService.getAnimationId("highestScore");
    public int levelClearIdleId = PlatformService.getAnimationId("levelClearIdle");
    /**
     * killCounter is built from the star count in onEnter and drawn on the enemiesKilled bone.
     * coinCounter counts the coin reward, healthCounter the remaining health, and scoreCounter the
     * XP.
     */
    public IncrementingValue killCounter;
    public IncrementingValue coinCounter;
    public IncrementingValue healthCounter;
    public IncrementingValue scoreCounter;
    public SpineSkeleton skeleton;
    public GameFont font;
    /**
     * The four animations that play one after another as each counter finishes. They are assigned
     * in the static block below, which a static final field needs.
     */
    public static final int score1Id;
    public static final int score2Id;
    public static final int score3Id;
    public static final int score4Id;
    public Bone killsBone;
    public Bone killsScoreBone;
    public Bone coinsBone;
    public Bone coinsScoreBone;
    public Bone healthBone;
    public Bone healthScoreBone;
    public Bone totalScoreBone;
    public Bone barBone;
    public Bone dailyBestBone;
    public Slot highestScoreSlot;
    public Attachment highestScoreValue;
    /**
     * Top leaderboard score for this level, or 0 when none is known. While it is 0, update
     * detaches the highestScore attachment and render skips the dailyBest text. The animation
     * event with id 21 replaces it with newHighScore.
     */
    public int previousHighScore = 0;
    /**
     * Formatted once in onEnter so render does not format numbers every frame.
     */
    public String killScoreText, coinScoreText, healthScoreText, totalScoreText;
    public Timer countTimer;
    /**
     * counting is true only while one of the three counters is advancing. Each *Counted flag marks
     * a counter as finished, and the next counter in the chain starts only after the one before is
     * flagged.
     */
    public boolean counting;
    public boolean killsCounted;
    public boolean coinsCounted;
    public boolean healthCounted;
    /**
     * Turned on when score4 completes. Together with canContinue it decides whether the next/exit
     * and double-coins attachments are shown and whether resume_box taps are accepted.
     */
    public boolean totalRevealed;
    public Bitmap barImage, fillImage, xpImage, barBaseImage;
    /**
     * fillTarget is the XP fraction of the current level multiplied by barScale. fillDisplay is
     * the value drawBar uses, and updateBar moves it toward fillTarget.
     */
    public float fillTarget, fillDisplay;

    static {
        PlatformService.getAnimationId("MissionClear1");
        score1Id = PlatformService.getAnimationId("score1");
        score2Id = PlatformService.getAnimationId("score2");
        score3Id = PlatformService.getAnimationId("score3");
        score4Id = PlatformService.getAnimationId("score4");
    }

    public AbilityChest abilityChest;
    /**
     * Set by onAdRewarded. From then on update moves the doubleCoins bone to (1000, 1000) and puts
     * the nextLevel bone at x = 20.
     */
    public boolean doubleCoinsDone;
    /**
     * When the animation with this id completes, doubleCoinsEnabled is set, and from then on taps
     * on doubleCoins_box are accepted.
     */
    public int doubleCoinsEnableId = PlatformService.getAnimationId("highestScore");

    public boolean doubleCoinsEnabled;
    /**
     * Sum of the star, coin and health scores. Kept as a field because the debug button replays
     * the XP count with it.
     */
    public int totalScore;

    public ScreenLevelClear(int id, GameView a_gameView) {
        super(id, a_gameView, "ScreenLevelClear");

        // Level-clear assets are cached first because load builds both skeletons from
        // BitmapCacher.
        BitmapCacher.loadLevelClearAssets();

        load();
        SoundManager.loadLevelClearSounds();

        // Must come after load(), since createCloseButton reads closeButtonPoint, which load
        // assigns.
        closeButton = createCloseButton();
        abilityChest = new AbilityChest(this);

        // A 720 x 1280 design-space rectangle. It is only drawn in debug mode, and update squeezes
        // it vertically by the screen offset.
        screenRect = new Rect(0, 0, 720, 1280);
        // Shown and tappable only in debug mode. pointerReleased uses it to grant 100000 XP and
        // replay the XP count.
        debugButton = GUIObject.createText(0, "ADD 100K XP", (int) (GameManager.screenWidth / 2f), (int) (GameManager.screenHeight / 2f), 200, 100);
    }

    public SkeletonResources skeletonResources;

    /**
     * Marks the current level completed, makes the next level current and switches to view 500
     * through the view stack. proceedToNextLevel calls it only when a next, non-premium level
     * exists.
     */
    public static void completeLevelAndExit() {
        LevelInfo.getCurrentLevel().setCompleted(true);
        LevelInfo.setCurrentLevel(LevelInfo.getNextLevel().getLevelIndex());

        Game.switchViewWithStack(500);
    }

    @Override
    public void onEnter() {
        Game.enableTabs();
        // Players in challenge mode or at max level can continue at once. Otherwise update sets
        // this when XP counting ends without a new player level.
        canContinue = ScreenLoading.isChallengeMode() || PlayerDataManager.isMaxLevel();
        DynamicDifficulty.recordWin();
        if (Game.defaultLevelCap != -999) {
            AssetsBundleManager.refreshChecksum(LevelInfo.getBundleName(LevelInfo.getCurrentLevel()));
        }

        // the boosters used in the mission leave the bag
        ViewGameplay.instance.saveBoosterCounts();
        GameData.save();

        // getProgressRatio scaled to a percentage. A bonus mission returns 1, so 100 is saved.
        float health = getProgressRatio() * 100;
        LevelInfo.saveLevelProgress(health);

        if (!Game.adsDisabled) {
            // A new "middle" ad is requested only when none is downloading or already loaded, so
            // re-entering the screen does not stack requests.
            if (!AdManager.isAdDownloading("middle") && !AdManager.isAdLoaded("middle")) {
                AdManager.requestAd("middle");
            }
        }
        // Logged before the stats reward below may replace the coin count.
        ScoreManager.logCoinEvent("levelClear", ScoreManager.getCoins(), LevelInfo.getCurrentLevel().getDisplayName());

        MusicManager.stopMusic();
        InputToGameMapper.setRemapping(true);

        LevelInfo.getCurrentLevel().setCompleted(true);
        // levelCount - 1 is the last index, so the final level never unlocks a level past the end.
        if (LevelInfo.getCurrentLevel().getLevelIndex() < ViewLevelSelect.levelCount - 1) {
            LevelInfo.unlockNextLevel();
        }
        skeleton.setAnimation(levelClearIdleId, true);

        // The stored star count for the level is turned into an animation name. A stored "2" plays
        // "2Star", and a missing key defaults to "0Star". When this animation completes, the
        // victory skeleton loops victoryStarIdle.
        starAnimId = PlatformService.getAnimationId(Integer.parseInt(Storage.getString("LevelStarInfo_LevelCurrent" + LevelInfo.getCurrentLevel().getLevelIndex(), "0")) + "Star");
        victorySkeleton.setAnimation(starAnimId, false);

        showRating = PlatformService.isRateDialogEnabled() && LevelInfo.getCurrentLevel().getLevelIndex() >= Game.rateMeLevel;

        int stars = getStarCount();
        // Each star is worth 1000 points, so 3 stars give 3000.
        int starsScore = stars * 1000;
        killCounter = new IncrementingValue(stars);

        JSONObject stats = LevelInfo.getCurrentLevel().statsJson;
        int lineBonus = ScoreManager.getCoins();
        if (stats != null) {
            try {
                // A positive "reward" in the level stats replaces the coins collected, and it is
                // doubled while the doubleCoins ability is active. A reward of "50" with the
                // ability gives 100 coins. A missing key throws JSONException, which is caught and
                // leaves the collected coins in place.
                int reward = Integer.parseInt(stats.getString("reward"));
                if (reward > 0) {
                    lineBonus = reward;
                    if (AbilityManager.isAbilityActive("doubleCoins")) {
                        lineBonus *= 2;
                    }
                    ScoreManager.setCoins(lineBonus);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Read after the possible setCoins above, so coinsScore, the wallet credit and coinCounter
        // all use the same coin count, e.g. 100 coins give 10000 points.
        int coinsScore = ScoreManager.getCoins() * 100;
        // This is the only coin credit made on entering. onAdRewarded adds a second one.
        PlayerWallet.addCurrency(ScoreManager.getCoins(), 1);
        coinCounter = new IncrementingValue(lineBonus);

        Entity playerInstance = ViewGameplay.playerQuery.getPlayer();
        float currentHp = playerInstance.health;
        float maxHp = playerInstance.maxHealth;
        float healthRem = (currentHp / maxHp);

        // If the max HP is not 10 and neither max-HP ability is active, health is scaled to a
        // 0..10 range: 45 of 90 HP gives 5. Otherwise the raw HP is used, so 7 of 10 HP counts as
        // 7.
        if (maxHp != 10 && !AbilityManager.isAbilityActive("increaseMaxHP") && !AbilityManager.isAbilityActive("increaseMaxHPAndDamage")) {
            healthRem *= 10;
        } else {
            healthRem = currentHp;
        }
        healthCounter = new IncrementingValue(healthRem);
        // The fractional part is dropped before scaling: 5.8 gives 5, and 5 gives 50000 points.
        int healthScore = ((int) healthRem) * 10000;
        // For example, 3 stars, 40 coins and 5 health give 3000 + 4000 + 50000 = 57000.
        totalScore = starsScore + coinsScore + healthScore;

        // Holds the player level before any XP is granted. update compares against it to decide
        // between showing the ability chest and allowing continue.
        coinsAtStart = PlayerDataManager.getPlayerLevel();
        // Counts from the current XP up to the current XP plus the total score. Its speed is based
        // on the XP needed for the next level, not on the total. With 1000 XP per level, speed is
        // 100 divided by the number of frames in 0.2 seconds.
        scoreCounter = new IncrementingValue(PlayerDataManager.getCurrentXp(), totalScore + PlayerDataManager.getCurrentXp());
        totalRevealed = false;

        killScoreText = Utility.formatNumber(starsScore);
        coinScoreText = Utility.formatNumber(coinsScore);
        healthScoreText = Utility.formatNumber(healthScore);
        totalScoreText = Utility.formatNumber(totalScore);
        // Half a second between the moment countTimer is activated and the start of the next
        // counter.
        countTimer = new Timer(0.5f);

        // A t of 1 puts the bar on the current XP fraction at once.
        updateBar(1f);

        ArrayList<LeaderBoardInfoScore> scoresList = ViewLeaderBoard.getLevelScores(LevelInfo.getCurrentLevel().getLevelIndex());
        if (scoresList != null) {
            // The first entry of the level's score list is taken as the score to beat. Beating it
            // flags a new high score. When there is no list, the total becomes newHighScore
            // without that flag.
            previousHighScore = scoresList.get(0).score;
            if (totalScore > previousHighScore) {
                ViewLeaderBoard.setHasNewHighScore(true);
                newHighScore = totalScore;
                PlayerDataManager.onNewHighScore();
            }
        } else {
            newHighScore = totalScore;
        }

        PlayerDataManager.setLevelScore(LevelInfo.getCurrentLevel().getLevelIndex(), totalScore);
        PlayerDataManager.saveLevelScores();
        logLevelClear();
        try {
            // The 0-based level index plus 1, the same mission number that render shows.
            PostNotificationRuntimePermissionManager.onLevelCleared(LevelInfo.getCurrentLevel().getLevelIndex() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, because draw uses the screen's font. It moves value toward target one step
     * per update call.
     */
    public class IncrementingValue {
        public float value;
        public float target;
        public float speed;
        public float start;

        /**
         * Used for XP. start keeps the starting value so getGained can report how much XP was
         * added during counting.
         */
        public IncrementingValue(float value, float target) {
            this.target = target;
            this.start = value;
            this.value = value;
            speed = PlayerDataManager.getXpForNextLevel() / 10f / Timer.secondsToFrames(0.2f);
        }

        /**
         * Used for the three result counters. It counts from 0, and start stays 0. A target of 0
         * gives speed 0, and the first update finishes at once because the difference is within
         * 0.1.
         */
        public IncrementingValue(float target) {
            this.target = target;
            this.value = 0;
            speed = target / Timer.secondsToFrames(0.5f);
        }

        /**
         * Leaves start untouched. update overwrites value and target right after calling this.
         */
        public void reset() {
            value = 0;
            target = 0;
        }

        public int getGained() {
            // Truncates toward zero, so a gain of 199.9 reports 199.
            return (int) (value - start);
        }

        public int getValue() {
            return (int) value;
        }

        public boolean isDone() {
            // Exact comparison works because update snaps value onto target when it finishes.
            return value == target;
        }

        public void draw(PolygonSpriteBatch g, Bone bone) {
            // Negative values are not drawn.
            if (value < 0) return;
            font.drawCenteredTinted(g, (int) value + "", bone.getWorldX(),
                    bone.getWorldY(), bone.getScaleX(), 255, 248, 215, 255);
        }

        /**
         * Returns true once value is within 0.1 of target or has passed it, snapping value to
         * target. After that every call keeps returning true, which is why the callers stop
         * calling it once they have seen true.
         */
        public boolean update() {
            value = Utility.increment(value, speed);
            if (Math.abs(value - target) <= 0.1f) {
                value = target;
                return true;
            }
            if (value > target) {
                value = target;
                return true;
            }
            return false;
        }
    }

    /**
     * Called from pointerPressed for ratings 1 to 4. The prompt count defaults to "1" when nothing
     * has been stored yet. Any failure is printed and not rethrown.
     */
    public final void logBadRating() {
        try {
            int ratePromptCount = Integer.parseInt(Storage.getString("rateMePromptCount", "1"));
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("UserRating", "" + rating);
            data.put("promptCount", ratePromptCount);
            data.put("currency", "" + PlayerWallet.getBalance(1));
            data.put("unlockedLevel", LevelInfo.getUnlockedLevelIndex() + 1);
            AnalyticsManager.logEvent("BadRating", data, false);
        } catch (Exception e) {
            Debug.print("Error while logging event");
        }
    }

    public final GUIObject createCloseButton() {
        // Frames 0 and 1 are the normal and pressed bitmaps. Pressing the button while the dialog
        // is shown advances the frame.
        return GUIObject.createAnimationUnscaled(1, (int) closeButtonPoint.x, (int) closeButtonPoint.y, new Bitmap[]{BitmapCacher.rateCloseButton, BitmapCacher.rateCloseButtonPressed});
    }

    public final void drawCenteredText(PolygonSpriteBatch g, String text, float x, float y, GameFont font, float scale, int r, int g1, int b) {
        // The text is shifted left by half its scaled width and up by half the scaled line height.
        // Text 40 wide at scale 0.5 moves left by 10.
        font.drawString(text, g, x - font.getStringWidth(text) * scale / 2, y - font.getLineHeight() * scale / 2, r, g1, b, 255, scale);
    }

    public CollisionSpine collisionSpine;
    public CollisionSpine victoryCollision;
    public SpineSkeleton victorySkeleton;

    /**
     * Set when score4 completes, and again after each level-up while XP remains. update counts XP
     * only while it is set and clears it when a batch of XP is saved.
     */
    public boolean pendingSave;

    /**
     * Logs analytics for the level the player has just completed.
     */
    public final void logLevelClear() {
        try {
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("lives", "NA");
            data.put("currency", "" + PlayerWallet.getBalance(1));
            data.put("level", "" + LevelInfo.getCurrentLevel().getDisplayName());
            data.put("unlockedLevel", LevelInfo.getUnlockedLevelIndex() + 1);
            data.put("attempt", ViewGameplay.levelPlayCount);
            AnalyticsManager.logEvent("Level_Clear", data, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics Level clear Event");
        }
    }

    public Point closeButtonPoint;
    public Point ratingPoint1;
    public Point ratingPoint2;
    /**
     * 0 means no star has been picked yet. In pointerPressed that falls to the default branch,
     * which only dismisses the dialog.
     */
    public int rating;
    public Point centerPoint;
    public int newHighScore;

    public Point ratingPoint3, ratingPoint4, ratingPoint5;
    public Timer idleTimer;

    /**
     * The width of the bar interior measured in fill-image widths. updateBar multiplies the XP
     * fraction by it.
     */
    public float barScale;
    public boolean canContinue;

    public boolean showRating;


    @Override
    public void onCommand(int command, int subCommand, String[] p) {
    }

    public final void dismissRating() {
        showRating = false;
    }

    public final void setRating(int rating) {
        // The select sound plays on every star tap, even when the same rating is picked again.
        this.rating = rating;
        Game.playSelectSound();
    }

    @Override
    public void load() {
        // The atlas is loaded before the four bitmaps from the same packed folder.
        Bitmap.loadAtlas("Images/GUI/TabbedView/packed/package");
        barImage = new Bitmap("Images/GUI/TabbedView/packed/bar.png");
        fillImage = new Bitmap("Images/GUI/TabbedView/packed/fill.png");
        barBaseImage = new Bitmap("Images/GUI/TabbedView/packed/barBase.png");
        xpImage = new Bitmap("Images/GUI/TabbedView/packed/xp.png");

        skeleton = new SpineSkeleton(this, BitmapCacher.levelClearSkeleton);
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        collisionSpine = new CollisionSpine(skeleton.skeleton);

        // The skeleton is updated before victoryBone's world position is read below to place the
        // victory skeleton.
        skeleton.update();
        skeleton.update();
        skeleton.update();

        skeleton.skeleton.findBone("currentLevel");

        killsBone = skeleton.skeleton.findBone("enemiesKilled");
        killsScoreBone = skeleton.skeleton.findBone("enemiesKilledScore");

        coinsBone = skeleton.skeleton.findBone("coinCollected");
        coinsScoreBone = skeleton.skeleton.findBone("coinCollectedScore");

        healthBone = skeleton.skeleton.findBone("healthRemaining");
        healthScoreBone = skeleton.skeleton.findBone("healthRemainingScore");

        totalScoreBone = skeleton.skeleton.findBone("totalScore");
        barBone = skeleton.skeleton.findBone("bar");
        dailyBestBone = skeleton.skeleton.findBone("dailyBest");
        bgBone = skeleton.skeleton.findBone("bg");
        highestScoreSlot = skeleton.skeleton.findSlot("highestScore");
        // Kept so update can put the attachment back after detaching it while previousHighScore is
        // 0.
        highestScoreValue = skeleton.skeleton.getAttachment("highestScore", "highestScore");

        Bone vicBone = skeleton.skeleton.findBone("victoryBone");
        victorySkeleton = new SpineSkeleton(this, BitmapCacher.victorySkeleton);
        victorySkeleton.skeleton.setPosition(vicBone.getWorldX(), vicBone.getWorldY());
        victoryCollision = new CollisionSpine(victorySkeleton.skeleton);
        levelNumberBone = victorySkeleton.skeleton.findBone("levelNumber");

        SoundManager.loadSounds();
        try {
            font = Game.whiteFont;
        } catch (Exception e) {
            e.printStackTrace();
        }
        centerPoint = new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        // The five star positions are 74 px apart on y = 690. isInsideButton treats each point as
        // the left edge and vertical centre of a star.
        ratingPoint1 = new Point(171f, 690f);
        ratingPoint2 = new Point(245f, 690f);
        ratingPoint3 = new Point(319f, 690f);
        ratingPoint4 = new Point(393f, 690f);
        ratingPoint5 = new Point(467f, 690f);
        idleTimer = new Timer(2f);
        idleTimer.deactivate();
        // Must be set before createCloseButton runs, which the constructor ensures by calling load
        // first.
        closeButtonPoint = new Point(358f, 816f);
        buttonSelector = new ButtonSelector();
    }

    @Override
    public void update() {
        if (bgBone != null) {
            // Stretches the background to the visible height. An offset of 40 gives (1280 - 80) /
            // 1280 = 0.9375.
            bgBone.setScaleY((1280f - GameManager.screenOffsetY * 2f) / 1280f);
        }
        screenRect.setScaleY((1280f - GameManager.screenOffsetY * 2f) / 1280f);
        if (previousHighScore <= 0) {
            highestScoreSlot.setAttachment(null);
        }else{
            highestScoreSlot.setAttachment(highestScoreValue);
        }

        // Applied every frame, so the double-coins button stays off screen once the reward has
        // been given.
        if (doubleCoinsDone) {
            skeleton.skeleton.findBone("doubleCoins").setPosition(1000f,1000f);
            Bone nextLevel = skeleton.skeleton.findBone("nextLevel");
            nextLevel.setPosition(20f,nextLevel.getY());
        }

        if (buttonSelector != null) buttonSelector.update();

        // When the timer fires, counting is switched on and the timer is deactivated, so each
        // activation starts exactly one counter. The looping sound 367 plays while counting.
        if (countTimer.update()) {
            counting = true;
            countTimer.deactivate();
            SoundManager.playSound(367, true);
        }

        if (counting) {
            // Only one counter advances at a time, in the order kills, coins, health. When one
            // finishes, counting stops and its score animation plays. The completion of
            // score1/score2 reactivates countTimer, and score3 chains straight into score4.
            if (!killsCounted) {
                if (killCounter.update()) {
                    killsCounted = true;
                    counting = false;
                    skeleton.setAnimation(score1Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);

                }
            } else if (!coinsCounted) {
                if (coinCounter.update()) {
                    coinsCounted = true;
                    counting = false;
                    skeleton.setAnimation(score2Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            } else if (!healthCounted) {
                if (healthCounter.update()) {
                    healthCounted = true;
                    counting = false;
                    skeleton.setAnimation(score3Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            }
        }

        // XP counting stops either when the counter reaches its target or when it reaches the XP
        // needed for the current level. The gained XP is then saved. With 800 of 1000 XP and a
        // total of 500, counting stops at 1000 after gaining 200, the player levels up, and a new
        // counter runs from 0 toward the remaining 300.
        if (pendingSave && !ScreenLoading.isChallengeMode()) {
            if (scoreCounter.update() || scoreCounter.getValue() >= PlayerDataManager.getXpForNextLevel()) {
                PlayerDataManager.addXp(LevelInfo.getCurrentLevel().getLevelIndex(), scoreCounter.getGained());
                pendingSave = false;
                // keep counting the remaining xp after each level up
                if (PlayerDataManager.isLevelUpReady() && scoreCounter.target - scoreCounter.value > 0) {
                    PlayerDataManager.levelUp();
                    pendingSave = true;
                    scoreCounter = new IncrementingValue(0, scoreCounter.target - scoreCounter.value);
                } else {
                    // If the player gained a level and is not at max level, the ability chest is
                    // shown. Otherwise the player may continue at once.
                    if (PlayerDataManager.getPlayerLevel() != coinsAtStart && !PlayerDataManager.isMaxLevel()) {
                        abilityChest.show();
                    } else {
                        canContinue = true;
                    }

                    // The counter is parked on the saved XP so the bar stays where it is.
                    // pendingSave stays false, so counting stops.
                    scoreCounter.reset();
                    scoreCounter.value = PlayerDataManager.getCurrentXp();
                    scoreCounter.target = PlayerDataManager.getCurrentXp();
                    PlayerDataManager.saveXp();
                }
            }
        }


        // The next/exit and double-coins attachments appear only after the total is revealed and
        // continuing is allowed. Challenge mode shows the exit attachment in place of next level.
        if (canContinue && totalRevealed) {
            if (ScreenLoading.isChallengeMode()) {
                skeleton.skeleton.setAttachment("nextLevel", "exit");
            } else {
                skeleton.skeleton.setAttachment("nextLevel", "nextLevel");
            }
            skeleton.skeleton.setAttachment("doubleCoins", "doubleCoins");
        } else {
            skeleton.skeleton.setAttachment("nextLevel", null);
            skeleton.skeleton.setAttachment("doubleCoins", null);

        }
        abilityChest.update();
        ScoreManager.update();

        skeleton.update();
        collisionSpine.update();

        // Runs every frame so the bar follows scoreCounter while XP is counted.
        updateBar(1);
        victorySkeleton.update();
        victoryCollision.update();


    }

    public Bone levelNumberBone;

    public Bone bgBone;

    @Override
    public void render(PolygonSpriteBatch g) {
        // The black fill covers from -150 to screenHeight + 150, so it reaches past both screen
        // edges.
        Bitmap.drawPixelInts(g, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 255);

        SpineSkeleton.draw(g, skeleton.skeleton);

        SpineSkeleton.draw(g, victorySkeleton.skeleton);

        if (previousHighScore > 0) {
            Game.whiteFont.drawCenteredTinted(g, previousHighScore + "", dailyBestBone.getWorldX(), dailyBestBone.getWorldY(), dailyBestBone.getScaleX(), 255, 245, 132,255);
        }


        // The counters are drawn from the start and show their running values. Each score text
        // appears only once its counter is done and flagged as counted.
        killCounter.draw(g, killsBone);
        coinCounter.draw(g, coinsBone);
        healthCounter.draw(g, healthBone);


        if (killCounter.isDone() && killsCounted) {
            Game.whiteFont.drawCenteredTinted(g, killScoreText + "", killsScoreBone.getWorldX(), killsScoreBone.getWorldY(), killsScoreBone.getScaleX() * 0.9f, 242, 224, 78,255);
        }
        if (coinCounter.isDone() && coinsCounted) {
            Game.whiteFont.drawCenteredTinted(g, coinScoreText + "", coinsScoreBone.getWorldX(), coinsScoreBone.getWorldY(), coinsScoreBone.getScaleX() * 0.9f, 242, 224, 78,255);
        }
        if (healthCounter.isDone() && healthCounted) {
            Game.whiteFont.drawCenteredTinted(g, healthScoreText + "", healthScoreBone.getWorldX(), healthScoreBone.getWorldY(), healthScoreBone.getScaleX() * 0.9f, 242, 224, 78,255);
        }
        if (totalRevealed) {
            Game.whiteFont.drawCentered(g, totalScoreText + "", totalScoreBone.getWorldX(), totalScoreBone.getWorldY(), totalScoreBone.getScaleX() * 0.9f);
        }



        Game.whiteFont.drawOnBone(g, "Mission " + (LevelInfo.getCurrentLevel().getLevelIndex() + 1) + " Completed", levelNumberBone);


        // The XP bar and ability chest apply only outside challenge mode and below max level.
        // Otherwise the chest background attachment is removed.
        if (!ScreenLoading.isChallengeMode() && !PlayerDataManager.isMaxLevel()) {
            drawBar(g);
            abilityChest.render(g);
        } else {
            skeleton.skeleton.setAttachment("chestBg", null);
        }


        if (showRating) {
            // The dimming rectangle reaches 20% past every screen edge so the whole view is
            // covered behind the dialog.
            Bitmap.drawPixelRect(g, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
            drawRatingDialog(g);
        }


        // screenRect and the debug button are drawn only in debug mode, matching the check in
        // pointerReleased.
        if (Debug.debugMode) {
            screenRect.render(g);
            debugButton.render(g);

        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        PolygonMap.getInstance().paintOverlay(g);
    }

    @Override
    public void onAdRewarded() {
        // The coins were already credited once in onEnter; this credits the same amount again.
        // ScoreManager is doubled afterwards, so the logged amount is the doubled total: 40 coins
        // give 40 more here and a log of 80.
        PlatformService.showDialog(1, "Congratulations", LocalizationManager.getLocalizedText("You earned") + " " + ScoreManager.getCoins() + " " + LocalizationManager.getLocalizedText("extra Coins") + ".");
        PlayerWallet.addCurrency(ScoreManager.getCoins(), 1);
        ScoreManager.setCoins(ScoreManager.getCoins() * 2);
        ScoreManager.logCoinEvent("levelClearDoubleCoins", ScoreManager.getCoins(), LevelInfo.getCurrentLevel().getDisplayName());
        // update reads this flag to hide the double-coins button.
        doubleCoinsDone = true;
    }

    /**
     * Draws the layers in order: base, frame, fill, XP icon, then the player level. The fill is
     * drawn with fillDisplay, so it grows with the XP fraction. The icon and level number are
     * centred on the bar's left end.
     */
    public final void drawBar(PolygonSpriteBatch g) {
        Bitmap.drawBitmap(g, barBaseImage, barBone.getWorldX() - barImage.getWidth() / 2f, barBone.getWorldY() - barImage.getHeight() / 2f);
        Bitmap.drawBitmap(g, barImage, barBone.getWorldX() - barImage.getWidth() / 2f, barBone.getWorldY() - barImage.getHeight() / 2f);
        Bitmap.drawBitmapRotated(g, fillImage, barBone.getWorldX() - barImage.getWidth() / 2f * 0.97f, barBone.getWorldY() - fillImage.getHeight() / 2f, 0, fillImage.getHeight() / 2f, 0, fillDisplay, 1f);
        Bitmap.drawBitmap(g, xpImage, barBone.getWorldX() - barImage.getWidth() / 2f - xpImage.getWidth() / 2f, barBone.getWorldY() - xpImage.getHeight() / 2f);
        drawCenteredText(g, PlayerDataManager.getPlayerLevel() + "", barBone.getWorldX() - barImage.getWidth() / 2f, barBone.getWorldY(), Game.whiteFont, barBone.getScaleX() * 0.9f, 255, 255, 0);
    }

    /**
     * Star n is drawn filled when the rating is at least n, so a rating of 3 fills the first three
     * stars.
     */
    public final void drawRatingDialog(PolygonSpriteBatch g) {
        Bitmap.drawBitmap(g, BitmapCacher.rateDialogBg, centerPoint.x - BitmapCacher.rateDialogBg.getWidth() / 2, centerPoint.y - BitmapCacher.rateDialogBg.getHeight() / 2);
        Game.font2.drawText(g, "LOVING IT?", centerPoint.x - Game.font2.getStringWidth("LOVING IT?") * 1.1f / 2f, centerPoint.y - BitmapCacher.rateDialogBg.getHeight() * 0.15f - Game.font2.getLineHeight() * 1.1f / 2f, 1.1f);
        Game.font2.drawText(g, "RATE YOUR EXPERIENCE", centerPoint.x - Game.font2.getStringWidth("RATE YOUR EXPERIENCE") * 1.1f / 2f, centerPoint.y + BitmapCacher.rateDialogBg.getHeight() * 0 - Game.font2.getLineHeight() * 1.1f / 2f, 1.1f);
        if (rating > 0) {
            Bitmap.drawBitmap(g, BitmapCacher.rateStarFilled, ratingPoint1.x, ratingPoint1.y);
        } else {
            Bitmap.drawBitmap(g, BitmapCacher.rateStarEmpty, ratingPoint1.x, ratingPoint1.y);
        }
        if (rating > 1) {
            Bitmap.drawBitmap(g, BitmapCacher.rateStarFilled, ratingPoint2.x, ratingPoint2.y);
        } else {
            Bitmap.drawBitmap(g, BitmapCacher.rateStarEmpty, ratingPoint2.x, ratingPoint2.y);
        }
        if (rating > 2) {
            Bitmap.drawBitmap(g, BitmapCacher.rateStarFilled, ratingPoint3.x, ratingPoint3.y);
        } else {
            Bitmap.drawBitmap(g, BitmapCacher.rateStarEmpty, ratingPoint3.x, ratingPoint3.y);
        }
        if (rating > 3) {
            Bitmap.drawBitmap(g, BitmapCacher.rateStarFilled, ratingPoint4.x, ratingPoint4.y);
        } else {
            Bitmap.drawBitmap(g, BitmapCacher.rateStarEmpty, ratingPoint4.x, ratingPoint4.y);
        }
        if (rating > 4) {
            Bitmap.drawBitmap(g, BitmapCacher.rateStarFilled, ratingPoint5.x, ratingPoint4.y);
        } else {
            Bitmap.drawBitmap(g, BitmapCacher.rateStarEmpty, ratingPoint5.x, ratingPoint5.y);
        }

        closeButton.render(g);

    }

    @Override
    public void disposeResources() {
        // Every field is null-checked and then cleared, so a second call only reaches
        // super.disposeResources. disposing is reset at the end so a later dispose can run again.
        if (disposing) return;
        disposing = true;
        if (skeletonResources != null) skeletonResources.dispose();
        skeletonResources = null;

        if (centerPoint != null) centerPoint.deallocate();
        centerPoint = null;

        if (ratingPoint1 != null) ratingPoint1.deallocate();
        ratingPoint1 = null;

        if (ratingPoint2 != null) ratingPoint2.deallocate();
        ratingPoint2 = null;

        if (ratingPoint3 != null) ratingPoint3.deallocate();
        ratingPoint3 = null;

        if (ratingPoint4 != null) ratingPoint4.deallocate();
        ratingPoint4 = null;

        if (ratingPoint5 != null) ratingPoint5.deallocate();
        ratingPoint5 = null;

        if (idleTimer != null) idleTimer.deallocate();
        idleTimer = null;

        if (closeButtonPoint != null) closeButtonPoint.deallocate();
        closeButtonPoint = null;


        super.disposeResources();
        disposing = false;
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onExit() {

    }

    public final boolean isInsideButton(int x, int y, Point point, Bitmap image) {
        // The point is the left edge and vertical centre of the image, and the edges are excluded.
        // Point (171, 690) with a 60 x 60 image accepts x in (171, 231) and y in (660, 720).
        return x > point.x && x < point.x + image.getWidth() && y > point.y - image.getHeight() / 2 && y < point.y + image.getHeight() / 2;
    }

    public int starAnimId;

    public int coinsAtStart;

    /**
     * A next level that is not premium is started through completeLevelAndExit, with the score
     * reset and levelChanged set. In every other case the current level is cleared and view 500 is
     * shown. Bullets are disposed in both branches.
     */
    public void proceedToNextLevel() {
        if (LevelInfo.getCurrentLevel().getLevelIndex() < ViewLevelSelect.levelCount - 1 && !LevelInfo.getCurrentLevel().premium) {
            showRating = false;
            completeLevelAndExit();
            ScoreManager.reset();
            GameManager.levelChanged = true;
        } else {
            LevelInfo.clearCurrentLevel();
            Game.switchViewWithStack(500);
        }
        CustomBulletManager.getInstance().dispose();
    }

    public final void updateBar(float t) {
        // For example, a bar 500 wide and a fill 100 wide give int(480) / 100 = 4.8. With 500 of
        // 1000 XP, the clamped fraction 0.5 makes fillTarget 2.4.
        barScale = (int) (barImage.getWidth() * 0.96F) / (fillImage.getWidth() * 1F);
        fillTarget = Utility.clamp(0, 1, scoreCounter.value / PlayerDataManager.getXpForNextLevel() * 1f) * barScale;
        fillDisplay = Utility.lerp(fillDisplay, fillTarget, t);
    }

    @Override
    public void onMessage(String msg) {
    }

    @Override
    public void onAnimationComplete(int animId) {
        // Drives the score sequence and the button actions. Tapping next or double coins only
        // plays a click animation, and the actual action runs here once that animation completes.
        if (animId == score1Id) {
            countTimer.activate();
        } else if (animId == score2Id) {
            countTimer.activate();
        } else if (animId == score3Id) {
            skeleton.setAnimation(score4Id, false);
        } else if (animId == score4Id) {
            // XP counting starts here. A new high score plays the highestScore animation, which
            // also matches doubleCoinsEnableId. Otherwise the idle animation loops.
            pendingSave = true;
            if (newHighScore > 0) {
                totalRevealed = true;
                skeleton.setAnimation(highestScoreId, false);
            } else {
                totalRevealed = true;
                skeleton.setAnimation(levelClearIdleId, true);
            }

        } else if (animId == nextClickId) {
            // Challenge mode leaves for view 505. Otherwise proceedToNextLevel decides between the
            // next level and view 500.
            if (ScreenLoading.isChallengeMode()) {
                Game.switchViewWithStack(505);
            } else {
                proceedToNextLevel();
            }

        } else if (animId == doubleCoinsClickId) {
            skeleton.setAnimation(levelClearIdleId, true);
            // The idle loop resumes before the rewarded ad is shown. This screen is passed as the
            // listener, so a successful ad ends in onAdRewarded.
            Game.showRewardedAd("levelClearDoubleCoins", this, "levelClearDoubleCoins");
        } else if (animId == starAnimId) {
            victorySkeleton.setAnimation(PlatformService.getAnimationId("victoryStarIdle"), true);
        } else if (animId == doubleCoinsEnableId) {
            doubleCoinsEnabled = true;
        }
    }

    /**
     * Returns 0 with no current level and 1 for a bonus mission. Otherwise ScoreManager's stars
     * are truncated to an int.
     */
    public int getStarCount() {
        Level level = LevelInfo.getCurrentLevel();
        if (level == null) return 0;
        if (level.isBonusMission) return 1;
        return (int) ScoreManager.getStars();
    }

    /**
     * Fraction of stars earned, with 1 for bonus missions. onEnter multiplies it by 100 for
     * saveLevelProgress.
     */
    public float getProgressRatio() {
        Level level = LevelInfo.getCurrentLevel();
        if (level == null) return 0;
        if (level.isBonusMission) return 1f;
        return ScoreManager.getStars() / ScoreManager.getMaxStars();
    }

    @Override
    public void onAnimationLoop(int puNum, int sessionID) {
    }

    @Override
    public void onAdFailed() {
    }

    @Override
    public void onAnimationEvent(int eventId, float elapsedTime, String eventType) {
        super.onAnimationEvent(eventId, elapsedTime, eventType);
        // The event with id 9 starts the first counter. The event with id 21 swaps the displayed
        // best score for the new one.
        if (eventId == 9) {
            countTimer.activate();
        } else if (eventId == 21) {
            if (newHighScore > 0) {
                previousHighScore = newHighScore;
            }
        }
    }


    @Override
    public void onShow() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void release() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // Pressing the close button while the dialog is shown logs the rating, marks the app as
        // rated and closes the dialog. Ratings 1 to 4 also log a bad rating and show a thank-you
        // message, a rating of 5 opens the store page, and 0 only dismisses the dialog. The prompt
        // count is then increased by one.
        if (showRating) {
            if (closeButton.containsPoint(x, y)) {
                int ratePromptCount = Integer.parseInt(Storage.getString("rateMePromptCount", "1"));
                try {
                    DictionaryKeyValue data = new DictionaryKeyValue();
                    data.put("UserRating", "" + rating);
                    data.put("promptCount", ratePromptCount);
                    data.put("currency", "" + PlayerWallet.getBalance(1));
                    // The level name is added only when the current view has id 500.
                    if (GameManager.currentView != null && GameManager.currentView.viewId == 500) {
                        data.put("level", "" + LevelInfo.getCurrentLevel().getDisplayName());
                    }
                    data.put("unlockedLevel", LevelInfo.getUnlockedLevelIndex() + 1);
                    AnalyticsManager.logEvent("RateApp", data, false);
                } catch (Exception e) {
                    Debug.print("Error while logging event");
                }
                Storage.save("rateApp", "rated");
                showRating = false;
                switch (rating) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        logBadRating();
                        PlatformService.showMessage("Strike Force 2", "Thank you for rating.");
                        break;
                    case 5:
                        GameGDX.instance.application.openStorePage();
                        dismissRating();
                        break;
                    default:
                        dismissRating();
                        break;
                }
                Storage.save("rateMePromptCount", "" + (ratePromptCount + 1));
            }
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {

        // The ability chest gets the first chance to handle the tap. If it consumes the tap, the
        // buttons below are not checked.
        if (!showRating) {
            if (abilityChest.handleClick(x, y)) {
                return;
            }

            String collisionResult = collisionSpine.getCollidedBox(x, y);
            // resume_box is accepted only after the total is revealed and continuing is allowed.
            // The play count is reset to 1, and navigation happens when nextClick completes.
            if (collisionResult.equals("resume_box") && totalRevealed && canContinue) {
                ViewGameplay.levelPlayCount = 1;
                skeleton.playAnimation(nextClickId, 1);

            } else if(collisionResult.equals("doubleCoins_box") && doubleCoinsEnabled){
                skeleton.playAnimation(doubleCoinsClickId, 1);
            }

            // Debug only: hides the buttons, replays the XP count with the same total from the
            // current XP and adds 100000 XP directly. update then adds the counted XP on top when
            // the count finishes.
            if (debugButton.containsPoint(x, y) && Debug.debugMode) {
                canContinue = false;
                totalRevealed = false;
                pendingSave = true;
                coinsAtStart = PlayerDataManager.getPlayerLevel();
                scoreCounter = new IncrementingValue(PlayerDataManager.getCurrentXp(), totalScore + PlayerDataManager.getCurrentXp());
                PlayerDataManager.addXp(0, 100000);
            }

        }
        if (showRating) {
            // Star taps are hit-tested with the size of the filled star image. When the tap hits
            // no star, the close button tap plays a sound and shows its next frame.
            if (isInsideButton(x, y, ratingPoint1, BitmapCacher.rateStarFilled)) {
                setRating(1);
            } else if (isInsideButton(x, y, ratingPoint2, BitmapCacher.rateStarFilled)) {
                setRating(2);
            } else if (isInsideButton(x, y, ratingPoint3, BitmapCacher.rateStarFilled)) {
                setRating(3);
            } else if (isInsideButton(x, y, ratingPoint4, BitmapCacher.rateStarFilled)) {
                setRating(4);
            } else if (isInsideButton(x, y, ratingPoint5, BitmapCacher.rateStarFilled)) {
                setRating(5);
            } else if (closeButton.containsPoint(x, y)) {
                Game.playSelectSound();
                closeButton.nextFrame();
            }
        }
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
    }

    public static void initStatic() {
    }

    public static void deallocateStatic() {
    }

    public static void resetStatic() {
    }

}
