package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.ConfigrationAttributes;

/**
 * The common loot crate's contents, from Configs/LootCrates/CommonCrate.csv (item name to count).
 */
public class CommonLootCrateBuilder {
    public static ConfigrationAttributes contents;

    public static void initialize() {
        contents = new ConfigrationAttributes("Configs/LootCrates/CommonCrate.csv");
    }
}
