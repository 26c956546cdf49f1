/*
 * Reads and sets the equipped gun through GunAndMeleeItems, and loads gun images from the item
 * definitions that ItemBuilder provides.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

/**
 * What the menus show of the player's guns: the equipped gun (GunAndMeleeItems holds it; set here
 * it is also saved) and a gun's image (its definition's "image").
 */
public class GUIData {
    public static String getEquippedGun() {
        return GunAndMeleeItems.equippedGunId;
    }

    public static void setEquippedGun(String gunId) {
        GunAndMeleeItems.equip(gunId);
        // Saved under "equippedGun" so the choice lasts past the session.
        Storage.save("equippedGun", gunId);
    }

    public static Bitmap getGunBitmap(String gunId) {
        // Loads a new Bitmap on every call; nothing is cached.
        return new Bitmap(ItemBuilder.getDefinition(gunId).getString("image"));
    }
}
