/*
 * Shows a scrollable leaderboard with one panel per level, fed by a POST request that also submits
 * the player's own level scores. The constructor or initData either reuses the static cache or
 * starts a background thread; that thread's callback stores the raw response and hands it to
 * applyScores on the main thread. applyScores fills the cache and the panels. update, paint and
 * the pointer handlers then read the scroll offset and the visible range. Static fields outlive
 * each view instance, so a later view can show the last response without a new request.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.NetworkResponseListener;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;

public class ViewLeaderBoard extends GameView implements Runnable {
    /**
     * Raw text of the last server response; initData reapplies it when the cache is reused.
     */
    public static String responseData = "";
    /**
     * Level entries keyed by 1-based level number, so panel i reads key i + 1.
     */
    public static DictionaryKeyValue<Integer, LeaderBoardInfo> leaderBoardCache;
    /**
     * Rank values from the second part of the response, read by panel index in applyScores.
     */
    public static ArrayList<Integer> rankList;
    public static boolean forceReload = false;
    public static boolean firstVisitDone = false;
    /** The global board rather than the local one (TabbedViewBase sets it). */
    public static boolean showGlobal;


    public boolean loadFailed, isLoading, showScores;
    public GameFont textFont, colorFont;
    public Bitmap background;
    public TabbedViewBase tabbedView;
    public SkeletonResources skeleton;
    public ArrayList<LeaderBoardPanel> panels;
    public float topY;
    public int dragDistance;
    public int lastY;
    public String scoreSubmitData;

    /**
     * -999 means no pointer is tracked; only the first pointer down is followed until it is
     * released.
     */
    public int touchId = -999;
    public boolean analyticsEnabled;


    //Scrolling
    public float scrollOffset = 0;
    public float scrollDamping = 0.1f;
    /**
     * Inclusive range of panels drawn and hit-tested, or -1 before any panel has a positive score.
     */
    public int firstVisible = -1, lastVisible = -1;

    public boolean active;
    /**
     * Panel that the challenge tutorial points at, picked once in update and never reset
     * afterwards.
     */
    public int tutorialIndex = -1;
    public boolean dragging;

    /**
     * Panels are laid out 250 pixels apart from topY (18% of the screen height below the offset);
     * e.g. with offset 0 and height 1000, panel 2 starts at 180 + 500 = 680.
     */
    public ViewLeaderBoard(TabbedViewBase tv) {
        tabbedView = tv;
        skeleton = new SkeletonResources("Images/GUI/TabbedView/leaderboard/", .9f);
        panels = new ArrayList<>();

        rankList = new ArrayList<>();
        topY = GameManager.screenOffsetY + GameManager.screenHeight * .18f;
        for (int i = 0; i < LevelInfo.levels.size(); i++) {
            panels.add(new LeaderBoardPanel(i, getViewX() + GameManager.screenWidth / 2.0f, topY + (250 * i)));
        }

        // The cache is static, so an existing one from an earlier view is kept so that initData
        // can reuse it.
        if (leaderBoardCache == null) {
            leaderBoardCache = new DictionaryKeyValue<>();
        }
        background = new Bitmap("Images/GUI/TabbedView/bg1.png");
        initData();

        try {
            textFont = Game.thinFont;
            colorFont = textFont;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the 0-based index to the 1-based cache key; a missing level makes get return null,
     * and the exception from reading its scores is swallowed, so the caller sees null.
     */
    public static ArrayList<LeaderBoardInfoScore> getLevelScores(int index) {
        try {
            DictionaryKeyValue<Integer, LeaderBoardInfo> cache = leaderBoardCache;
            if (cache != null) {
                return cache.get(index + 1).scores;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /** A new best score makes the next leaderboard view load the scores afresh. */
    public static void setHasNewHighScore(boolean newHighScore) {
        forceReload = newHighScore;
    }

    /**
     * Expects "scores-ranks": scores is a '|' list in groups of four (username, name, 1-based
     * level, score), ranks is a '|' list of ints. E.g. "u|Ann|2|500-1|3" adds Ann's 500 to key 2
     * and sets panel 1 with rank 3. Parse or index errors propagate to loadScores, which flags the
     * load as failed.
     */
    public final void applyScores() {

        String[] necessaryData = responseData.split("-");
        String topScores = necessaryData[0];
        String[] levels = necessaryData[1].split("\\|");

        String[] scores = topScores.split("\\|");
        // Scores are emptied, but the keys stay, so levels missing from this response keep an
        // entry with no scores.
        if (leaderBoardCache != null) {
            Object[] keys = leaderBoardCache.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                leaderBoardCache.get((Integer)keys[i]).scores.clear();
            }
        }
        for (int i = 0; i < scores.length; i += 4) {

            String username = scores[i + 0];
            int levelIndex = Integer.parseInt(scores[i + 2]);
            String name = scores[i + 1];
            int score = Integer.parseInt(scores[i + 3]);
            LeaderBoardInfo leaderBoardInfo = leaderBoardCache.get((levelIndex));
            if (leaderBoardInfo != null) {
                leaderBoardInfo.addScore(new LeaderBoardInfoScore(name, username, score));
            } else {
                leaderBoardInfo = new LeaderBoardInfo(levelIndex);
                leaderBoardInfo.addScore(new LeaderBoardInfoScore(name, username, score));
                leaderBoardCache.put((levelIndex), leaderBoardInfo);
            }
        }


        for (int i = 0; i < levels.length; i++) {
            rankList.add(Integer.valueOf(levels[i]));
        }
        Object[] keys = leaderBoardCache.getAllKeys();
        // Key k maps to panel k - 1; each cached level gets its first stored score and its rank.
        for (int i = 0; i < keys.length; i++) {
            int panelIdx = (int) keys[i] - 1;
            LeaderBoardInfo info = leaderBoardCache.get((Integer) keys[i]);
            panels.get(panelIdx).setEntry(info.scores.get(0).name, info.scores.get(0).score, rankList.get(panelIdx));
        }
    }

    public final void loadScores() {
        // applyScores changes panels and their skeleton animations. On the main thread it runs at
        // once. From any other thread, such as the network callback, it is wrapped in a Runnable
        // and passed to Gdx.app.postRunnable instead.
        if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
            try {
                applyScores();
            } catch (Exception e) {
                isLoading = false;
                showScores = false;
                loadFailed = true;
            }
        } else {
            Gdx.app.postRunnable(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                applyScores();
                            } catch (Exception e) {
                                isLoading = false;
                                showScores = false;
                                loadFailed = true;
                            }
                        }
                    }
            );
        }
        Debug.print("");
    }

    /**
     * Sets the loading state and starts the request thread; paint shows "Loading" until the
     * callback clears isLoading.
     */
    public final void showLoading() {
        loadFailed = false;
        isLoading = true;
        showScores = false;
        startLoadThread();
    }

    /**
     * Clamps the pending offset so the first panel cannot move below topY and the last panel's
     * bottom edge cannot rise above getBottomY. E.g. first at 240, topY 250, offset 30: 270 > 250,
     * so the offset drops by 20 to 10 and the first panel lands on 250.
     */
    public final void updateScroll() {
        // lastVisible > 0 needs at least two visible panels, so a single panel is never scrolled.
        if ((firstVisible > -1 && lastVisible > 0)) {
            LeaderBoardPanel first = panels.get(firstVisible);
            LeaderBoardPanel last = panels.get(lastVisible);
            if ((scrollOffset > 0) && first.getY() + scrollOffset > getTopY()) {
                scrollOffset -= Math.abs((first.getY() + scrollOffset) - getTopY());

            } else if (scrollOffset < 0 && (last.getY() + last.collision.getHeight() / 2.0f) + scrollOffset < getBottomY()) {
                scrollOffset += Math.abs((last.getY() + last.collision.getHeight() / 2.0f) + scrollOffset - getBottomY());
            }
            for (int i = firstVisible; i <= lastVisible; i++) {
                panels.get(i).shift(scrollOffset);
            }
        }

        // Runs even without a visible range, so any leftover momentum fades with scrollDamping as
        // the step.
        scrollOffset = com.taltavik.gamemanager.Utility.lerp(scrollOffset, 0, scrollDamping);
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        Bitmap.drawBitmapRotated(g, background, getViewX() + GameManager.screenWidth / 2.0f - background.getWidth() / 2.0f, GameManager.screenOffsetY, background.getWidth() / 2.0f, 0, 0, 1, 1);
        // Loading wins over every other state; with no panel holding a positive score the failure
        // text is shown even after a good load.
        if (isLoading) {
            Game.whiteFont.drawString("Loading", g, (GameManager.screenWidth / 2.0f - (Game.whiteFont.stringWidth("Loading") / 2.0f)) + getViewX(), GameManager.screenHeight / 2 - (Game.whiteFont.getHeight() / 2));
        } else if (loadFailed || (firstVisible == -1 && lastVisible == -1)) {
            Game.whiteFont.drawString("Could not load scores", g, (GameManager.screenWidth / 2.0f - (Game.whiteFont.stringWidth("Could not load scores") / 2.0f)) + getViewX(), GameManager.screenHeight / 2);
            Game.whiteFont.drawString("Please Try Again later..", g, (GameManager.screenWidth / 2.0f - (Game.whiteFont.stringWidth("Please Try Again later..") / 2.0f)) + getViewX(), GameManager.screenHeight / 2 + (Game.whiteFont.lineHeight));
        } else if (showScores) {
            if (firstVisible > -1 && lastVisible > -1) {

                for (int i = firstVisible; i <= lastVisible; i++) {
                    panels.get(i).drawEntry(g);
                }
            }

        }
    }


    @Override
    public void onPointerDragged(int id, int x, int y) {
        // Ignored while the tutorial holds focus or the view is inactive, and for pointers other
        // than the tracked one.
        if (!TutorialManager.getInstance().hasFocusTarget() && active && touchId == id) {
            // Blends the offset halfway toward the finger's movement since the last event, which
            // smooths jumpy input.
            scrollOffset = com.taltavik.gamemanager.Utility.lerp(scrollOffset, y - lastY, .5f);
            lastY = y;

            // Movements that push the offset above 100 still scroll but add nothing to
            // dragDistance and do not set dragging.
            if (scrollOffset > 100) {
                return;
            }

            dragDistance += (int) Math.abs(scrollOffset);
            this.dragging = true;
        }
    }

    @Override
    public void onPointerDown(int id, int x, int y) {
        if (touchId == -999) {
            touchId = id;
            lastY = y;
            dragDistance = 0;
        }
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        // A drag of more than 10 pixels counts as a scroll: it returns before the tap and before
        // the offset reset, so the momentum keeps running in updateScroll.
        if (touchId == id) {
            dragging = false;
            touchId = -999;
            if (dragDistance > 10) {
                return;
            }
        }
        //clickUp
        if (firstVisible > -1 && lastVisible > -1) {
            for (int i = firstVisible; i <= lastVisible; i++) {
                panels.get(i).handleTap(x, y);
            }
        }
        // Clearing the offset stops the scroll at once after a tap.
        scrollOffset = 0;
    }


    @Override
    public void update() {
        //Update
        updateScroll();
        //Visible Range
        for (int i = 0; i < panels.size(); i++) {
            if (panels.get(i).score > 0) {
                lastVisible = i;
            } else {
                break;
            }
        }
        if (lastVisible >= 0) {
            firstVisible = 0;
        }
        if (firstVisible > -1 && lastVisible > -1) {
            for (int i = firstVisible; i <= lastVisible; i++) {
                panels.get(i).updateLayout();
                // The tutorial target is the first visible panel the player does not lead (tier
                // other than 1) whose level is already reachable.
                if (panels.get(i).tier != 1) {
                    if (tutorialIndex == -1) {
                        Level level = LevelInfo.getLevel(i);
                        if (level != null && level.getRequiredLevel() <= LevelInfo.getUnlockedLevel()) {
                            tutorialIndex = i;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g, float dellSeconds) {

    }

    @Override
    public void onUpdateMap(ModelBatch e) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onAppPause() {

    }

    @Override
    public void onDialogResult(int buttonID, int extraID, String[] coords) {

    }

    @Override
    public void focusEntityByName(int id, String data) {

    }

    @Override
    public void onKeyIgnored(int buttonID, int pointerValue) {

    }

    @Override
    public void onKeyDown(int buttonID, int extraID) {

    }

    @Override
    public void onKeyUp(int buttonID, int extraID) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void deallocate() {
        // panels becomes null, so this view must not be updated, painted or touched afterwards.
        panels.clear();
        panels = null;
        tabbedView = null;
    }

    /**
     * Moves panel index toward the vertical middle of the screen: the distance gets a positive
     * sign when the panel sits above the middle, then the same edge clamp as updateScroll is
     * applied.
     */
    public final void scrollToPanel(int index) {
        float offset = com.taltavik.gamemanager.Utility.distance(panels.get(index).getY(), GameManager.screenHeight / 2.0f);
        offset *= (panels.get(index).getY() < GameManager.screenHeight / 2.0f ? 1 : -1);
        if ((firstVisible > -1 && lastVisible > 0)) {
            LeaderBoardPanel first = panels.get(firstVisible);
            LeaderBoardPanel last = panels.get(lastVisible);
            if ((offset > 0) && first.getY() + offset > getTopY()) {
                offset -= Math.abs((first.getY() + offset) - getTopY());
            } else if (offset < 0 && (last.getY() + last.collision.getHeight() / 2.0f) + offset < getBottomY()) {
                offset += Math.abs((last.getY() + last.collision.getHeight() / 2.0f) + offset - getBottomY());
            }
            for (int i = firstVisible; i <= lastVisible; i++) {
                // shift records the move in pendingDelta, so the next activation can undo it
                // through undoScroll.
                panels.get(i).shift(offset);
            }
        }
    }

    @Override
    public void onScreenActivated() {
        super.onScreenActivated();
        analyticsEnabled = true;
        loadUuid();
        // Removes earlier scroll shifts and then recomputes base positions, because the screen
        // offset may have changed since the panels were built.
        for (int i = 0; i < panels.size(); i++) {
            panels.get(i).undoScroll();
        }

        topY = GameManager.screenOffsetY + GameManager.screenHeight * .18f;
        for (int i = 0; i < LevelInfo.levels.size(); i++) {
            panels.get(i).posY = topY + (250 * i);
        }
        // A challenge id above -1 means the view is being reopened after a challenge on that
        // level; the id is used directly as the panel index.
        if (ScreenLoading.getChallengeId() > -1) {
            int mode = ScreenLoading.getChallengeId();
            int id = ScreenLoading.getChallengeId();
            // A stored score that beats the panel's score becomes a golden tier-1 entry, shown
            // with the entry animation and the counter effect.
            if (PlayerDataManager.getLevelScore(id) > panels.get(id).score) {
                panels.get(id).setEntryAnimated(PlayerDataManager.getPlayerName(), PlayerDataManager.getLevelScore(id), 1);
                tabbedView.countEffect.start(2f);
            }
            scrollToPanel(mode);
        } else {
            if (firstVisible > -1 && lastVisible > -1) {
                if (tutorialIndex > -1) {
                    // The first time, the tutorial points at the target panel's challenge bone,
                    // and analytics is turned off so the click the tutorial leads to is not
                    // tracked.
                    if (!TutorialManager.getInstance().getChallengeTutShown()) {
                        Bone b = panels.get(tutorialIndex).challengeBone;
                        TabbedViewBase.prepareTutorial();
                        TutorialManager.getInstance().showTutorial(b, TutorialManager.upAnimId);
                        scrollToPanel(0);
                        analyticsEnabled = false;
                    } else {
                        // After the tutorial, any level where the player's stored score beats the
                        // leader is shown as golden without the entry animation.
                        for (int i = 0; i < panels.size(); i++) {
                            if (PlayerDataManager.getLevelScore(i) > panels.get(i).score) {
                                panels.get(i).setEntry(PlayerDataManager.getPlayerName(), PlayerDataManager.getLevelScore(i), 1);
                            }
                        }

                    }
                }
            }
        }
        Debug.print("");
        active = true;
        trackLeaderboardOpen();
    }

    /**
     * Reuses the cached board unless it is empty or a new high score forced a reload; the reuse
     * path reapplies the stored responseData.
     */
    public final void initData() {
        if (leaderBoardCache.size() != 0 && !forceReload) {
            showScores = true;
            isLoading = false;
            loadFailed = false;
            loadScores();
        } else {
            leaderBoardCache.clear();
            showLoading();
        }
    }

    public final void startLoadThread() {
        loadFailed = false;
        showScores = false;
        isLoading = true;
        // The network call runs on its own thread through run, so the calling thread is not
        // blocked; the results come back through loadScores.
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        sendScoreRequest();
    }

    /**
     * The body holds the UUID and player name, then the device or desktop parameters, the request
     * for three entries per level, and, only when the player has scores, a submitScore field.
     */
    public final void sendScoreRequest() {
        String fName = PlayerDataManager.getPlayerName();

        //Send post data
        String postData = "&UUID=" + GameManager.uuid + "&fname=" + fName;

        Debug.print("postData: " + postData);
        //Request the top 3 scores of every level.
        String postData2 = "&packageName=" + Utility.getPackageName() + "&responseEntriesCount=" + 3 + "&levelEntriesCount=" + LevelInfo.levels.size();

        String scoreSubmissionPost = buildSubmitData();
        String scoreData = "";


        if (!scoreSubmissionPost.equals("")) {
            scoreData = "&submitScore=" + scoreSubmissionPost;
        }
        // On desktop buildParams returns postData2 plus extra fields, so postData2 is appended
        // after it again; on other platforms the device query string comes first.
        postData += buildParams(postData2) + postData2 + scoreData;


        PlatformService.sendPostRequest("https://leaderboards.example/scores.php", postData,
                new NetworkResponseListener() {
                    @Override
                    public void onResponse(String leaderboardsPacket) {
                        Debug.print("response:" + leaderboardsPacket);
                        try {
                            // A non-null packet is stored and parsed; a null packet or an
                            // exception marks the load as failed, so paint shows the retry text.
                            if (leaderboardsPacket != null) {
                                responseData = leaderboardsPacket;
                                loadFailed = false;
                                showScores = true;
                                isLoading = false;
                                loadScores();
                            } else {
                                loadFailed = true;
                                isLoading = false;
                                showScores = false;
                            }
                        } catch (Exception e) {
                            loadFailed = true;
                            isLoading = false;
                            showScores = false;
                        }
                    }
                }
        );
    }

    public final float getTopY() {
        return topY;
    }

    /**
     * With fewer than five visible panels the limit is the last panel's bottom edge; from five
     * onward it is 90% of the screen height.
     */
    public final float getBottomY() {
        if (lastVisible < 5) {
            return panels.get(lastVisible).posY + panels.get(lastVisible).collision.getHeight() / 2.0f;
        } else {
            return GameManager.screenHeight * .9f;
        }
    }

    public final void loadUuid() {
        // Make sure a UUID exists before talking to the server
        boolean hasUUID = (Storage.get("UUID", null) != null);
        // A stored UUID is reused so the server sees the same player across sessions; otherwise
        // GameManager creates one.
        if (hasUUID) {
            GameManager.uuid = Storage.get("UUID", "");
        } else {
            GameManager.generateUUID();
        }
    }

    @Override
    public void deactivate() {
        // Clearing active stops drag handling while the view is hidden.
        super.deactivate();
        active = false;
    }

    /**
     * One panel per level: a Spine skeleton whose bones place the text, a collision shape for
     * taps, and an animation that marks the player as leader (golden) or not (normal).
     */
    public class LeaderBoardPanel implements AnimationEventListener {
        public float posX, posY;
        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        public int index, tier;
        public String name = "No Leader yet";
        public int score = 0;
        public Bone name1Bone, name2Bone, score1Bone, score2Bone, missionBone, challengeBone;
        /**
         * Sum of scroll shifts since the last activation; undoScroll subtracts it to restore the
         * base position.
         */
        public float pendingDelta = 0;
        public final int normalPanelId = PlatformService.stringToId("normalPanel");
        public final int goldenPanelId = PlatformService.stringToId("goldenPanel");
        public final int goldenEntryId = PlatformService.stringToId("goldenPanel_entry");
        public final int panelId = PlatformService.stringToId("panel");
        public final int challengeClickId = PlatformService.stringToId("challengeClick");
        public int currentAnim = 0;

        public LeaderBoardPanel(int index, float posX, float posY) {
            this.index = index;
            skeleton = new SpineSkeleton(this, ViewLeaderBoard.this.skeleton);
            collision = new CollisionSpine(skeleton.skeleton);
            currentAnim = panelId;
            skeleton.setAnimation(panelId, true);
            this.posX = posX;
            this.posY = posY;
            name1Bone = skeleton.skeleton.findBone("name1");
            name2Bone = skeleton.skeleton.findBone("name2");
            score1Bone = skeleton.skeleton.findBone("score1");
            score2Bone = skeleton.skeleton.findBone("score2");
            skeleton.skeleton.findBone("level");
            missionBone = skeleton.skeleton.findBone("mission");
            challengeBone = skeleton.skeleton.findBone("challenge");

        }

        public void drawEntry(PolygonSpriteBatch g) {
            SpineSkeleton.drawSkeleton(g, skeleton.skeleton);
            // Golden panels show the player's own name and score, because tier 1 means the player
            // leads; normal panels show the leader and a "You" row with the player's stored score.
            if (currentAnim == goldenPanelId || currentAnim == goldenEntryId) {
                colorFont.drawScaledColoredString(g, "" + PlayerDataManager.getPlayerName(), name1Bone.getWorldX(), name1Bone.getWorldY(), name1Bone.getScaleX(), 255, 255, 62, 255);
                colorFont.drawScaledColoredString(g, "" + score, score1Bone.getWorldX(), score1Bone.getWorldY(), score1Bone.getScaleX(), 255, 232, 101, 255);

            } else if (currentAnim == normalPanelId) {
                colorFont.drawScaledString(g, "" + name, name1Bone.getWorldX(), name1Bone.getWorldY(), name1Bone.getScaleX());
                colorFont.drawScaledColoredString(g, "" + score, score1Bone.getWorldX(), score1Bone.getWorldY(), score1Bone.getScaleX(), 255, 242, 133, 255);
                textFont.drawScaledString(g, "You", name2Bone.getWorldX(), name2Bone.getWorldY(), name2Bone.getScaleX());
                textFont.drawScaledString(g, "" + PlayerDataManager.getLevelScore(index), score2Bone.getWorldX(), score2Bone.getWorldY(), score2Bone.getScaleX());
            }
            // The label is 1-based, while index is 0-based.
            Game.whiteFont.drawScaledColoredString(g, "MISSION " + (index + 1), missionBone.getWorldX(), missionBone.getWorldY(), missionBone.getScaleX(), 223, 234, 244, 255);
        }

        public void shift(float shift) {
            posY += shift;
            pendingDelta += shift;
        }

        public float getY() {
            return posY;
        }

        public void undoScroll() {
            posY -= pendingDelta;
            pendingDelta = 0;
        }

        public void setEntry(String name, int score, int tier) {
            this.name = name;
            this.score = score;
            this.tier = tier;
            if (tier == 1) {
                currentAnim = goldenPanelId;
            } else {
                currentAnim = normalPanelId;
            }
            skeleton.setAnimation(currentAnim, true);
        }

        /**
         * The golden entry animation plays once; onAnimationComplete then switches to the looping
         * golden panel.
         */
        public void setEntryAnimated(String name, int score, int tier) {
            this.name = name;
            this.score = score;
            this.tier = tier;
            if (tier == 1) {
                currentAnim = goldenEntryId;
                skeleton.setAnimation(currentAnim, false);
            } else {
                currentAnim = normalPanelId;
                skeleton.setAnimation(currentAnim, true);
            }
        }

        public void updateLayout() {
            // The challenge button is shown only when the level is unlocked, which matches the
            // check in handleTap.
            if (LevelInfo.getUnlockedLevel() >= index) {
                skeleton.skeleton.setAttachment("challenge", "challenge");
            } else {
                skeleton.skeleton.setAttachment("challenge", null);
            }
            // The view's x offset is added on each layout call, so the panel follows the view as
            // the tabbed view moves.
            skeleton.skeleton.setPosition(getViewX() + posX, posY);
            skeleton.update();
            collision.update();
        }


        public void handleTap(int x, int y) {
            // While the tutorial holds focus, only the tutorial's panel accepts taps.
            if (TutorialManager.getInstance().hasFocusTarget()) {
                if (index != tutorialIndex) {
                    return;
                }
            }
            if (collision.getCollidedBox(x, y).equals("challengeBox")) {
                // Skipped while the click animation is already playing, so repeated taps cannot
                // start the challenge twice.
                if (skeleton.currentAnimation != challengeClickId) {
                    if (index <= LevelInfo.getUnlockedLevel()) {
                        skeleton.playAnimation(challengeClickId, 1);
                        TabbedViewBase.onChallengeClicked();
                        TutorialManager.getInstance().showTutorial(null, TutorialManager.upAnimId);
                        TutorialManager.getInstance().markChallengeTutShown();
                    }
                }
            }
        }

        @Override
        public void onAnimationLoop(int trackIndex, int loopCount) {

        }

        /**
         * The level starts only when the click animation ends: it sets the current level, applies
         * abilities, records the challenge with the panel's leader name, logs it and switches
         * view.
         */
        @Override
        public void onAnimationComplete(int eventIndex) {
            if (eventIndex == challengeClickId) {
                LevelInfo.setCurrentLevel(index);
                applyAbilities();
                ScreenLoading.setChallenge("" + name, index);
                trackChallengeClick();
                Game.switchViewWithStack(500);
                skeleton.setAnimation(this.currentAnim, true);

            } else if (eventIndex == goldenEntryId) {
                currentAnim = goldenPanelId;
                skeleton.setAnimation(this.currentAnim, true);
            }
        }


        public final void applyAbilities() {
            if (tabbedView != null) {
                tabbedView.applyAbilities();
            }
        }
        @Override
        public void onAnimationEvent(int trackIndex, float setAnimationTime, String eventName) {

        }
    }

    /**
     * The first call is skipped through a static flag, so only later openings are logged, with the
     * unlocked level in 1-based form, the upgrade count and currency 1.
     */
    public final void trackLeaderboardOpen() {
        if (!firstVisitDone) {
            firstVisitDone = true;
            return;
        }
        try {
            com.taltavik.riextensions.utilities.DictionaryKeyValue data = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
            data.put("unlockedLevel", LevelInfo.getUnlockedLevel() + 1);
            data.put("unlockedUpgrades", AbilityManager.getUnlockedUpgradeCount());
            data.put("currency", ""+ PlayerWallet.getCurrency(1));
            AnalyticsManager.logEvent("leaderboardClicked", data, false);

            DebugScreenDisplay.showMessage("leaderboardClicked|"+LevelInfo.getUnlockedLevel()+"|"+AbilityManager.getUnlockedUpgradeCount()+"|"+PlayerWallet.getCurrency(1)+"|", 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turned off while the challenge tutorial is showing, so a click the tutorial leads to is not
     * logged.
     */
    public final void trackChallengeClick() {
        if (!analyticsEnabled) {
            return;
        }
        try {
            com.taltavik.riextensions.utilities.DictionaryKeyValue data = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
            data.put("level", ""+LevelInfo.getCurrentLevel().getId());
            AnalyticsManager.logEvent("challengeClicked", data, false);
            DebugScreenDisplay.showMessage("challengeClicked|"+LevelInfo.getCurrentLevel().getId(), 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Builds "level|score;" pairs for every level the player has scored in
    public String buildSubmitData() {
        int levelCount = LevelInfo.levels.size();

        scoreSubmitData = "";
        for (int i = 0; i < levelCount; i++) {
            int modeScore = PlayerDataManager.getLevelScore(i);
            if (modeScore > 0) {
                String scorePair = (i + 1) + "|" + modeScore;
                scoreSubmitData += scorePair + ";";
            }
        }
        return scoreSubmitData;
    }

    /**
     * On non-desktop platforms the argument is replaced by the device parameter query string; on
     * desktop fixed app and device fields are appended to it.
     */
    public final String buildParams(String postData) {
        if (!(Gdx.app.getType() == Application.ApplicationType.Desktop)) {
            postData = Utility.toQueryString(Utility.getDeviceParams(false));
        } else {
            postData += "&appVersion=" + 150;
            postData += "&appName=" + ExtensionGDX.clientInterface.getAppName();
            postData += "&deviceUID=" + "desktopID";
        }
        return postData;
    }
    @Deprecated
    public static void setLegacyFlag(boolean legacy) {
    }

}
