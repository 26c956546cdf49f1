/*
 * initialize rebuilds the static levels map from ItemBuilder.definitions, so the definitions must
 * be loaded first. Every skill item gets its stored level, or 0 when nothing is stored.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.utils.JsonValue;

/**
 * The level the player has bought of each skill (items of type "skill"), kept in Storage as
 * "<id>_level".
 */
public class SkillsTracker {
    public static DictionaryKeyValue<String, Integer> levels = new DictionaryKeyValue<>();

    public static void initialize() {
        levels.clear();
        for (JsonValue item = ItemBuilder.definitions.child; item != null; item = item.next) {
            if (item.getString("type").equals("skill")) {
                String id = item.getString("id");
                // Integer.parseInt throws NumberFormatException if the stored value is not a whole
                // number.
                levels.put(id, Integer.parseInt(Storage.getValue(id + "_level", "0")));
            }
        }
    }
}
