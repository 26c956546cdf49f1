/*
 * All score state is static and shared; an instance is needed only for addScore and addEvent.
 * loadConfig must run before the level's map is built, so addEnemy calls during building count
 * toward enemyCount. During play, kills are compared with that count to call pauseAdTimer and to
 * compute stars, and update recomputes the distance gauge each frame. commitScore keeps the best
 * score per level in Storage, and the log methods send analytics events with place, amount and
 * level parameters.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The score of the level being played. Game events are scored by the type id of the object they
 * come from, with the points Configs/Score.csv gives that id ("typeId,points" lines, 0 for ids it
 * does not list); an event of an enemy (type 432) is a kill. Coins are counted apart. Stars are
 * the share of the level's enemies killed, out of 3. The distance gauge is the way made from
 * HUDManager's start point towards its target point.
 */
public class ScoreManager {
    public static final int ENEMY_TYPE = 432;
    public static final float MAX_STARS = 3;

    /**
     * Created by loadConfig and null before it, so calls on it need loadConfig first.
     */
    public static ScoreManager instance;
    public static ConfigrationAttributes pointsByType;
    public static int score;
    public static int coins;
    public static int killCount;
    public static int enemyCount;
    public static int wave;
    public static int wavesCleared;
    /**
     * distance runs from 0 to maxDistance, the start-to-target length; update recomputes both.
     */
    public static float distance;
    public static float maxDistance;

    /** Runs before the level's map is made; its enemies are counted as they are made (addEnemy). */
    public static void loadConfig() {
        pointsByType = new ConfigrationAttributes("Configs/Score.csv");
        instance = new ScoreManager();
        enemyCount = 0;
    }

    /** A new attempt: nothing scored, collected or killed yet; the level's enemies stay counted. */
    public static void reset() {
        score = coins = killCount = wave = wavesCleared = 0;
        distance = maxDistance = 0;
    }

    /**
     * An event of an object of that type, e.g. a ride's shot or an enemy's death. The level's goal
     * is met when its last enemy dies: the level-end timer starts (ViewGameplay.adTimer).
     */
    public void addScore(int typeId, Entity source) {
        addScore(typeId);
        if (typeId == ENEMY_TYPE) {
            killCount++;
            // The check is equality, so pauseAdTimer is called once, on the kill that reaches the
            // count. With enemyCount 0 the first kill makes 1, which never matches.
            if (killCount == enemyCount) {
                ViewGameplay.getInstance().pauseAdTimer();
            }
        }
    }

    public void addScore(int typeId) {
        // The id becomes its string key, so 432 reads "432". The float points are truncated, so
        // 12.9 adds 12.
        score += (int) pointsByType.getFloat("" + typeId);
    }

    public void addEvent(int typeId, Entity source) {
        addScore(typeId, source);
    }

    /** Counts an enemy of the level, for the stars. */
    public static void addEnemy() {
        enemyCount++;
    }

    public static void update() {
        Point start = HUDManager.playerStartPosition, target = HUDManager.targetPoint;
        if (start != null && target != null && ViewGameplay.playerQuery.getPlayer() != null) {
            maxDistance = Utility.distance(start, target);
            // Start 1000 from target and player 400 from it give distance 600. Standing farther
            // away than the start is clamped to 0.
            distance = Math.max(0, maxDistance - Utility.distance(ViewGameplay.playerQuery.getPlayer().position, target));
        }
    }

    public static int getScore() {
        return score;
    }

    public static void setScore(int value) {
        score = value;
    }

    public static int getCoins() {
        return coins;
    }

    public static void setCoins(int value) {
        coins = value;
    }

    public static int getCoinsCollected() { return getCoins(); }

    public static void setCoinsCollected(int value) { setCoins(value); }

    public static int getKillCount() {
        return killCount;
    }

    public static float getMaxStars() {
        return MAX_STARS;
    }

    /** All stars when the level has no enemies. */
    public static float getStars() {
        // Kills are capped at enemyCount, so stars never exceed 3. Four of 6 killed gives 3 * 4 /
        // 6 = 2.
        return enemyCount == 0 ? MAX_STARS : MAX_STARS * Math.min(killCount, enemyCount) / enemyCount;
    }

    public static void onWaveStarted() {
        wave++;
    }

    public static void onWaveCleared() {
        wavesCleared++;
    }

    /** Keeps the best score of the current level in Storage ("BestScore<level index>"). */
    public static void commitScore() {
        String key = "BestScore" + LevelInfo.getCurrentLevel().getLevelIndex();
        // A missing key reads as "0", so the first positive score is saved, and afterwards only a
        // higher one replaces it.
        if (score > Integer.parseInt(Storage.get(key, "0"))) {
            Storage.save(key, "" + score);
        }
    }

    public static void paintDebug(PolygonSpriteBatch g) {
        Bitmap.drawText(g, "score " + score + " coins " + coins + " kills " + killCount + "/" + enemyCount, 20, 60);
    }

    /** Coins the player got at a place of the game, logged as "coinsEarned". */
    public static void trackCoinsEarned(String place, int amount, String level) {
        log("coinsEarned", place, amount, level);
    }

    public static void logCoinEvent(String place, int amount, String level) { trackCoinsEarned(place, amount, level); }

    /** Coins the player spent at a place of the game, logged as "coinsSpent". */
    public static void trackCoinsSpent(String place, int amount, int level) {
        log("coinsSpent", place, amount, "" + level);
    }

    public static void logCurrencySpent(String place, int amount, int level) { trackCoinsSpent(place, amount, level); }

    public static void logEvent(String eventName, int amount, int level) {
        // The event name doubles as the place.
        log(eventName, eventName, amount, "" + level);
    }

    /** An item bought at a place, with coins or, when viaStore is set, through the store. */
    public static void recordPurchase(String place, String itemId, int cost, String level, boolean viaStore) {
        // log adds place, amount and level to this map before sending.
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("item", itemId);
        params.put("viaStore", "" + viaStore);
        log("itemPurchased", place, cost, level, params);
    }

    public static void submitScore(String place, String itemId, int cost, String level, boolean viaStore) { recordPurchase(place, itemId, cost, level, viaStore); }

    public static void log(String eventName, String place, int amount, String level) {
        log(eventName, place, amount, level, new DictionaryKeyValue());
    }

    /** Analytics failures are printed and the game goes on. */
    public static void log(String eventName, String place, int amount, String level, DictionaryKeyValue params) {
        // place, amount and level are written into the given map, overwriting those keys if
        // present and leaving its other entries.
        try {
            params.put("place", place);
            params.put("amount", "" + amount);
            params.put("level", level);
            AnalyticsManager.logEvent(eventName, params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
