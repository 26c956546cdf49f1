/*
 * initialize loads the ability definitions from the CSV into allAbilities. levelAbilities tracks
 * the subset active in the level: activateAbility adds to it without duplicates, and
 * resetLevelAbilities empties it along with spawners. Lookups are linear, by id in getAbility and
 * by name in isAbilityActive. loadAbilities applies health and damage to the current player, so it
 * takes effect only for abilities already activated. Several getters return these same shared
 * lists, so changing a returned list changes the manager's state.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * The abilities, read from Configs/abilities.csv (one per line: id, name, title, description,
 * cost, required level), and the ones active in the level being played.
 */
public class AbilityManager {
    public static final String CONFIG_PATH = "Configs/abilities.csv";

    /**
     * Cleared at the start of initialize, so a second call does not duplicate entries.
     */
    public static ArrayList<AbilityInfo> allAbilities = new ArrayList<>();
    public static ArrayList<AbilityInfo> levelAbilities = new ArrayList<>();
    /**
     * Enemy spawners of the level, which some abilities act on.
     */
    public static ArrayList<BulletSpawner> spawners = new ArrayList<>();

    public static void initialize() {
        allAbilities.clear();
        // A missing file leaves allAbilities empty and raises no error.
        FileHandle file = Gdx.files.internal(CONFIG_PATH);
        if (!file.exists()) {
            return;
        }
        // Lines are split on \n only; the trim below removes a trailing \r.
        String[] lines = file.readString().split("\n");
        // Starts at 1 to skip the header row.
        for (int i = 1; i < lines.length; i++) {
            // A plain comma split: a comma inside a field shifts the later columns. Rows with
            // fewer than six cells are skipped, and extra cells are ignored. A non-numeric cost or
            // level throws and stops the rest of the load.
            String[] cells = lines[i].trim().split(",");
            if (cells.length < 6) {
                continue;
            }
            allAbilities.add(new AbilityInfo(cells[0].trim(), cells[1].trim(), cells[2].trim(), cells[3].trim(),
                    Integer.parseInt(cells[4].trim()), Integer.parseInt(cells[5].trim())));
        }
    }

    public static AbilityInfo getAbility(String id) {
        for (int i = 0; i < allAbilities.size(); i++) {
            // The first match wins; an unknown id gives null.
            if (allAbilities.get(i).id.equals(id)) {
                return allAbilities.get(i);
            }
        }
        return null;
    }

    /**
     * The abilities of the level being played.
     */
    public static ArrayList<AbilityInfo> getAbilities() {
        // Returns the live list itself.
        return levelAbilities;
    }

    public static ArrayList<AbilityInfo> getCollectedAbilities() {
        return getAbilities();
    }

    public static ArrayList<AbilityInfo> getAcquiredAbilities() {
        return getAbilities();
    }

    public static ArrayList<AbilityInfo> getAllAbilities() {
        return allAbilities;
    }

    public static int getUnlockedCount() {
        int count = 0;
        for (int i = 0; i < allAbilities.size(); i++) {
            if (allAbilities.get(i).isUnlocked()) {
                count++;
            }
        }
        return count;
    }

    public static int getUnlockedUpgradeCount() {
        return getUnlockedCount();
    }

    /**
     * One bought ability is used up.
     */
    public static void consumeAbility(String id) {
        AbilityInfo info = getAbility(id);
        // count never drops below zero, and unknown ids are ignored.
        if (info != null && info.count > 0) {
            info.count--;
            info.save();
        }
    }

    public static void activateAbility(String id) {
        AbilityInfo info = getAbility(id);
        // An ability joins the level once; active is set only when it is first added.
        if (info != null && !levelAbilities.contains(info)) {
            info.active = true;
            levelAbilities.add(info);
        }
    }

    /**
     * Whether the level runs with the ability of that name.
     */
    public static boolean isAbilityActive(String name) {
        for (int i = 0; i < levelAbilities.size(); i++) {
            // Matches by name, not by id.
            if (levelAbilities.get(i).name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAbility(String name) {
        return isAbilityActive(name);
    }

    /**
     * Applies the level's abilities to the character: more health, more damage.
     */
    public static void loadAbilities() {
        Player player = ViewGameplay.playerQuery.getPlayer();
        if (player == null) {
            return;
        }
        if (isAbilityActive("increaseMaxHP") || isAbilityActive("increaseMaxHPAndDamage")) {
            // Health and max health are both set to 1.5 times the base, whatever the current
            // health: a base of 100 gives 150. The combined ability triggers both branches.
            player.maxHealth = player.health = player.baseMaxHP * 1.5f;
        }
        if (isAbilityActive("increaseDamage") || isAbilityActive("increaseMaxHPAndDamage")) {
            // Only the flag is set here.
            player.damageBoostActive = true;
        }
    }

    public static void addSpawner(BulletSpawner spawner) {
        spawners.add(spawner);
    }

    /**
     * The level is over: its abilities end.
     */
    public static void resetLevelAbilities() {
        for (int i = 0; i < levelAbilities.size(); i++) {
            // Each ability's per-level flags are cleared before the list is emptied; counts and
            // equipped states stay.
            levelAbilities.get(i).reset();
        }
        levelAbilities.clear();
        spawners.clear();
    }

    public static void resetAbilities() {
        resetLevelAbilities();
    }

    public static void onLevelFailed() {
        resetLevelAbilities();
    }
}
