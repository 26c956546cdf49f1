/*
 * loadDefinitions must run before getDefinition, buildItems or any of the other shop classes that
 * walk definitions.child. buildItems rebuilds GunAndMeleeItems.guns from every item of type "gun".
 * It picks the Gun class by gunType, copies the ammo fields and finally resets the equipped gun.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.ThunderGun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Reads the shop's item definitions (jsonFiles/items.json, an array of items with id, type,
 * price and power; guns also give gunType (5 laser, 6 thunder, others rounds), damage,
 * fireInterval, ammoType (Gun.TYPE_UNLIMITED or TYPE_RENEWABLE), ammoId, ammo and maxAmmo) and
 * makes the guns from them.
 */
public class ItemBuilder {
    public static JsonValue definitions;

    public static void loadDefinitions() {
        definitions = new JsonReader().parse(Gdx.files.internal("jsonFiles/items.json"));
    }

    public static JsonValue getDefinition(String id) {
        for (JsonValue item = definitions.child; item != null; item = item.next) {
            // This is a linear scan, so when ids are duplicated the first item wins. The id-less
            // getString has no default, so every item needs an "id".
            if (item.getString("id").equals(id)) return item;
        }
        return null;
    }

    public static void buildItems() {
        // Clearing first drops guns whose definitions were removed.
        GunAndMeleeItems.guns.clear();
        for (JsonValue item = definitions.child; item != null; item = item.next) {
            if (!item.getString("type").equals("gun")) continue;
            String id = item.getString("id");
            int gunType = item.getInt("gunType");
            float damage = item.getFloat("damage");
            Gun gun;
            // The laser and thunder constructors take no fireInterval, so only the other gun types
            // read it.
            if (gunType == 5) gun = new LaserGun(id, damage);
            else if (gunType == 6) gun = new ThunderGun(id, damage);
            else gun = new Gun(id, gunType, damage, item.getFloat("fireInterval"));
            gun.type = item.getInt("ammoType");
            // Only ammoId is optional and becomes null when absent; ammoType, ammo and maxAmmo
            // have no default and must be present.
            gun.ammoId = item.getString("ammoId", null);
            gun.ammo = item.getInt("ammo");
            gun.maxAmmo = item.getInt("maxAmmo");
            GunAndMeleeItems.guns.put(gun.itemId, gun);
        }
        // This runs after all guns are registered, so the fallback to the first gun id can find
        // one.
        GunAndMeleeItems.reset();
    }
}
