/*
 * Builds fresh maps for the seven usable items: every default count is "0" and every cap is "20".
 * Both are strings that PlayerBagPack parses as integers.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.platform.DictionaryKeyValue;

public class UsableItemConstants {

    public static DictionaryKeyValue<String, String> createDefaultCounts() {
        DictionaryKeyValue<String, String> defaultCount = new DictionaryKeyValue<>();
        defaultCount.put("airstrike", "0");
        defaultCount.put("laser", "0");
        defaultCount.put("magnet", "0");
        defaultCount.put("shield", "0");
        defaultCount.put("drone", "0");
        defaultCount.put("health", "0");
        defaultCount.put("spawner", "0");
        return defaultCount;
    }

    /**
     * Must hold the same keys as createDefaultCounts, because PlayerBagPack.addItem reads a cap
     * for any item that has a count.
     */
    public static DictionaryKeyValue<String, String> createMaxCounts() {
        DictionaryKeyValue<String, String> defaultCount = new DictionaryKeyValue<>();
        defaultCount.put("airstrike", "20");
        defaultCount.put("laser", "20");
        defaultCount.put("magnet", "20");
        defaultCount.put("shield", "20");
        defaultCount.put("drone", "20");
        defaultCount.put("health", "20");
        defaultCount.put("spawner", "20");
        return defaultCount;
    }


}
