package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.ConfigrationAttributes;

/**
 * The rare loot crate's contents, from Configs/LootCrates/RareCrate.csv (item name to count).
 */
public class RareLootCrateBuilder {
    public static ConfigrationAttributes contents;

    public static void initialize() {
        contents = new ConfigrationAttributes("Configs/LootCrates/RareCrate.csv");
    }
}
