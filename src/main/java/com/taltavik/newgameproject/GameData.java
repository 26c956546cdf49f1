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
        airStrikeCount = PlayerBagPack.getCount("airstrike");
        magnetCount = PlayerBagPack.getCount("magnet");
        shieldCount = PlayerBagPack.getCount("shield");
        laserCount = PlayerBagPack.getCount("laser");
        droneCount = PlayerBagPack.getCount("drone");
    }

    /** A new attempt: the boosters granted for the last one are gone. */
    public static void reset() {
        airStrikeGranted = magnetGranted = shieldGranted = laserGranted = droneGranted = false;
    }

    public static void save() {
        PlayerBagPack.counts.put("airstrike", "" + airStrikeCount);
        PlayerBagPack.counts.put("magnet", "" + magnetCount);
        PlayerBagPack.counts.put("shield", "" + shieldCount);
        PlayerBagPack.counts.put("laser", "" + laserCount);
        PlayerBagPack.counts.put("drone", "" + droneCount);
        PlayerBagPack.saveCounts();
    }
}
