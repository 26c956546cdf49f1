/*
 * Keeps two static maps by item id, unlocked and purchased, which loadProgress rebuilds from
 * ItemBuilder.definitions and Storage. The definitions must therefore be loaded first. isLocked
 * and isPurchased read those maps, while getItemPower and getPrice look the definition up again on
 * every call.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.utils.JsonValue;

/**
 * What the shop knows about each item: its price and power from the definitions, and whether
 * the player unlocked or bought it (kept in Storage as "<id>_unlocked" and "<id>_purchased").
 * An item whose definition sets "locked" stays locked until it is unlocked.
 */
public class InformationCenter {
    public static DictionaryKeyValue<String, Boolean> unlocked = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<String, Boolean> purchased = new DictionaryKeyValue<>();

    public static void initialize() {
        // Clearing first means that ids no longer in the definitions drop out on reload.
        unlocked.clear();
        purchased.clear();
    }

    public static void loadProgress() {
        initialize();
        for (JsonValue item = ItemBuilder.definitions.child; item != null; item = item.next) {
            String id = item.getString("id");
            // A stored string wins. With nothing stored, the default is the opposite of "locked":
            // an item marked locked true starts as "false" (locked), and one without the key
            // starts unlocked.
            unlocked.put(id, Boolean.parseBoolean(Storage.getValue(id + "_unlocked", "" + !item.getBoolean("locked", false))));
            purchased.put(id, Boolean.parseBoolean(Storage.getValue(id + "_purchased", "false")));
        }
    }

    public static void reset() {
        loadProgress();
    }

    public static boolean isLocked(String id) {
        // An id that loadProgress never saw counts as unlocked.
        return !unlocked.getOrDefault(id, true);
    }

    public static boolean isPurchased(String id) {
        // An id that loadProgress never saw counts as not purchased.
        return purchased.getOrDefault(id, false);
    }

    public static float getItemPower(String id) {
        JsonValue item = ItemBuilder.getDefinition(id);
        return item == null ? 0 : item.getFloat("power", 0);
    }

    /**
     * The item's price scaled by percent; every price mode the quick shop picks reads the same
     * price.
     */
    public static float getPrice(String id, int percent, int mode) {
        JsonValue item = ItemBuilder.getDefinition(id);
        if (item == null) return 0;
        // A price of 250 at percent 80 gives 250 × 80 / 100 = 200; a missing item or a missing
        // price gives 0.
        return item.getFloat("price", 0) * percent / 100f;
    }
}
