/*
 * Holds the level list and the player's progress as statics. initialize loads one world's levels
 * and clears the selection. setCurrentLevel or clearCurrentLevel pick the level to play.
 * unlockNextLevel and saveLevelProgress record results in Storage against the selected level's
 * index, so a level must be selected before they run. The getters built on getUnlockedLevel all
 * return the same stored index.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * The levels of a world, read from jsonFiles/levels<world>.json (a "levels" array of level
 * configs, see Level.populate), the level being played and the player's progress: the highest
 * unlocked level index is kept in Storage under "UnlockedLevel", a level's stars under
 * "LevelStarInfo_LevelCurrent<index>".
 */
public class LevelInfo {

    /** The rules of the game mode being played; mode 1001 and modes with usesInGameItems use in-game items. */
    public static class GameMode {
        public int modeId = 1000;
        public boolean usesInGameItems;
        public boolean checkUpgradeStatus;
        public int requiredDamage;
        public int requiredFireRate;
        public int requiredAccuracy;
    }

    public static ArrayList<Level> levels = new ArrayList<>();
    /** The level being played, null when none is chosen. */
    public static Level selectedLevel;
    public static GameMode gameMode = new GameMode();
    /** Ability ids used in the current level, by slot 1 to 3. */
    public static String[] selectedUpgrades = new String[4];

    public static void initialize(int world) {
        levels = new ArrayList<>();
        // The file is read from internal assets, and each entry gets its position in the array as
        // its index.
        JsonValue root = new JsonReader().parse(Gdx.files.internal("jsonFiles/levels" + world + ".json"));
        JsonValue entries = root.get("levels");
        for (int i = 0; i < entries.size; i++) {
            levels.add(Level.load(i, entries.get(i)));
        }
        selectedLevel = null;
    }

    public static String getResourcePath(Level level) {
        // Area 2 and name L5 give Levels/area2/L5.
        return "Levels/area" + level.areaId + "/" + level.name;
    }

    public static String getMapPath(Level level) {
        // This is built from the level's own resourcePath field, not from getResourcePath.
        return level.resourcePath + "/map.json";
    }

    /** The asset bundle that holds the level's area. */
    public static String getBundleName(Level level) {
        return "area" + level.areaId;
    }

    public static boolean isLocked(int levelIndex) {
        // With index 2 unlocked, indexes 0 to 2 can be played and 3 is locked.
        return levelIndex > getUnlockedLevel();
    }

    /** The index of the highest unlocked level; the first level is always unlocked. */
    public static int getUnlockedLevel() {
        return Integer.parseInt(Storage.get("UnlockedLevel", "0"));
    }

    public static int getUnlockedLevelIndex() { return getUnlockedLevel(); }

    public static int getLastUnlockedLevel() { return getUnlockedLevel(); }

    public static int getHighestUnlockedLevel() { return getUnlockedLevel(); }

    /** The interstitial cap counts the levels the player got through, that is the unlocked ones. */
    public static int getLevelsPlayed() { return getUnlockedLevel(); }

    public static Level getLevel(int index) {
        // An out-of-range index gives null instead of throwing.
        return index >= 0 && index < levels.size() ? levels.get(index) : null;
    }

    public static Level getCurrentLevel() {
        return selectedLevel;
    }

    public static Level getCurrent() { return getCurrentLevel(); }

    public static void setCurrentLevel(int index) {
        selectedLevel = getLevel(index);
        if (selectedLevel != null) {
            // The level takes the game's current difficulty config each time it is selected.
            selectedLevel.dynamicDifficultyConfig = Game.dynamicDifficultyConfig;
        }
    }

    /**
     * The current level is done with, the last mission or a premium one cleared: what gameplay
     * plays next is a mission picked at random between Game.minRandomLevel and maxRandomLevel
     * (mission numbers, kept within the list).
     */
    public static void clearCurrentLevel() {
        int last = levels.size();
        int from = Math.min(Game.minRandomLevel, last), to = Math.min(Game.maxRandomLevel, last);
        // Missions are numbered from 1, so from - 1 turns a mission number into an index. With 10
        // levels, min 3 and max 12, to is clamped to 10 and the index is 2 plus randomInt(8).
        setCurrentLevel(from - 1 + PlatformService.randomInt(to - from + 1));
    }

    /** The level after the current one, or the current one when it is the last. */
    public static Level getNextLevel() {
        // This needs a selected level.
        Level next = getLevel(selectedLevel.getLevelIndex() + 1);
        return next != null ? next : selectedLevel;
    }

    public static void unlockNextLevel() {
        int next = selectedLevel.getLevelIndex() + 1;
        // The stored value only moves forward: with 5 unlocked, finishing level 2 leaves it at 5,
        // though level 3 is still marked unlocked below.
        if (next > getUnlockedLevel()) {
            Storage.save("UnlockedLevel", "" + next);
        }
        Level level = getLevel(next);
        if (level != null) {
            level.setUnlocked(true);
        }
    }

    /**
     * Keeps the best star count of the current level: 3 stars from 90 health percent, 2 from 50,
     * 1 below.
     */
    public static void saveLevelProgress(float health) {
        // Health is a percentage, so 75 gives 2 stars and 90 gives 3; a stored 3 is never replaced
        // by a lower count.
        int stars = health >= 90 ? 3 : health >= 50 ? 2 : 1;
        String key = "LevelStarInfo_LevelCurrent" + selectedLevel.getLevelIndex();
        if (stars > Integer.parseInt(Storage.get(key, "0"))) {
            Storage.save(key, "" + stars);
        }
    }

    public static boolean isCinematic() {
        // This returns false when no level is selected.
        return selectedLevel != null && selectedLevel.cinematic;
    }

    public static void setAbility(int slot, String abilityId) {
        selectedUpgrades[slot] = abilityId;
    }

    /** The ability used in the slot, "" when the slot was empty. */
    public static String getSelectedUpgrade(int slot) {
        return selectedUpgrades[slot] == null ? "" : selectedUpgrades[slot];
    }
}
