/*
 * Holds the saved profile as static fields: load reads them from Storage with defaults for missing
 * keys, and save writes every one of them back. Each setter and counter change calls save, so a
 * change persists as soon as it is made. Lives stay between 0 and MAX_LIVES through addLives,
 * refillLives and onLevelFailed. grantReward reads a reward string and sends it to the wallet, the
 * lives or the inventory.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.platform.Storage;

/**
 * The saved profile: the chosen character and skin, the lives of the aircraft levels, the wave
 * reached, counters and settings. Values are kept in Storage under "profile.".
 */
public class PlayerProfile {
    public static final int MAX_LIVES = 3;

    public static boolean loadOnStart = true;
    public static boolean vibrationEnabled = true;
    public static boolean musicEnabled = true;
    public static String selectedCharacter = "Alpha";
    public static String selectedSkin = "default";
    public static int lives = MAX_LIVES;
    /**
     * Saved with the profile, but reset clears it in memory only.
     */
    public static int currentWave;
    /**
     * Eight counters, each saved under its own key with the index appended.
     */
    public static int[] counters = new int[8];

    public static void load() {
        selectedCharacter = Storage.get("profile.character", selectedCharacter);
        selectedSkin = Storage.get("profile.skin", selectedSkin);
        // Missing keys fall back to the defaults; a stored value that is not a number makes
        // parseInt throw.
        lives = Integer.parseInt(Storage.get("profile.lives", "" + MAX_LIVES));
        currentWave = Integer.parseInt(Storage.get("profile.wave", "0"));
        vibrationEnabled = Boolean.parseBoolean(Storage.get("profile.vibration", "true"));
        musicEnabled = Boolean.parseBoolean(Storage.get("profile.music", "true"));
        for (int i = 0; i < counters.length; i++) {
            counters[i] = Integer.parseInt(Storage.get("profile.counter" + i, "0"));
        }
    }

    /**
     * A profile never saved starts with full lives.
     */
    public static void initialize() {
        // The null default tells a missing key apart from a stored one; refillLives then saves the
        // whole profile, so every key exists afterwards.
        if (Storage.get("profile.lives", null) == null) {
            refillLives();
        }
    }

    public static void save() {
        Storage.save("profile.character", selectedCharacter);
        Storage.save("profile.skin", selectedSkin);
        Storage.save("profile.lives", "" + lives);
        Storage.save("profile.wave", "" + currentWave);
        Storage.save("profile.vibration", "" + vibrationEnabled);
        Storage.save("profile.music", "" + musicEnabled);
        for (int i = 0; i < counters.length; i++) {
            Storage.save("profile.counter" + i, "" + counters[i]);
        }
    }

    /**
     * Forgets the level's progress; the saved values are read again on the next load.
     */
    public static void reset() {
        currentWave = 0;
    }

    public static String getSelectedCharacter() {
        return selectedCharacter;
    }

    public static String getSelectedSkin() {
        return selectedSkin;
    }

    public static void setSelectedSkin(String skin) {
        selectedSkin = skin;
        save();
    }

    public static int getLives() {
        return lives;
    }

    public static void addLives(int count) {
        // With 2 lives, adding 5 gives min(3, 7) = 3.
        lives = Math.min(MAX_LIVES, lives + count);
        save();
    }

    public static void refillLives() {
        lives = MAX_LIVES;
        save();
    }

    /**
     * A failed level costs a life.
     */
    public static void onLevelFailed() {
        // The floor keeps lives at 0, so a fourth failure with 3 lives still leaves 0.
        lives = Math.max(0, lives - 1);
        save();
    }

    public static int getCurrentWave() {
        return currentWave;
    }

    public static void incrementCounter(int index) {
        // An index outside 0 to 7 throws ArrayIndexOutOfBoundsException, and nothing is saved.
        counters[index]++;
        save();
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    /**
     * A reward from a watched ad: "coins:N", "lives:N" or an item name that goes to the inventory.
     */
    public static void grantReward(String reward) {
        String[] parts = reward.split(":");
        // "coins:50" gives 50, "lives: 2" gives 2 after trim, and a bare name counts as 1; a part
        // after the colon that is not a number throws.
        int amount = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1;
        if (parts[0].equals("coins")) {
            PlayerWallet.addCurrency(amount, PlayerWallet.COINS);
        } else if (parts[0].equals("lives")) {
            addLives(amount);
        } else {
            // Any other first part is taken as an item name, so "medkit:2" adds 2 medkits.
            PlayerInventory.addItem(parts[0], amount);
        }
    }
}
