/*
 * Holds static difficulty state that is driven by consecutive wins and losses. recordWin and
 * recordLose keep separate streaks, and each call clears the opposite streak. Once the streak
 * reaches its configured length while enabled, the signed meterCount moves one step in that
 * direction after any opposite-signed value is cleared. The getters turn meterCount and
 * streakBonus into multipliers. loadConfig fills the tuning values from the current level's JSON,
 * and reset clears streaks and meter and disables the system.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.newgameproject.LevelInfo;

import org.json.JSONObject;

public class DynamicDifficulty {

    /**
     * Streak counters are floats that are compared against the integer thresholds winStreakN and
     * loseStreakN.
     */
    public static float winStreak;
    public static float loseStreak;
    public static float playerHpMultiplier;
    public static float enemyHpMultiplier;
    public static float enemyBulletDamageMultiplier;
    public static float meterCount;
    public static int winStreakN;
    public static int loseStreakN;
    public static boolean enabled;
    public static float streakBonus;

    /**
     * Upper cap for getEnemyHpMultiplier; loadConfig restores 0.2 when the level config omits the
     * cap key.
     */
    public static float maxEnemyHpMultiplier = 0.2f;

    /**
     * streakBonus is 1 after a win-triggered meter step and 0 after a loss-triggered step or
     * reset, so this returns either the full multiplier or 0.
     */
    public static float getEnemyBulletDamage() {
        return enemyBulletDamageMultiplier * streakBonus;
    }

    /**
     * Caps only from above: 0.05 at meter 3 gives 0.15, and at meter 5 gives 0.25, which is capped
     * to the max of 0.2. Negative meters give uncapped negative values.
     */
    public static float getEnemyHpMultiplier() {
        float result = enemyHpMultiplier * meterCount;
        if (result > maxEnemyHpMultiplier) {
            return maxEnemyHpMultiplier;
        }
        return result;
    }

    public static float getHealthMultiplier() { return getEnemyHpMultiplier(); }

    /**
     * The sign is flipped relative to the meter: with multiplier 0.1, meter 2 gives -0.2 and meter
     * -1 gives 0.1.
     */
    public static float getPlayerHpMultiplier() {
        return -playerHpMultiplier * meterCount;
    }

    /**
     * Loaded multipliers and thresholds are kept, but enabled becomes false, so loadConfig must
     * run again to re-enable.
     */
    public static void reset(){
        winStreak = 0;
        loseStreak = 0;
        meterCount = 0;
        streakBonus = 0;
        enabled = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void recordLose() {
        // Streaks are counted even while disabled; only the meter step depends on enabled.
        resetWinStreak();
        loseStreak++;
        // This holds once loseStreak reaches loseStreakN; with N 3 it fires on the third straight
        // loss. A positive meter is zeroed first, so the step lands at -1.
        if (isEnabled() && loseStreakN - loseStreak < 1) {
            if (meterCount > 0) {
                meterCount = 0;
            }
            resetLoseStreak();
            streakBonus = 0;
            meterCount--;
        }
    }

    public static void onLevelFailed() { recordLose(); }

    public static void recordWin() {
        resetLoseStreak();
        winStreak++;
        // Mirror of recordLose: with winStreakN 2, the second straight win zeroes a negative meter
        // and then raises it by one.
        if (isEnabled() && winStreakN - winStreak < 1) {
            if (meterCount < 0) {
                meterCount = 0;
            }
            resetWinStreak();
            streakBonus = 1;
            meterCount++;
        }
    }

    public static void loadConfig() {
        JSONObject configs = LevelInfo.getCurrentLevel().dynamicDifficultyConfig;
        // A level without this config disables the system but keeps values loaded earlier.
        if (configs == null) {
            enabled = false;
            return;
        }

        try {
            // enabled is set before parsing. If a key is missing or unparsable, the exception is
            // printed and the fields parsed before it keep their new values.
            enabled = true;
            playerHpMultiplier = Float.parseFloat(configs.getString("playerHpMultiplier"));
            enemyHpMultiplier = Float.parseFloat(configs.getString("enemyHpMultiplier"));
            winStreakN = Integer.parseInt(configs.getString("winStreakN"));
            loseStreakN = Integer.parseInt(configs.getString("loseStreakN"));
            enemyBulletDamageMultiplier = Float.parseFloat(configs.getString("enemyBulletDamageMultiplier"));
            if (configs.has("enemyHpMultiplierMaxValue"))
                maxEnemyHpMultiplier = Float.parseFloat(configs.getString("enemyHpMultiplierMaxValue"));
            else
                maxEnemyHpMultiplier = 0.2f;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void resetLoseStreak() {
        loseStreak = 0;
    }

    public static void resetWinStreak() {
        winStreak = 0;
    }

    /**
     * Clears the debug display first, so only these values show.
     */
    public static void printDebug() {
        DebugScreenDisplay.clearDebugValues();
        DebugScreenDisplay.addDebugValue("WinStreak", winStreak);
        DebugScreenDisplay.addDebugValue("LoseStreak", loseStreak);
        DebugScreenDisplay.addDebugValue("N-WinStreak", winStreakN);
        DebugScreenDisplay.addDebugValue("N-LoseStreak", loseStreakN);
        DebugScreenDisplay.addDebugValue("MeterCount", meterCount);
        DebugScreenDisplay.addDebugValue("PlayerHpMultiplier", getPlayerHpMultiplier());
        DebugScreenDisplay.addDebugValue("enemyHpMultiplier", getEnemyHpMultiplier());
        DebugScreenDisplay.addDebugValue("enemyBulletDamageMultiplier", getEnemyBulletDamage());

    }

}
