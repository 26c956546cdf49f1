/*
 * Grants the rare crate's items: initialize loads the crate table into the shared contents field,
 * and build passes it to grant. grant adds each listed item to PlayerInventory with its count and
 * collects the item names. initialize must run before build.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.platform.ArrayList;

/**
 * The rare loot crate: Configs/LootCrates/RareCrate.csv lists its items and counts.
 */
public class RareLootCrateBuilder {
    public static ConfigrationAttributes contents;

    public static void initialize() {
        contents = new ConfigrationAttributes("Configs/LootCrates/RareCrate.csv");
    }

    public static ArrayList<String> build() {
        return grant(contents);
    }

    /**
     * Gives every item the crate lists and returns their names.
     */
    public static ArrayList<String> grant(ConfigrationAttributes crate) {
        ArrayList<String> names = new ArrayList<>();
        Object[] items = crate.attributes.getAllKeys();
        for (Object item : items) {
            // The value stored under each item is its count. If a value is not a number, parseInt
            // throws, and the items before it stay granted.
            PlayerInventory.addItem((String) item, Integer.parseInt(crate.attributes.get((String) item)));
            names.add((String) item);
        }
        return names;
    }
}
