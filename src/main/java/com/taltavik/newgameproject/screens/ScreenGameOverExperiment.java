/*
 * Shows the level-failed results screen and steps it through a timed score tally driven by Spine
 * animation callbacks. The constructor calls load, which builds the main and defeat-star
 * skeletons, caches bones and creates the rewarded-ad listener. onEnter reports the failure to
 * several managers, sends an analytics event and resets the counters, flags and delay timer;
 * update relies on that state, so onEnter must run before the first update. The tally works like
 * this: an animation event of type 9 starts delayTimer. When the timer fires, one counter advances
 * each frame. Its completion plays a score animation, and that animation's completion restarts the
 * timer for the next counter, until score4 enables the buttons. A pointer release on a button box
 * plays a click animation, and onAnimationComplete then retries, quits or shows a rewarded ad.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.LeaderBoardInfoScore;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewLeaderBoard;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

/**
 * The screen's own ad callbacks are empty; the double-coins reward is handled by the anonymous
 * doubleCoinsListener built in load.
 */
public class ScreenGameOverExperiment extends Screen implements AdEventListener {
    /**
     * The buttons need either this flag or gameOverDone to be true. onEnter always sets
     * gameOverDone, so after entry this flag is not needed to enable them.
     */
    public boolean resumeAllowed;
    /**
     * These ids are computed once from animation names. score1 to score3 play as each counter
     * finishes, and score4 is chained after score3 to end the tally.
     */
    public static final int score1Id = PlatformService.stringToId("score1");

    public static final int score2Id = PlatformService.stringToId("score2");

    public static final int score3Id = PlatformService.stringToId("score3");

    public static final int score4Id = PlatformService.stringToId("score4");
    /**
     * These are anchor bones. Their world position and X scale place and size the text drawn in
     * renderOverlay.
     */
    public Bone enemiesKilledBone;
    public Bone enemiesKilledScoreBone;
    public Bone coinCollectedBone;
    public Bone coinCollectedScoreBone;
    public Bone healthRemainingBone;
    public Bone healthRemainingScoreBone;
    public Bone totalScoreBone;
    public Bone backgroundBone;
    public Bone dailyBestBone;
    public Bone levelNumberBone;
    public int defeatStarAnimId;
    public Bitmap barBitmap;
    public Bitmap fillBitmap;
    /**
     * fillTarget is the clamped progress fraction times barScale, and updateFillBar moves
     * fillCurrent towards it every frame.
     */
    public float fillTarget;
    public float fillCurrent;
    public int pendingCoins;
    public float barScale;
    /**
     * The slot gets highestScoreEntry while highestScore is positive and no attachment otherwise.
     * update re-applies this every frame.
     */
    public Slot highestScoreTrack;
    public Attachment highestScoreEntry;
    public int highestScore;
    public GameFont font;
    public SkeletonResources skeletonResources;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public AdEventListener doubleCoinsListener;
    public SpineSkeleton victorySkeleton;
    public CollisionSpine victoryCollision;
    public boolean doubleCoinsGranted;
    public boolean disposing;

    // Counts a displayed number up towards its target over half a second.
    public class IncrementingValue {
        public float target;
        public float start;
        public float current;
        public float step;

        /**
         * Example: if secondsToFrames(0.5f) gave 30, then start 100 and target 400 give a step of
         * 10, so about 30 calls to advance reach the target.
         */
        public IncrementingValue(float start, float target) {
            this.target = target;
            this.start = start;
            current = start;
            step = (target - start) / Timer.secondsToFrames(0.5f);
        }

        /**
         * start keeps its default 0. With target 0, as onEnter uses for all three counters, the
         * step is 0 and the first advance snaps and returns true.
         */
        public IncrementingValue(float target) {
            this.target = target;

            current = 0;
            step = target / Timer.secondsToFrames(0.5f);
        }

        //returns true when value is equal to target
        public boolean isComplete() {
            // An exact float comparison works here because advance assigns target directly once it
            // is close enough.
            return current == target;
        }

        public void draw(PolygonSpriteBatch g, Bone bone) {
            // Negative values are never drawn.
            if (current < 0) return;
            ScreenGameOverExperiment.getFont(ScreenGameOverExperiment.this).drawColoredString(g, "" + ((int) current), bone.getWorldX(), bone.getWorldY(), bone.getScaleX(), 255, 248, 215, 255);
        }

        //returns true when value is equal to target
        public boolean advance() {
            // A gap of 0.1 or less, or an overshoot past target, snaps current to target exactly.
            // That keeps isComplete reliable and stops a float step from leaving a fractional
            // remainder.
            current = Utility.increment(current, step);
            if (Math.abs(current - target) <= 0.1f || current > target) {
                current = target;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * onEnter sets all four texts once, to the formatted 0 or pendingCoins, and nothing in this
     * class changes them afterwards.
     */
    public String enemiesScoreText;
    public String coinsScoreText;
    public String healthScoreText;
    public String totalScoreText;

    public IncrementingValue enemiesCounter;
    public IncrementingValue coinsCounter;
    public IncrementingValue healthCounter;
    public IncrementingValue totalCounter;
    public Timer delayTimer;

    public int doubleCoinsClickId;
    public int nextClickId;
    public int levelSelectClickId;

    /**
     * The tally flags are set in a fixed order. coinsScoreDone is set when enemiesCounter
     * finishes, enemiesScoreDone when coinsCounter finishes, and highestScoreDone when
     * healthCounter finishes.
     */
    public boolean buttonsReady;
    public boolean countingScores;
    public boolean timerFinished;
    public boolean highestScoreDone;
    public boolean coinsScoreDone;
    public boolean enemiesScoreDone;
    public boolean gameOverDone;

    /**
     * The rect is 720 by 1280 and is rescaled every frame like the background. It is drawn only in
     * debug mode.
     */
    public Rect screenRect;
    public ButtonSelector buttonSelector;

    public ScreenGameOverExperiment(int instanceId, GameView v) {
        super(instanceId, v, "ScreenGameOver");
        doubleCoinsClickId = PlatformService.stringToId("doubleCoinsClick");
        nextClickId = PlatformService.stringToId("nextClick");
        levelSelectClickId = PlatformService.stringToId("LevelSelectClick");

        disposing = false;
        // Assets are loaded before load() because load builds the defeat-star skeleton from
        // BitmapCacher.defeatStarResources.
        BitmapCacher.loadGameOverAssets();
        load();
        SoundManager.onGameOverScreenCreated();

        screenRect = new Rect(0, 0, 720, 1280);
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

        String releasedOn = collision.getCollidedBox(x, y);
        // Releases are ignored until score4 has completed.
        if (buttonsReady && (resumeAllowed || gameOverDone)) {
            if (releasedOn.equals("resume_box")) {
                // The guard stops repeated releases from restarting a click animation already
                // playing. The double-coins branch has no guard, so each release restarts its
                // animation.
                if (skeleton.currentAnimation != nextClickId) {
                    skeleton.playAnimation(nextClickId, 1);
                }
            } else if (releasedOn.equals("LevelSelect_box")) {
                if (skeleton.currentAnimation != levelSelectClickId) {
                    skeleton.playAnimation(levelSelectClickId, 1);
                }
            } else if (releasedOn.equals("doubleCoins_box")) {
                skeleton.playAnimation(doubleCoinsClickId, 1);
            }
        }
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }


    @Override
    public void onAdRewarded() {
    }

    @Override
    public void onAdFailed() {
    }

    @Override
    public void update() {
        if (highestScore > 0) {
            highestScoreTrack.setAttachment(highestScoreEntry);
        } else {
            highestScoreTrack.setAttachment(null);

        }
        if (backgroundBone != null) {
            // Example: a screenOffsetX of 40 gives (1280 - 80) / 1280 = 0.9375 as the vertical
            // scale.
            backgroundBone.setScaleY((1280.0f - GameManager.screenOffsetX * 2) / 1280.0f);
        }
        screenRect.setScale((1280.0f - GameManager.screenOffsetX * 2) / 1280.0f);
        // After the reward, the double-coins button bone is moved to (1000, 1000) and the other
        // two buttons are shifted horizontally. Because update does this every frame, animations
        // cannot move them back.
        if(doubleCoinsGranted){
            skeleton.skeleton.findBone("doubleCoins").setPosition(1000,1000);
            Bone level = skeleton.skeleton.findBone("nextLevel");
            level.setPosition(-100F,level.getY());
            level = skeleton.skeleton.findBone("LevelSelect");
            level.setPosition(150F,level.getY());

        }
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        // The timer is stopped as soon as it fires, so each start begins exactly one counting
        // phase. Sound 367 starts here with true as its second argument and is stopped when the
        // counter finishes.
        if (delayTimer.update()) {
            countingScores = true;
            delayTimer.stop();
            SoundManager.playSound(367, true);

        }
        // Only the first unfinished counter advances. Its completion clears countingScores, so
        // nothing counts again until the next score animation completes and the timer fires again.
        if (countingScores) {
            if (!coinsScoreDone) {
                if (enemiesCounter.advance()) {
                    coinsScoreDone = true;
                    countingScores = false;
                    skeleton.setAnimation(score1Id, false);

                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);

                }
            } else if (!enemiesScoreDone) {
                if (coinsCounter.advance()) {
                    enemiesScoreDone = true;
                    countingScores = false;
                    skeleton.setAnimation(score2Id, false);

                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);

                }
            } else if (!highestScoreDone) {
                if (healthCounter.advance()) {
                    highestScoreDone = true;
                    countingScores = false;
                    skeleton.setAnimation(score3Id, false);

                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);

                }
            }
        }
        // While a click animation plays, the button attachments are left as they are so the
        // animation keeps control of them.
        if (skeleton.currentAnimation != nextClickId && skeleton.currentAnimation != levelSelectClickId) {
            if (buttonsReady && (resumeAllowed || gameOverDone)) {
                skeleton.skeleton.setAttachment("nextLevel", "resume");
                skeleton.skeleton.setAttachment("LevelSelect", "LevelSelect");
            } else {
                skeleton.skeleton.setAttachment("LevelSelect", null);
                skeleton.skeleton.setAttachment("nextLevel", null);
            }
        }
        // Per-frame order: scores, then the main skeleton, then its collision boxes, so hit tests
        // use this frame's pose. The defeat-star skeleton is updated last.
        ScoreManager.update();
        skeleton.updateFrame();
        collision.update();
        updateFillBar(1);

        victorySkeleton.updateFrame();
        victoryCollision.update();
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        // The black fill extends 150 pixels above and below the screen, covering the area outside
        // the layout.
        Bitmap.drawPixelInts(g, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 255);

        SpineSkeleton.render(g, skeleton.skeleton);
        // The defeat-star skeleton is drawn after the main skeleton, so it appears on top.
        SpineSkeleton.render(g, victorySkeleton.skeleton);


        if (highestScore > 0) {
            Game.whiteFont.drawColoredString(g, ""+ highestScore, dailyBestBone.getWorldX(), dailyBestBone.getWorldY(), dailyBestBone.getScaleX(), 255, 245, 132, 255);
        }

        enemiesCounter.draw(g, enemiesKilledBone);
        coinsCounter.draw(g, coinCollectedBone);
        healthCounter.draw(g, healthRemainingBone);
        // A score text is drawn only once its counter has finished and the matching flag is set.
        if (enemiesCounter.isComplete() && coinsScoreDone) {
            Game.whiteFont.drawColoredString(g, "" + enemiesScoreText, enemiesKilledScoreBone.getWorldX(), enemiesKilledScoreBone.getWorldY(), enemiesKilledScoreBone.getScaleX()*0.9f, 242, 224, 78, 255);

        }
        if (coinsCounter.isComplete() && enemiesScoreDone) {
            Game.whiteFont.drawColoredString(g, "" + coinsScoreText, coinCollectedScoreBone.getWorldX(), coinCollectedScoreBone.getWorldY(), coinCollectedScoreBone.getScaleX()*0.9f, 242, 224, 78, 255);

        }
        if (healthCounter.isComplete() && highestScoreDone) {
            Game.whiteFont.drawColoredString(g, "" + healthScoreText, healthRemainingScoreBone.getWorldX(), healthRemainingScoreBone.getWorldY(), healthRemainingScoreBone.getScaleX()*0.9f, 242, 224, 78, 255);

        }
        if (buttonsReady) {
            Game.whiteFont.drawString(g, "" + totalScoreText, totalScoreBone.getWorldX(), totalScoreBone.getWorldY(), totalScoreBone.getScaleX()*0.9f);

        }
        // The level index is zero-based. For example, index 4 is shown as "Mission 5 Failed".
        Game.whiteFont.drawStringOnBone(g, "Mission "+ (LevelInfo.getCurrentLevel().getIndex()+1) + " Failed", levelNumberBone);

        if (Debug.debugMode == true) {
            screenRect.draw(g);
        }
    }

    @Override
    public void render(PolygonSpriteBatch g) {

        PolygonMap.getInstance().draw(g);
    }

    @Override
    public void load() {
        Bitmap.registerAtlas("Images/GUI/TabbedView/packed/package");
        barBitmap = new Bitmap("Images/GUI/TabbedView/packed/bar.png");
        fillBitmap = new Bitmap("Images/GUI/TabbedView/packed/fill.png");
        Bitmap barBaseBitmap = new Bitmap("Images/GUI/TabbedView/packed/barBase.png");
        Bitmap xpImage = new Bitmap("Images/GUI/TabbedView/packed/xp.png");

        // Existing resources are reused. disposeResources sets the field to null, so a later load
        // rebuilds them.
        if (skeletonResources == null) {
            skeletonResources = new SkeletonResources("Images/GUI/GameOverScreen/experiment", 1.0f);
        }
        skeleton = new SpineSkeleton(this, skeletonResources);

        skeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);

        collision = new CollisionSpine(skeleton.skeleton);

        // The skeleton is advanced before any bones are read, and victoryBone's world position
        // below is taken from this state.
        skeleton.updateFrame();
        skeleton.updateFrame();
        skeleton.updateFrame();


        Bone currentLevelBone = skeleton.skeleton.findBone("currentLevel");

        enemiesKilledBone = skeleton.skeleton.findBone("enemiesKilled");
        enemiesKilledScoreBone = skeleton.skeleton.findBone("enemiesKilledScore");
        coinCollectedBone = skeleton.skeleton.findBone("coinCollected");
        coinCollectedScoreBone = skeleton.skeleton.findBone("coinCollectedScore");
        healthRemainingBone = skeleton.skeleton.findBone("healthRemaining");
        healthRemainingScoreBone = skeleton.skeleton.findBone("healthRemainingScore");
        totalScoreBone = skeleton.skeleton.findBone("totalScore");

        Bone barBone = skeleton.skeleton.findBone("bar");

        dailyBestBone = skeleton.skeleton.findBone("dailyBest");

        backgroundBone = skeleton.skeleton.findBone("bg");

        highestScoreTrack = skeleton.skeleton.findSlot("highestScore");
        // The attachment is cached so update can switch it on and off without another lookup.
        highestScoreEntry = skeleton.skeleton.getAttachment("highestScore", "highestScore");

        Bone victoryBone = skeleton.skeleton.findBone("victoryBone");
        victorySkeleton = new SpineSkeleton(this, BitmapCacher.defeatStarResources);
        // The defeat-star skeleton is anchored once, at load time, to victoryBone's world
        // position.
        victorySkeleton.skeleton.setPosition(victoryBone.getWorldX(), victoryBone.getWorldY());
        victoryCollision = new CollisionSpine(victorySkeleton.skeleton);
        levelNumberBone = victorySkeleton.skeleton.findBone("levelNumber");


        doubleCoinsListener = new AdEventListener() {
            @Override
            public void onAdRewarded() {
                // The message is built before doubling, so it shows the original count as the
                // extra amount. Example: with 40 coins, it says 40 extra, the count becomes 80,
                // and 80 is added to the wallet.
                PlatformService.showMessageDialog(1, "Congratulations", LocalizationManager.getLocalizedText("You earned") + " " + ScoreManager.getCoinsCollected() + " " + LocalizationManager.getLocalizedText("extra Coins") + ".");
                ScoreManager.setCoinsCollected(ScoreManager.getCoinsCollected() * 2);
                PlayerWallet.addCurrency(ScoreManager.getCoinsCollected(), 1);

                ScoreManager.logEvent("levelClear_doubleCoins", ScoreManager.getCoinsCollected(), LevelInfo.getCurrentLevel().getId());
                // Setting this flag makes update move the buttons from the next frame on.
                ScreenGameOverExperiment.setDoubleCoinsGranted(ScreenGameOverExperiment.this, true);
            }

            @Override
            public void onAdFailed() {

            }

            @Override
            public void onAdClosed() {

            }
        };

        SoundManager.onGameOverAssetsLoaded();
        try {
            // IncrementingValue.draw reads this field through getFont.
            font = Game.whiteFont;
        } catch (Exception e) {
            e.printStackTrace();
        }
        buttonSelector = new ButtonSelector();


    }


    @Override
    public void onAdClosed() {

    }

    public void onScroll(int x, int y) {

    }

    @Override
    public void disposeResources() {
        // This guard stops re-entry while disposal is in progress. The flag is cleared after super
        // finishes, so a later call disposes again.
        if (disposing) {
            return;
        }
        disposing = true;


        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;


        super.disposeResources();
        disposing = false;
    }


    @Override
    public void keyPressed(int key) {

    }

    @Override
    public void keyReleased(int key) {

    }

    @Override
    public void onAnimationEvent(int type, float pX, String arg) {
        super.onAnimationEvent(type, pX, arg);
        // Only the first event of type 9 is used: it starts the delay before the enemies counter
        // begins.
        if (type == 9 && !timerFinished) {
            timerFinished = true;
            delayTimer.start();
        }
    }

    @Override
    public void onAnimationComplete(int id) {
        // Completing score1 or score2 restarts the 0.5 timer, and its next firing starts the
        // following counter.
        if (id == score1Id || id == score2Id) {
            delayTimer.start();
        } else if (id == score3Id) {
            SoundManager.playSound(223, false);

            // score4 is not looped, and its completion is what finally enables the buttons.
            skeleton.setAnimation(score4Id, false);
        } else if (id == score4Id) {
            buttonsReady = true;
        }

        // This second chain runs independently of the score chain above, so one id can match one
        // branch in each.
        if (id == nextClickId) {
            retryLevel();
        } else if (id == levelSelectClickId) {
            quitLevel();
        } else if (id == doubleCoinsClickId) {
            // The screen returns to the looping idle animation before the ad is requested. The
            // early return skips the defeat-star check.
            skeleton.setAnimation(Constants.gameOverAnimation.idle, true);
            Game.showRewardedAd("DoubleEarnedReward", doubleCoinsListener, "GameOverScrn-DoubleEarnedReward");
            return;
        } else if (id == defeatStarAnimId) {
            // The defeat-star animation plays once from onEnter, and after it completes it loops.
            victorySkeleton.setAnimation(defeatStarAnimId, true);
        }
    }

    @Override
    public void onEnter() {
        // Together with buttonsReady, this lets the buttons work once score4 has completed.
        gameOverDone = true;
        DynamicDifficulty.onLevelFailed();
        AbilityManager.onLevelFailed();
        PlayerDataManager.onLevelFailed();
        InputToGameMapper.setRemapping(true);
        PlayerProfile.onLevelFailed();
        SoundManager.onLevelFailed();
        MusicManager.onLevelFailed();
        sendLevelFailEvent();

        skeleton.setAnimation(Constants.gameOverAnimation.idle, true);


        defeatStarAnimId = PlatformService.stringToId("defeatStarIdle");


        victorySkeleton.setAnimation(defeatStarAnimId, false);

        // Every counter targets 0, so each finishes on its first advance. The pacing of the tally
        // therefore comes from the animations and the timer.
        enemiesCounter = new IncrementingValue(0);
        coinsCounter = new IncrementingValue(0);
        healthCounter = new IncrementingValue(0);
        pendingCoins = 0;
        PlayerDataManager.refreshProgress();
        // With pendingCoins at 0, the total counter starts and ends at the current progress, so
        // the fill bar reflects existing progress.
        totalCounter = new IncrementingValue(PlayerDataManager.getProgress(), PlayerDataManager.getProgress() + pendingCoins);
        buttonsReady = false;
        countingScores = false;
        timerFinished = false;
        coinsScoreDone = false;
        enemiesScoreDone = false;
        highestScoreDone = false;
        enemiesScoreText = Utility.formatNumber(0);
        coinsScoreText = Utility.formatNumber(0);
        healthScoreText = Utility.formatNumber(0);
        totalScoreText = Utility.formatNumber(pendingCoins);
        delayTimer = new Timer(0.5f);
        // The first leaderboard entry is used when a list comes back. Otherwise the player's own
        // stored high score for this level index is used.
        ArrayList<LeaderBoardInfoScore> highScoreList = ViewLeaderBoard.getLevelScores(LevelInfo.getCurrentLevel().getIndex());
        if (highScoreList != null) {
            highestScore = highScoreList.get(0).score;
        } else {
            highestScore = PlayerDataManager.getHighScore(LevelInfo.getCurrentLevel().getIndex());
        }
    }

    /**
     * Any exception while building or sending the event is caught and only printed, so analytics
     * failures never interrupt entering the screen.
     */
    public final void sendLevelFailEvent(){
        try{
            DictionaryKeyValue eventData  = new DictionaryKeyValue();
            eventData.put("lives", "NA");
            eventData.put("playerPosition", ViewGameplay.instance.getPlayer().position);
            eventData.put("currency", "" + PlayerWallet.getCurrency(1));
            eventData.put("level", ""+LevelInfo.getCurrentLevel().getId());
            // The highest unlocked level is reported one-based.
            eventData.put("unlockedLevel", LevelInfo.getHighestUnlockedLevel() + 1);
            eventData.put("selectedUpgrade1", LevelInfo.getSelectedUpgrade(1));
            eventData.put("selectedUpgrade2", LevelInfo.getSelectedUpgrade(2));
            eventData.put("selectedUpgrade3", LevelInfo.getSelectedUpgrade(3));
            eventData.put("attempt", ViewGameplay.levelPlayCount);

            AnalyticsManager.logEvent("Level_Fail", eventData,false);}
        catch (Exception e){
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Example: with a bar 400 wide and a fill 200 wide, barScale is 2. With current progress 50
     * and 200 needed for the next rank, the fraction 0.25 gives a fillTarget of 0.5. The parameter
     * is passed to lerp as its third argument.
     */
    public final void updateFillBar(float maxCurrencyOnLevel) {
        barScale = barBitmap.getWidth() / (fillBitmap.getWidth() * 1.0f);
        fillTarget = Utility.clamp(0.0f, 1.0f, (totalCounter.current / (PlayerDataManager.getProgressForNextRank()) * 1.0f)) * barScale;
        fillCurrent = Utility.lerp(fillCurrent, fillTarget, maxCurrencyOnLevel);
    }

    public final void quitLevel() {
        // The bullet manager is disposed right after the view switch, on both the quit and retry
        // paths.
        Game.switchViewWithStack(505);
        CustomBulletManager.getInstance().dispose();
    }

    public void retryLevel() {
        ViewGameplay.retryLevel(false);
        CustomBulletManager.getInstance().dispose();
    }

    @Override
    public void onCommand(int i, int i1, String[] strings) {

    }

    /**
     * Static accessors give the inner counter class and the anonymous ad listener access to the
     * instance's fields.
     */
    public static GameFont getFont(ScreenGameOverExperiment instance) {
        return instance.font;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setDoubleCoinsGranted(ScreenGameOverExperiment instance, boolean t) {
       return instance.doubleCoinsGranted = t;
    }

}
