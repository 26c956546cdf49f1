/*
 * Rebuilds the unlocked list from one stored comma separated string each time load runs.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

/**
 * The ids of the achievements the player unlocked, kept in Storage under "achievements" as a
 * comma separated list.
 */
public class AchievementsStorageClass {
    public static ArrayList<String> unlocked = new ArrayList<>();

    public static void load() {
        // A new list replaces the old one. Empty pieces are skipped, so "a,,b" gives a and b, and
        // a missing entry gives no ids.
        unlocked = new ArrayList<>();
        for (String id : Storage.get("achievements", "").split(",")) {
            if (!id.isEmpty()) unlocked.add(id);
        }
    }
}
