/*
 * Runs a defeat results screen drawn with a Spine skeleton. onEnter works out three score parts
 * (stars, coins, health), credits the coins and builds one counter per part plus an XP counter.
 * update then plays the counters one after another: the delay timer starts a counter, the counter
 * ticks to its target, a score animation plays, and onAnimationComplete restarts the timer for the
 * next counter. After the fourth score animation, the XP counter feeds PlayerDataManager, carries
 * leftover XP across level-ups and then unlocks the buttons. A tap on a button box plays that
 * button's animation, and its completion replays the level, quits or asks for a rewarded ad; load
 * runs in the constructor because onEnter and update rely on the skeletons and bones it builds.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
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
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityChest;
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
 * The screen's own AdEventListener callbacks are empty; the double-coins ad reports to the
 * separate doubleCoinsListener built in load.
 */
public class ScreenGameOver extends Screen implements AdEventListener {
    /**
     * Score step animation ids are looked up by name once, then matched against the ids passed to
     * onAnimationComplete.
     */
    public static final int score1Id = PlatformService.getID("score1");
    public static final int score2Id = PlatformService.getID("score2");
    public static final int score3Id = PlatformService.getID("score3");
    public static final int score4Id = PlatformService.getID("score4");

    public String totalText;
    /**
     * Raised while disposeResources runs, so a nested call returns at once.
     */
    public boolean released = false;
    public SpineSkeleton skeleton;

    public CollisionSpine collision;
    public SpineSkeleton victorySkeleton;
    public CollisionSpine victoryCollision;
    public Bone levelNumberBone;

    public SkeletonResources skeletonResources;

    public Bitmap barBitmap;
    public Bitmap xpBitmap;
    public Bitmap barBaseBitmap;
    public Bitmap fillBitmap;

    public Bone barBone;
    public Bone bgBone;
    public Bone dailyBestBone;
    public Slot highestScoreLabel;
    public Attachment highestScoreText;

    /**
     * True while a score counter is ticking: the delay timer sets it, and the counter's completion
     * clears it.
     */
    public boolean animating;
    /**
     * The three flags are checked in order in update, so only the first unfinished counter
     * advances.
     */
    public boolean firstScoreShown;
    public boolean secondScoreShown;
    public boolean thirdScoreShown;
    public boolean showButtons;
    /**
     * Set when the score4 animation ends; while true, update advances the XP counter. A level-up
     * sets it again so the leftover XP is counted.
     */
    public boolean pendingSave;
    public boolean timerStarted;
    /**
     * Lets the buttons show without waiting for the XP phase; onEnter sets it in challenge mode or
     * at max level.
     */
    public boolean canContinue;
    public boolean coinsAdded;
    /**
     * Set by the ad reward; from then on, update moves the button bones each frame.
     */
    public boolean doubleCoinsClaimed;


    public Bone enemiesKilledText;
    public Bone enemiesKilledScoreText;
    public Bone coinCollectedText;
    public Bone coinCollectedScoreText;
    public Bone healthRemainingText;
    public Bone healthRemainingScoreText;
    public Bone totalScoreText ;


    /**
     * Stars, coins and health count up from 0, while scoreCounter counts XP from the stored value
     * up to that value plus the total score.
     */
    public IncrementingValue enemiesKilledCounter;
    public IncrementingValue coinCounter;
    public IncrementingValue healthCounter;
    public IncrementingValue scoreCounter;

    public String levelScoreText;
    public String coinScoreText;
    public String healthScoreText;

    public Timer delayTimer;

    public GameFont font;

    public int initialCoins;
    public int highestScoreValue;
    public int totalScoreValue;
    /**
     * Horizontal scale factors for the fill bitmap; barScale is the factor that stretches the fill
     * to the bar's full width.
     */
    public float fillCurrentWidth;
    public float fillTargetWidth;
    public float barScale;

    public AdEventListener doubleCoinsListener;
    /**
     * Button ids are played on tap and matched in onAnimationComplete, so a button acts only once
     * its press animation has finished.
     */
    public int doubleCoinsButtonId = PlatformService.getID("doubleCoinsClick");
    public int nextButtonId = PlatformService.getID("nextClick");
    public int levelSelectButtonId = PlatformService.getID("LevelSelectClick");
    public AbilityChest abilityChest;
    public Rect bounds;
    public ButtonSelector buttonSelector;
    public int defeatStarAnimId;

    /**
     * Assets are cached before load builds the skeletons. The 720 by 1280 bounds rectangle is
     * rescaled in update and drawn only in debug mode.
     */
    public ScreenGameOver(int totalScoreId, GameView gameView) {
        super(totalScoreId, gameView, "ScreenGameOver");

        BitmapCacher.loadGameOverAssets();
        load();
        SoundManager.init();
        abilityChest = new AbilityChest(this);
        bounds = new Rect(0, 0, 720f, 1280f);

    }

    @Override
    public void update() {
        // Slot attachment is cleared when there is no previous best, which hides the label.
        if(highestScoreValue>0)
            highestScoreLabel.setAttachment(highestScoreText);
        else
            highestScoreLabel.setAttachment(null);

        // Scale shrinks by twice the screen offset, e.g. offset 40 gives (1280 - 80) / 1280 =
        // 0.9375.
        if(bgBone!=null)
            bgBone.setScaleY((1280f-GameManager.screenOffsetX*2)/1280f);
        bounds.setScale((1280f-GameManager.screenOffsetX*2)/1280f);
        // The double-coins bone is moved to (1000, 1000) and the other two buttons shift
        // horizontally while keeping their y.
        if(doubleCoinsClaimed)
        {
            skeleton.skeleton.findBone("doubleCoins").setPosition(1000,1000);
            skeleton.skeleton.findBone("nextLevel").setPosition(-100,skeleton.skeleton.findBone("nextLevel").getY());
            skeleton.skeleton.findBone("LevelSelect").setPosition(150,skeleton.skeleton.findBone("LevelSelect").getY());
        }
        if (buttonSelector != null) buttonSelector.update();

        // Each activation fires once: it starts the next counter and is then switched off until
        // onAnimationComplete or animation event 9 turns it back on.
        if (delayTimer.update()) {
            animating = true;
            delayTimer.deactivate();
            SoundManager.playSound(367, true);
        }
        // When a counter finishes, its score animation plays. The end of score1 or score2 restarts
        // the timer, and the end of score3 chains to score4.
        if (animating) {
            if (!firstScoreShown) {
                if (enemiesKilledCounter.advance()) {
                    firstScoreShown = true;
                    animating = false;
                    skeleton.setAnimation(score1Id,false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }

            }else if(!secondScoreShown){
                if(coinCounter.advance()){
                    secondScoreShown = true;
                    animating = false;
                    skeleton.setAnimation(score2Id,false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            }else if(!thirdScoreShown){
                if(healthCounter.advance()){
                    thirdScoreShown = true;
                    animating = false;
                    skeleton.setAnimation(score3Id,false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            }

        }
        // XP phase is skipped in challenge mode. advance() runs every frame, and the phase also
        // stops early once the counter reaches the XP needed for the next level. The XP added is
        // current minus start.
        if (pendingSave && !ScreenLoading.isChallengeMode() && (scoreCounter.advance() || scoreCounter.getCurrentInt()>=PlayerDataManager.getXPForNextLevel())) {
            PlayerDataManager.addXP(LevelInfo.getCurrentLevel().getLevelIndex(), scoreCounter.getDelta());
            pendingSave = false;
            // Example: start 80, target 180, next level at 100. If the counter stops at 100, it
            // adds 20 XP, levels up, and the remaining 80 becomes a new counter from 0 to 80.
            if (PlayerDataManager.canLevelUp() && scoreCounter.target - scoreCounter.current > 0) {
                PlayerDataManager.levelUp();
                pendingSave = true;
                float extraValue = scoreCounter.target - scoreCounter.current;
                scoreCounter = new IncrementingValue(0, extraValue);
            } else {
                // initialCoins holds the player level captured in onEnter, so a mismatch means a
                // level-up happened on this screen. The chest opens then, unless max level was
                // reached. Otherwise the buttons are unlocked directly.
                if (PlayerDataManager.getPlayerLevel() != initialCoins && !PlayerDataManager.isMaxLevel()) {
                    abilityChest.open();
                } else {
                    canContinue = true;
                }
                // Counter is pinned to the stored XP so the bar rests on the saved value; reset
                // leaves start and step unchanged.
                scoreCounter.reset();
                scoreCounter.current = PlayerDataManager.getCurrentXP();
                scoreCounter.target = PlayerDataManager.getCurrentXP();
                coinsAdded = true;
                PlayerDataManager.save();
            }
        }
        // While a button's press animation plays, the attachments are left as they are. Otherwise
        // the buttons appear only once showButtons is set and either the XP phase is done or
        // canContinue is set.
        if(skeleton.currentAnimation ==nextButtonId || skeleton.currentAnimation==levelSelectButtonId)
        {

        }
        else if(showButtons && (coinsAdded || canContinue))
        {
            skeleton.skeleton.setAttachment("nextLevel","resume");
            skeleton.skeleton.setAttachment("LevelSelect", "LevelSelect");
            skeleton.skeleton.setAttachment("doubleCoins", "doubleCoins");
        }
        else
        {
            skeleton.skeleton.setAttachment("LevelSelect", null);
            skeleton.skeleton.setAttachment("nextLevel", null);
            skeleton.skeleton.setAttachment("doubleCoins", null);
        }

        // Per-frame updates come after the state logic, and updateBar receives 1 as its dt.
        abilityChest.update();
        ScoreManager.update();
        skeleton.updateFrame();
        collision.update();
        updateBar(1);
        victorySkeleton.updateFrame();
        victoryCollision.update();

    }

    /**
     * Inner class so that draw can reach the enclosing screen's font. The step size makes a
     * counter finish in about Timer.secondsToFrames(0.5f) advances.
     */
    public class IncrementingValue {
        public float current;
        public float target;
        public float start;
        public float step;

        /**
         * Counts from 0 to startValue while start stays 0, so getDelta equals current. If
         * secondsToFrames(0.5f) returns 30, a value of 3 steps by 0.1.
         */
        public IncrementingValue(float startValue) {
            target = startValue;
            current = 0;
            step = startValue / Timer.secondsToFrames(0.5f);
        }

        /**
         * Counts from startValue to endValue, and getDelta returns how far it has moved.
         */
        public IncrementingValue(float startValue, float endValue) {
            target = endValue;
            start = startValue;
            current = startValue;
            step = (endValue - startValue) / Timer.secondsToFrames(0.5f);
        }

        /**
         * Only current and target are zeroed.
         */
        public void reset() {
            current = 0;
            target = 0;
        }

        /**
         * Difference is truncated toward zero.
         */
        public int getDelta() {
            return (int) (current - start);
        }

        public int getCurrentInt() {
            return (int)current;
        }

        /**
         * Exact float comparison works because advance snaps current to target.
         */
        public boolean isComplete() {
            return current == target;
        }


        /**
         * Negative values are not drawn. Text is placed at the bone's world position, scaled by
         * the bone's x scale, in a fixed colour.
         */
        public void draw(PolygonSpriteBatch g, Bone bone) {
            if (current < 0) return;
            getFont(ScreenGameOver.this).drawColoredString(g,((int)current) + "", bone.getWorldX(), bone.getWorldY(), bone.getScaleX(), 255, 248, 215, 255);
        }

        /**
         * Landing within 0.1 of target, or overshooting it, counts as done, and current is set to
         * target exactly.
         */
        public boolean advance() {
            current = Utility.increment(current, step);
            if (Math.abs(current - target) <= 0.1f || current > target) {
                current = target;
                return true;
            }
            return false;
        }
    }

    /**
     * Shifts left by half the scaled string width and down by half the scaled font height, so x
     * and y mark the centre; it draws with the font passed in.
     */
    public final void drawCentered(PolygonSpriteBatch graphics, String string, float x, float y, GameFont font, float scale, int r, int g, int b) {
        font.drawString(string, graphics, x - font.getStringWidth(string) * scale / 2f, y - font.getFontHeight() * scale / 2f, r, g, b, 255, scale);

    }
    /**
     * Used by IncrementingValue.draw to reach the outer screen's font.
     */
    public static GameFont getFont(ScreenGameOver screenGameOver) {
        return screenGameOver.font;
    }

    /**
     * Any exception is only printed, so onEnter carries on without the event.
     */
    public final void sendLevelFailAnalytics() {
        try {
            DictionaryKeyValue analyticsData = new DictionaryKeyValue();
            analyticsData.put("lives", "NA");
            analyticsData.put("playerPosition", ViewGameplay.playerQuery.getPlayer().position);
            // Balance of currency 1, the same currency this screen credits coins to.
            analyticsData.put("currency", "" + PlayerWallet.getBalance(1));
            analyticsData.put("level", "" + LevelInfo.getCurrentLevel().getDisplayName());
            analyticsData.put("unlockedLevel", (LevelInfo.getUnlockedLevel() + 1));
            analyticsData.put("selectedUpgrade1", LevelInfo.getSelectedUpgrade(1));
            analyticsData.put("selectedUpgrade2", LevelInfo.getSelectedUpgrade(2));
            analyticsData.put("selectedUpgrade3", LevelInfo.getSelectedUpgrade(3));
            analyticsData.put("attempt", ViewGameplay.levelPlayCount);
            AnalyticsManager.logEvent("Level_Fail", analyticsData,false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }
    /**
     * Bonus missions always give 1 star, no current level gives 0, and otherwise ScoreManager's
     * star count is truncated to int.
     */
    public int getEarnedStars() {
        Level currentLevel = LevelInfo.getCurrentLevel();
        if (currentLevel != null) {
            if (currentLevel.isBonusMission) {
                return 1;
            } else {
                return (int) ScoreManager.getStars();
            }
        }
        return 0;
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch graphics) {
        PolygonMap.getInstance().drawOverlay(graphics);
    }
    /**
     * Example: bar 400 px and fill 100 px give barScale 4; XP 50 of 100 gives target 0.5 * 4 = 2,
     * which is half the bar.
     */
    public final void updateBar(float dt) {
        barScale = barBitmap.getWidth() / (fillBitmap.getWidth() * 1.0f);
        fillTargetWidth = Utility.clamp(0, 1, (1f * scoreCounter.current) / PlayerDataManager.getXPForNextLevel() * 1f) * barScale;
        fillCurrentWidth = Utility.lerp(fillCurrentWidth, fillTargetWidth, dt);
    }
    /**
     * Drawn in order base, bar, fill, XP icon, then level number, all placed relative to the bar
     * bone's centre.
     */
    public final void drawRewards(PolygonSpriteBatch graphics) {
        Bitmap.drawBitmap(graphics, barBaseBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2f, barBone.getWorldY() - barBitmap.getHeight() / 2f);
        {
            Bitmap.drawBitmap(graphics, barBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2f, barBone.getWorldY() - barBitmap.getHeight() / 2f);
            // Fill starts at 0.97 of the half-width left of centre, just inside the bar's edge,
            // and stretches by fillCurrentWidth on x with y scale 1.
            Bitmap.drawBitmapRotated(graphics, fillBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2f * 0.97f, barBone.getWorldY() - fillBitmap.getHeight() / 2f, 0, fillBitmap.getHeight() / 2f,0, fillCurrentWidth, 1);
            Bitmap.drawBitmap(graphics, xpBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2f - xpBitmap.getWidth()/2f, barBone.getWorldY() - xpBitmap.getHeight() / 2f);

            // Player level is centred on the bar's left edge, over the XP icon.
            drawCentered(graphics, PlayerDataManager.getPlayerLevel() + "", barBone.getWorldX() - barBitmap.getWidth() / 2f, barBone.getWorldY(), Game.whiteFont, barBone.getScaleX()*0.75f, 255, 255, 0);
        }
    }

    /**
     * Switches view first, then disposes the bullet manager instance.
     */
    public final void quitToMainMenu() {
        Game.switchViewWithStack(505);
        CustomBulletManager.getInstance().dispose();
    }

    public void replayLevel() {
        ViewGameplay.restartLevel(false);
        CustomBulletManager.getInstance().dispose();
    }

    /**
     * Guard stops re-entry during the call. Nulling skeletonResources means a later load builds
     * them again.
     */
    @Override
    public void disposeResources() {
        if (released) return;
        released = true;

        if(skeletonResources !=null)
            skeletonResources.dispose();
        skeletonResources =null;
        super.disposeResources();
        released = false;
    }

    /**
     * Event 9 starts the delay timer only the first time, through timerStarted; later starts come
     * from onAnimationComplete.
     */
    @Override
    public void onAnimationEvent(int event, float value, String string) {
        super.onAnimationEvent(event, value, string);
        switch (event) {
            case 9:
                if(!timerStarted){
                    timerStarted = true;
                    delayTimer.activate();
                }
                break;
        }
    }

    /**
     * Score animations drive the sequence. Button ids act only after their press animation ends.
     * The star animation plays once from onEnter and loops after its first completion.
     */
    @Override
    public void onAnimationComplete(int id){
        if (id == score1Id || id == score2Id) {
            delayTimer.activate();
        }else if (id == score3Id) {
            SoundManager.playSound(223, false);
            skeleton.setAnimation(score4Id ,false);
        }else if (id == score4Id) {
            pendingSave = true;
            showButtons = true;
        }

            if(id == nextButtonId)
                replayLevel();
            else if(id == levelSelectButtonId)
                quitToMainMenu();
            else if(id == doubleCoinsButtonId) {
                // Returns the skeleton to its idle loop before the ad, and the reward is handled
                // by doubleCoinsListener.
                skeleton.setAnimation(Constants.gameOverAnimation.idle, true);
                Game.showRewardedAd("DoubleEarnedReward", doubleCoinsListener, "GameOverScrn-DoubleEarnedReward");
            }
            else if(id == defeatStarAnimId)
                victorySkeleton.setAnimation(defeatStarAnimId,true);


    }
    @Override
    public void onEnter() {
        // In challenge mode there is no XP phase, and at max level the buttons should not wait for
        // one, so both cases unlock continuing up front.
        canContinue = ScreenLoading.isChallengeMode() || PlayerDataManager.isMaxLevel();
        DynamicDifficulty.recordLose();
        AbilityManager.resetLevelAbilities();
        PlayerDataManager.save();
        InputToGameMapper.setUIMode(true);
        PlayerProfile.save();
        SoundManager.stopAll();
        MusicManager.stopMusic();

        sendLevelFailAnalytics();
        skeleton.setAnimation(Constants.gameOverAnimation.idle, true);
        defeatStarAnimId = PlatformService.getID("defeatStarIdle");
        victorySkeleton.setAnimation(defeatStarAnimId,false);
        // Example: 2 stars, 15 coins and health 7 give 2000 + 1500 + 70000 = 73500.
        int enemiesKilledScore = getEarnedStars() * 1000;
        int coinCollectedScore = ScoreManager.getCoins() * 100;
        enemiesKilledCounter = new IncrementingValue(getEarnedStars());
        coinCounter = new IncrementingValue(ScoreManager.getCoins());
        Entity player = ViewGameplay.playerQuery.getPlayer();
        float p = player.health;
        float healthRemaining = p / player.maxHealth;
        // Health is rescaled to out of 10 when max health is not 10 and no max-HP ability is held,
        // e.g. 30 of 60 becomes 5; otherwise raw health is kept.
        if(player.maxHealth!=10&&!AbilityManager.hasAbility("increaseMaxHP")&&!AbilityManager.hasAbility("increaseMaxHPAndDamage"))
            p = (healthRemaining*10);
        healthCounter = new IncrementingValue(p);
        // Cast comes before the multiply, so 5.7 becomes 5 * 10000 = 50000.
        int healthRemainingScore = (int)p*10000;
        totalScoreValue =  enemiesKilledScore + coinCollectedScore + healthRemainingScore;
        initialCoins = PlayerDataManager.getPlayerLevel();
        // Counter spans from the current XP up to that XP plus the total, so getDelta gives the XP
        // gained so far.
        scoreCounter = new IncrementingValue(PlayerDataManager.getCurrentXP(),PlayerDataManager.getCurrentXP()+totalScoreValue);
        // Per-visit flags are cleared here so the screen can be entered again.
        showButtons = false;
        firstScoreShown = false;
        secondScoreShown = false;
        thirdScoreShown = false;
        timerStarted = false;
        coinsAdded = false;
        levelScoreText = Utility.formatNumber(enemiesKilledScore);
        coinScoreText = Utility.formatNumber(coinCollectedScore);
        healthScoreText = Utility.formatNumber(healthRemainingScore);
        totalText = Utility.formatNumber(totalScoreValue);
        delayTimer = new Timer(0.5f);
        // Sets the bar targets from the stored XP before the first frame.
        updateBar(1);

        // The collected coins are credited here, once per onEnter.
        PlayerWallet.addToWallet(ScoreManager.getCoins(), 1);
        ScoreManager.trackCoinsEarned("gameOver", ScoreManager.getCoins(), LevelInfo.getCurrentLevel().getDisplayName());

        // Best score is the first leaderboard entry for the level, falling back to the saved best
        // when no leaderboard list exists.
        ArrayList<LeaderBoardInfoScore> infoScores = ViewLeaderBoard.getLevelScores(LevelInfo.getCurrentLevel().getLevelIndex());
        if (infoScores != null) {
            highestScoreValue = infoScores.get(0).score;
        } else {
            highestScoreValue = PlayerDataManager.getBestScore(LevelInfo.getCurrentLevel().getLevelIndex());
        }

        // Synced after the wallet credit above.
        PlayerDataManager.syncData();
    }

    @Override
    public void load() {
        // Atlas is registered before the bitmaps that are loaded from it.
        Bitmap.registerAtlas("Images/GUI/TabbedView/packed/package");
        barBitmap = new Bitmap("Images/GUI/TabbedView/packed/bar.png");
        fillBitmap = new Bitmap("Images/GUI/TabbedView/packed/fill.png");
        barBaseBitmap = new Bitmap("Images/GUI/TabbedView/packed/barBase.png");
        xpBitmap = new Bitmap("Images/GUI/TabbedView/packed/xp.png");
        // Existing skeleton resources are reused if already loaded.
        if(skeletonResources ==null)
            skeletonResources = new SkeletonResources("Images/GUI/GameOverScreen/", 1);

        skeleton = new SpineSkeleton(this, skeletonResources);
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        collision = new CollisionSpine(skeleton.skeleton);

        skeleton.updateFrame();

        skeleton.updateFrame();

        skeleton.updateFrame();

        skeleton.skeleton.findBone("currentLevel");
        enemiesKilledText = skeleton.skeleton.findBone("enemiesKilled");
        enemiesKilledScoreText = skeleton.skeleton.findBone("enemiesKilledScore");
        coinCollectedText = skeleton.skeleton.findBone("coinCollected");
        coinCollectedScoreText = skeleton.skeleton.findBone("coinCollectedScore");
        healthRemainingText = skeleton.skeleton.findBone("healthRemaining");
        healthRemainingScoreText = skeleton.skeleton.findBone("healthRemainingScore");
        totalScoreText = skeleton.skeleton.findBone("totalScore");
        barBone = skeleton.skeleton.findBone("bar");
        dailyBestBone = skeleton.skeleton.findBone("dailyBest");
        bgBone = skeleton.skeleton.findBone("bg");
        highestScoreLabel = skeleton.skeleton.findSlot("highestScore");
        highestScoreText = skeleton.skeleton.getAttachment("highestScore", "highestScore");
         Bone victoryBone = skeleton.skeleton.findBone("victoryBone");

        // Victory skeleton is placed at victoryBone's world position once, at load.
        victorySkeleton = new SpineSkeleton(this, BitmapCacher.victoryStarSkeletonResources);
        victorySkeleton.skeleton.setPosition(victoryBone.getWorldX(), victoryBone.getWorldY());
        victoryCollision = new CollisionSpine(victorySkeleton.skeleton);
        levelNumberBone = victorySkeleton.skeleton.findBone("levelNumber");
        // Message shows the coin count before doubling. ScoreManager's coins are doubled and the
        // original amount is credited again, so 15 coins put 30 in the wallet in total and
        // ScoreManager then reports 30.
        doubleCoinsListener = new AdEventListener() {
            @Override
            public void onAdRewarded() {
                PlatformService.showMessageBox(1, "Congratulations", LocalizationManager.getLocalizedText("You earned") + " " + ScoreManager.getCoins() + " " +  LocalizationManager.getLocalizedText("extra Coins") + ".");
                int extraCoins = ScoreManager.getCoins();
                ScoreManager.setCoins(extraCoins*2);
                PlayerWallet.addToWallet(extraCoins, 1);
                ScoreManager.trackCoinsEarned("levelFail_doubleCoins", ScoreManager.getCoins(), LevelInfo.getCurrentLevel().getDisplayName());
                doubleCoinsClaimed = true;

            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailed() {

            }
        };
        SoundManager.loadSounds();

        try {
            // Font is shared with Game, so IncrementingValue text uses the same font as the other
            // labels.
            this.font = Game.whiteFont;
        } catch (Exception e) {
            e.printStackTrace();
        }

        buttonSelector = new ButtonSelector();
    }

    @Override
    public void render(PolygonSpriteBatch graphics) {
        // Black fill extends 150 px above and below the screen to cover offset areas, and is drawn
        // before the skeletons.
        Bitmap.drawPixelInts(graphics,0,-150,GameManager.screenWidth, GameManager.screenHeight+300,0,0,0,255);
        SpineSkeleton.render(graphics, skeleton.skeleton);
        SpineSkeleton.render(graphics, victorySkeleton.skeleton);

        if(highestScoreValue>0)
            Game.whiteFont.drawColoredString(graphics, "" + highestScoreValue, dailyBestBone.getWorldX(), dailyBestBone.getWorldY(), dailyBestBone.getScaleX(),255,245,132,255);

        enemiesKilledCounter.draw(graphics, enemiesKilledText);
        coinCounter.draw(graphics, coinCollectedText);
        healthCounter.draw(graphics, healthRemainingText);

        // Each score text appears only after its counter has completed and its flag is set.
        if(enemiesKilledCounter.isComplete() && firstScoreShown)
        Game.whiteFont.drawColoredString(graphics, "" + levelScoreText, enemiesKilledScoreText.getWorldX(), enemiesKilledScoreText.getWorldY(), enemiesKilledScoreText.getScaleX()*0.9f ,242, 224, 78,255);
        if(coinCounter.isComplete() && secondScoreShown)
        Game.whiteFont.drawColoredString(graphics, "" + coinScoreText, coinCollectedScoreText.getWorldX(), coinCollectedScoreText.getWorldY(),coinCollectedScoreText.getScaleX()*0.9f,242, 224, 78,255);
        if(healthCounter.isComplete() && thirdScoreShown)
        Game.whiteFont.drawColoredString(graphics, "" + healthScoreText, healthRemainingScoreText.getWorldX(), healthRemainingScoreText.getWorldY(), healthRemainingScoreText.getScaleX()*0.9f,242, 224, 78,255);

        // Total appears once showButtons is set by the end of score4.
        if(showButtons)
        Game.whiteFont.drawScaledString(graphics,""+totalText,totalScoreText.getWorldX(),totalScoreText.getWorldY(),totalScoreText.getScaleX()*0.9f);

        Game.whiteFont.drawStringOnBone(graphics, "Mission "+(LevelInfo.getCurrentLevel().getLevelIndex() + 1)+" Failed", levelNumberBone);

            // XP bar and chest are drawn only outside challenge mode and below max level;
            // otherwise the chest background attachment is cleared every frame.
            if (!ScreenLoading.isChallengeMode() && !PlayerDataManager.isMaxLevel()) {
                drawRewards(graphics);
                abilityChest.render(graphics);
            } else {
                skeleton.skeleton.setAttachment("chestBg", null);
            }

        if(Debug.debugMode)
            bounds.render(graphics);

    }

    @Override
    public void pointerPressed(int i, int i1, int i2) {

    }

    /**
     * The chest gets the tap first. Buttons respond only when shown as in update, and the actions
     * run later in onAnimationComplete.
     */
    @Override
    public void pointerReleased(int i2, int x, int y) {
        if(abilityChest.onTap(x,y))
            return;
        String str = collision.getCollidedBox(x, y);
        if (showButtons && (coinsAdded ||canContinue)) {
            if (str.equals("resume_box")) {
                // Next and level-select are not restarted while already playing, but double coins
                // can be restarted.
                if(skeleton.currentAnimation!=nextButtonId)
                    skeleton.playAnimation(nextButtonId, 1);

            }
            else if (str.equals("LevelSelect_box"))
            {
                if(skeleton.currentAnimation!=levelSelectButtonId)
                    skeleton.playAnimation(levelSelectButtonId, 1);

            }
            else if(str.equals("doubleCoins_box"))
                skeleton.playAnimation(doubleCoinsButtonId, 1);
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int command, int id, String[] extraInfo) {

    }

    @Override
    public void deallocate() {
    }

    @Override
    public void release() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void keyPressed(int keycode) {

    }

    /**
     * Empty, because rewarded ads on this screen report to doubleCoinsListener.
     */
    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdRewarded() {

    }

    @Override
    public void onAdFailed() {

    }

    public static void resetStatics() {

    }

    public static void clearStatics() {
    }

    @Override
    public void onShow() {

    }

    @Override
    public void pointerDragged(int i, int i1, int i2) {

    }
}
