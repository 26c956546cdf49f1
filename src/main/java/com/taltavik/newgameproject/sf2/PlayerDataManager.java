/*
 * All state is static and is loaded from Storage by loadPlayerData. Most setters change only
 * memory; values reach Storage through save, saveXp, saveLevelScores or setUserName. addXp adds
 * XP; callers check isLevelUpReady and then call levelUp, which takes off the rank's requirement
 * and saves level and XP. Many getters are the same value under other spellings.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.platform.Storage;

/**
 * The player's progress: XP and level (ranks from PlayerRankInfo), best score per level, name and
 * kill, death and trophy counts. Kept in Storage under "data.".
 */
public class PlayerDataManager {
    /**
     * The fixed number of per-level score slots; level indexes run from 0 to 99.
     */
    public static final int LEVEL_COUNT = 100;

    public static int level = 1;
    public static int currentXp;
    public static String userName = "";
    public static int kills;
    public static int deaths;
    public static int trophies;
    public static int totalEnemies;
    public static long maxPoints;
    /**
     * Indexed by level index; getLevelScore and setLevelScore throw for indexes outside 0 to 99.
     */
    public static int[] levelScores = new int[LEVEL_COUNT];

    public static void initialize() {
        loadPlayerData();
    }

    public static void loadPlayerData() {
        // Missing keys fall back to level 1 and zero counts.
        level = Integer.parseInt(Storage.get("data.level", "1"));
        currentXp = Integer.parseInt(Storage.get("data.xp", "0"));
        userName = Storage.get("data.name", "");
        kills = Integer.parseInt(Storage.get("data.kills", "0"));
        deaths = Integer.parseInt(Storage.get("data.deaths", "0"));
        trophies = Integer.parseInt(Storage.get("data.trophies", "0"));
        totalEnemies = Integer.parseInt(Storage.get("data.enemies", "0"));
        maxPoints = Long.parseLong(Storage.get("data.points", "0"));
        // A comma list in which empty entries read as 0. Entries past 100 are ignored, and slots
        // past the end of the saved list keep their current values. For example, "10,,5" gives 10,
        // 0, 5.
        String[] scores = Storage.get("data.scores", "").split(",");
        for (int i = 0; i < scores.length && i < LEVEL_COUNT; i++) {
            levelScores[i] = scores[i].isEmpty() ? 0 : Integer.parseInt(scores[i]);
        }
    }

    public static void save() {
        saveXp();
        Storage.save("data.name", userName);
        Storage.save("data.kills", "" + kills);
        Storage.save("data.deaths", "" + deaths);
        Storage.save("data.trophies", "" + trophies);
        Storage.save("data.enemies", "" + totalEnemies);
        Storage.save("data.points", "" + maxPoints);
        saveLevelScores();
    }

    public static void syncData() {
        save();
    }

    public static void saveXp() {
        Storage.save("data.level", "" + level);
        Storage.save("data.xp", "" + currentXp);
    }

    public static void saveLevelScores() {
        StringBuilder scores = new StringBuilder();
        for (int i = 0; i < LEVEL_COUNT; i++) {
            // Always writes all 100 slots, such as "10,0,5,0,...".
            scores.append(i == 0 ? "" : ",").append(levelScores[i]);
        }
        Storage.save("data.scores", scores.toString());
    }

    /**
     * Reads the saved values again.
     */
    public static void refreshProgress() {
        loadPlayerData();
    }

    public static void onLevelFailed() {
        // Saves the death right away, along with everything else.
        deaths++;
        save();
    }

    public static void onNewHighScore() {
        // Not saved here; the count is stored on the next save.
        trophies++;
    }

    public static int getCurrentXp() {
        return currentXp;
    }

    public static int getCurrentXP() {
        return getCurrentXp();
    }

    public static int getXp() {
        return getCurrentXp();
    }

    public static int getProgress() {
        return getCurrentXp();
    }

    public static int getXpForNextLevel() {
        // The requirement for the current level, taken from PlayerRankInfo.
        return PlayerRankInfo.getXpForRank(level);
    }

    public static int getXPForNextLevel() {
        return getXpForNextLevel();
    }

    public static int getProgressForNextRank() {
        return getXpForNextLevel();
    }

    public static int getLevel() {
        return level;
    }

    public static int getPlayerLevel() {
        return getLevel();
    }

    public static boolean isMaxLevel() {
        // A max rank of 0 or less means there is no cap.
        return PlayerRankInfo.getMaxRank() > 0 && level >= PlayerRankInfo.getMaxRank();
    }

    public static boolean isLevelUpReady() {
        // For example, at level 2 with a requirement of 100 and 130 XP, the player is ready.
        return !isMaxLevel() && currentXp >= getXpForNextLevel();
    }

    public static boolean canLevelUp() {
        return isLevelUpReady();
    }

    /**
     * The XP the rank took is spent; the rest carries over.
     */
    public static void levelUp() {
        // Subtracts before incrementing, so the current level's requirement is used: 130 - 100
        // leaves 30 at level 3. One level per call; repeat while isLevelUpReady holds.
        currentXp -= getXpForNextLevel();
        level++;
        saveXp();
    }

    public static void addXp(int levelIndex, int amount) {
        // levelIndex is not used. XP stays in memory until saveXp or save.
        currentXp += amount;
    }

    public static void addXP(int levelIndex, int amount) {
        addXp(levelIndex, amount);
    }

    public static int getLevelScore(int levelIndex) {
        return levelScores[levelIndex];
    }

    public static int getBestScore(int levelIndex) {
        return getLevelScore(levelIndex);
    }

    public static int getHighScore(int levelIndex) {
        return getLevelScore(levelIndex);
    }

    /**
     * Keeps the better of the saved and the new score.
     */
    public static void setLevelScore(int levelIndex, int score) {
        // A lower score never replaces a higher one; it stays in memory until saveLevelScores.
        levelScores[levelIndex] = Math.max(levelScores[levelIndex], score);
    }

    public static String getPlayerName() {
        return userName;
    }

    public static boolean hasUserName() {
        return !userName.isEmpty();
    }

    public static void setUserName(String name) {
        userName = name;
        // Saved immediately, unlike most setters.
        Storage.save("data.name", userName);
    }

    public static int getKills() {
        return kills;
    }

    public static int getDeaths() {
        return deaths;
    }

    public static int getTrophies() {
        return trophies;
    }

    public static void incrementTotalEnemies() {
        // Each counted enemy also counts as a kill.
        totalEnemies++;
        kills++;
    }

    public static void addMaxPoints(int points) {
        maxPoints += points;
    }

    /**
     * The ability screen explains itself once the player has a level to spend.
     */
    public static boolean shouldShowAbilityTutorial() {
        return level >= 2;
    }
}
