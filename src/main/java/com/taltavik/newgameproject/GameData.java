/*
 * Keeps booster state in static fields that every screen shares. initialize copies the five counts
 * from PlayerBagPack, play changes them in place, and save writes them back and stores the bag. So
 * initialize must run before the counts are read, and save must run after they change. Selection
 * flags are set by bag id, and granted flags last for one attempt.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.dynamicConfig.PlayerBagPack;

/**
 * The boosters of the next level: how many of each the player has (kept in the bag,
 * PlayerBagPack's "airstrike", "magnet", "shield", "laser" and "drone"), which ones the player
 * selected for the level and which ones were granted for this attempt. ViewGameplay takes the
 * counts at its start and hands back what is left; save writes them to the bag.
 */
public class GameData {
    public static int airStrikeCount, magnetCount, shieldCount, laserCount, droneCount;
    public static boolean airStrikeSelected, magnetSelected, shieldSelected, laserSelected, droneSelected;
    public static boolean airStrikeGranted, magnetGranted, shieldGranted, laserGranted, droneGranted;

    public static void initialize() {
        // This overwrites whatever counts were held before, so any changes not yet saved are lost.
        airStrikeCount = PlayerBagPack.getCount("airstrike");
        magnetCount = PlayerBagPack.getCount("magnet");
        shieldCount = PlayerBagPack.getCount("shield");
        laserCount = PlayerBagPack.getCount("laser");
        droneCount = PlayerBagPack.getCount("drone");
    }

    /** Whether the player takes the booster (its bag id) into the next missions: ViewSkinSelect. */
    public static void setSelected(String booster, boolean selected) {
        // Each id is compared with all five names; an id that matches none changes nothing.
        if (booster.equals("airstrike")) airStrikeSelected = selected;
        if (booster.equals("magnet")) magnetSelected = selected;
        if (booster.equals("shield")) shieldSelected = selected;
        if (booster.equals("laser")) laserSelected = selected;
        if (booster.equals("drone")) droneSelected = selected;
    }

    public static boolean isSelected(String booster) {
        return booster.equals("airstrike") ? airStrikeSelected : booster.equals("magnet") ? magnetSelected
                : booster.equals("shield") ? shieldSelected : booster.equals("laser") ? laserSelected : droneSelected;
    }

    /** A new attempt: the boosters granted for the last one are gone. */
    public static void reset() {
        airStrikeGranted = magnetGranted = shieldGranted = laserGranted = droneGranted = false;
    }

    public static void save() {
        // Counts are stored as decimal strings, so 3 becomes "3"; saveCounts runs once, after all
        // five are in.
        PlayerBagPack.counts.put("airstrike", "" + airStrikeCount);
        PlayerBagPack.counts.put("magnet", "" + magnetCount);
        PlayerBagPack.counts.put("shield", "" + shieldCount);
        PlayerBagPack.counts.put("laser", "" + laserCount);
        PlayerBagPack.counts.put("drone", "" + droneCount);
        PlayerBagPack.saveCounts();
    }
}
