/*
 * Keeps the common crate's parsed configuration and opens crates by passing it to
 * RareLootCrateBuilder.grant. initialize must run before build, or contents is still null when it
 * is passed on.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.platform.ArrayList;

/**
 * The common loot crate: Configs/LootCrates/CommonCrate.csv lists its items and counts.
 */
public class CommonLootCrateBuilder {
    public static ConfigrationAttributes contents;

    public static void initialize() {
        // Each call parses the file again and replaces the previous contents.
        contents = new ConfigrationAttributes("Configs/LootCrates/CommonCrate.csv");
    }

    /**
     * Opens one crate: its items go to the inventory, and their names are returned.
     */
    public static ArrayList<String> build() {
        return RareLootCrateBuilder.grant(contents);
    }
}
