/*
 * Static registry of the guns that ItemBuilder.buildItems fills, keyed by item id, together with
 * the id of the equipped gun. equip only sets the field. reset reads the stored "equippedGun"
 * value and falls back to the first registered gun id.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * The guns ItemBuilder made, by item id, and the one equipped. equip changes it for this session
 * only; reset goes back to the saved one.
 */
public class GunAndMeleeItems {
    public static DictionaryKeyValue<String, Gun> guns = new DictionaryKeyValue<>();
    public static String equippedGunId;

    public static Gun getGun(String itemId) {
        return guns.get(itemId);
    }

    public static void equip(String itemId) {
        equippedGunId = itemId;
    }

    public static void reset() {
        // buildItems calls this after registering every gun, so firstGunId has keys to choose
        // from.
        equippedGunId = Storage.getValue("equippedGun", firstGunId());
    }

    public static String firstGunId() {
        Object[] keys = guns.getAllKeys();
        // Returns null when no gun was built; otherwise returns whichever key getAllKeys lists
        // first.
        return keys.length == 0 ? null : (String) keys[0];
    }
}
