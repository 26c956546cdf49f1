/*
 * Caches the equipped items in static fields. load reads every slot key from Storage into SlotItem
 * wrappers, and the getters return those cached values. So load must run first, and again after
 * Storage changes.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;

/**
 * The guns in the player's slots (two primary, one secondary) and the equipment, by shop item
 * id, read from Storage ("primaryGun0", "primaryGun1", "secondaryGun0", "equipment"). An empty
 * slot is null.
 */
public class GunSlotAndEquip {

    public static class SlotItem {
        public String id;

        public SlotItem(String id) {
            this.id = id;
        }
    }

    public static SlotItem[] primaryGuns = new SlotItem[2];
    public static SlotItem[] secondaryGuns = new SlotItem[1];
    public static String equipmentId;

    public static void load() {
        for (int i = 0; i < primaryGuns.length; i++) {
            // Keys are numbered by slot index, which gives primaryGun0 and primaryGun1.
            primaryGuns[i] = readSlot("primaryGun" + i);
        }
        for (int i = 0; i < secondaryGuns.length; i++) {
            secondaryGuns[i] = readSlot("secondaryGun" + i);
        }
        equipmentId = Storage.get("equipment", null);
    }

    public static SlotItem readSlot(String key) {
        String id = Storage.get(key, null);
        // A missing key gives null, not a SlotItem holding a null id.
        return id == null ? null : new SlotItem(id);
    }

    public static SlotItem getPrimaryGun(int slot) {
        // Only slots 0 and 1 exist; any other index throws ArrayIndexOutOfBoundsException.
        return primaryGuns[slot];
    }

    public static SlotItem getSecondaryGun(int slot) {
        // Only slot 0 exists here.
        return secondaryGuns[slot];
    }

    public static String getEquipmentId() {
        return equipmentId;
    }

    /** "ok" unless the shop stored another status for the item under "UpgradeStatus_<id>". */
    public static String getUpgradeStatus(String itemId) {
        return Storage.get("UpgradeStatus_" + itemId, "ok");
    }
}
