/*
 * Keeps two kinds of state: a shared map of item counts that lasts between levels and is copied to
 * Storage, and one gun list per Player that is made the first time it is looked up. Every change
 * to a count rewrites the whole map through save, so Storage matches counts once addItem, useItem,
 * addDrones or addAmmo return. load must run before counts are read, or every item reads as zero.
 * Gun changes go through equipGun or cycleGuns, and both end in applyGunToPlayer, which stops the
 * old gun before the player switches.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * What the player owns: item counts by name (drones, ammo, supplies), kept in Storage under
 * "inventory.", and each character's guns in play, one inventory per character.
 */
public class PlayerInventory {
    /**
     * Item name to count, shared by every character because the count methods ignore their player
     * argument.
     */
    public static DictionaryKeyValue<String, Integer> counts = new DictionaryKeyValue<>();
    /**
     * One inventory per character, filled on demand by getInventory and emptied by clear.
     */
    public static DictionaryKeyValue<Player, PlayerInventory> inventories = new DictionaryKeyValue<>();

    public Player owner;
    public ArrayList<Gun> guns = new ArrayList<>();
    /**
     * Index into guns of the gun in hand, set by equipGun and cycleGuns.
     */
    public int currentGun;

    public PlayerInventory(Player owner) {
        this.owner = owner;
    }

    public static void load() {
        // Clearing first drops any item that is no longer in the stored name list.
        counts.clear();
        // The names are stored as one comma-joined string; a missing list splits into a single
        // empty name, which the isEmpty check skips.
        String[] names = Storage.get("inventory.items", "").split(",");
        for (String name : names) {
            if (!name.isEmpty()) {
                // A stored value that is not a whole number makes parseInt throw
                // NumberFormatException.
                counts.put(name, Integer.parseInt(Storage.get("inventory." + name, "0")));
            }
        }
    }

    public static void save() {
        StringBuilder names = new StringBuilder();
        Object[] keys = counts.getAllKeys();
        for (Object key : keys) {
            // The comma goes before every name but the first, so keys a and b are written as
            // "a,b".
            names.append(names.length() == 0 ? "" : ",").append(key);
            Storage.save("inventory." + key, "" + counts.get((String) key));
        }
        Storage.save("inventory.items", names.toString());
    }

    /**
     * The guns in play go; the saved counts stay.
     */
    public static void clear() {
        inventories.clear();
    }

    /**
     * Makes and registers an empty inventory the first time a player is asked for, so this never
     * returns null.
     */
    public static PlayerInventory getInventory(Player player) {
        PlayerInventory inventory = inventories.get(player);
        if (inventory == null) {
            inventory = new PlayerInventory(player);
            inventories.put(player, inventory);
        }
        return inventory;
    }

    /**
     * The count of an item; the player is not needed, the counts are the profile's.
     */
    public static int getCount(String item, Player player) {
        return counts.getOrDefault(item, 0);
    }

    public static int getItemCount(String item, Player player) {
        return getCount(item, player);
    }

    public static void addItem(String item, int amount) {
        // A missing item counts as zero, so adding 3 to an item never seen stores 3.
        counts.put(item, getCount(item, null) + amount);
        save();
    }

    /**
     * Uses one of the item; false when none is left.
     */
    public static boolean useItem(String item) {
        int count = getCount(item, null);
        if (count <= 0) {
            return false;
        }
        counts.put(item, count - 1);
        save();
        return true;
    }

    /**
     * Machine-gun drones; replace sets the count instead of adding to it.
     */
    public static void addDrones(int amount, boolean replace, Player player) {
        if (replace) {
            // Overwrites the count, so replace with 2 leaves exactly 2 drones whatever was held
            // before.
            counts.put("machineGunDrone", amount);
            save();
        } else {
            addItem("machineGunDrone", amount);
        }
    }

    /**
     * Adds ammo, capped at maxAmmo.
     */
    public static void addAmmo(String ammoId, int amount, int maxAmmo) {
        // With 25 held, 10 added and maxAmmo 30, the count becomes 30; a count already above
        // maxAmmo is brought down to maxAmmo.
        counts.put(ammoId, Math.min(getCount(ammoId, null) + amount, maxAmmo));
        save();
    }

    /**
     * The gun joins the character's guns and becomes the one in hand.
     */
    public static void equipGun(Gun gun, Player player) {
        PlayerInventory inventory = getInventory(player);
        // The contains check keeps a gun from being listed twice, and indexOf then finds it
        // whether it was just added or already there.
        if (!inventory.guns.contains(gun)) {
            inventory.guns.add(gun);
        }
        inventory.currentGun = inventory.guns.indexOf(gun);
        applyGunToPlayer(gun, player);
    }

    public static void applyGunToPlayer(Gun gun, Player player) {
        // The old gun is stopped only when it differs, so equipping the gun already in hand does
        // not interrupt its firing.
        if (player.gun != null && player.gun != gun) {
            player.gun.stopShooting();
        }
        player.onGunChanged(gun);
    }

    /**
     * A level starts with the equipped gun in hand.
     */
    public static void applyToPlayer(Player player) {
        Gun gun = GunAndMeleeItems.getGun(GUIData.getEquippedGun());
        if (gun != null) {
            equipGun(gun, player);
        }
    }

    /**
     * A restarted level starts again with the equipped gun only.
     */
    public static void restoreLoadout(Player player) {
        // Emptying the list first leaves only the equipped gun; if GunAndMeleeItems finds no
        // equipped gun, the list stays empty.
        getInventory(player).guns.clear();
        applyToPlayer(player);
    }

    public void stopShooting() {
        if (owner.gun != null) {
            owner.gun.stopShooting();
        }
        // The shooting flag is cleared even when the owner holds no gun.
        owner.isShooting = false;
    }

    public void cycleGuns(Player player) {
        // With one or no guns nothing changes; with three guns and currentGun 2, the next index is
        // (2 + 1) % 3 = 0.
        if (guns.size() > 1) {
            currentGun = (currentGun + 1) % guns.size();
            applyGunToPlayer(guns.get(currentGun), player);
        }
    }
}
