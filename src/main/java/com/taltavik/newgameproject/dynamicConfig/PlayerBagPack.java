/*
 * Keeps per-item inventory counts and caps as decimal strings in two static maps keyed by item id.
 * Defaults come from UsableItemConstants, and saved counts are kept in Storage under
 * "BAG_"-prefixed keys. init or initialize must run before any other call, since both maps start
 * null.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.debug.GameError;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

public class PlayerBagPack {

    public static DictionaryKeyValue<String, String> limits;
    public static DictionaryKeyValue<String, String> counts;

    public static int getCount(String stringID) {
        checkExists(stringID);
        return Integer.parseInt(counts.get(stringID));
    }

    public static int getLimit(String stringID) {
        return Integer.parseInt(limits.get(stringID));
    }

    /**
     * Caps the stored count at the item limit and returns count minus the room that was left. From
     * 18 with limit 20, adding 5 stores 20 and returns 3. From 5, adding 1 stores 6 and returns
     * -14. At 9999 or more, the count is pinned to 9999 and the full count is returned.
     */
    public static int addItem(String stringID, int count) {
        checkExists(stringID);
        if (getCount(stringID) >= 9999) {
            counts.put(stringID, "9999");
            return count;
        }
        int oldCount = Integer.parseInt(counts.get(stringID));

        int maxCap = getLimit(stringID);
        int remainder = maxCap - oldCount;
        oldCount = oldCount + count;
        int newCount = (oldCount < maxCap) ? oldCount : maxCap;

        counts.put(stringID, "" + newCount);
        return count - remainder;
    }

    public static void init() {
        counts = UsableItemConstants.createDefaultCounts();
        limits = UsableItemConstants.createMaxCounts();
    }

    /** The default counts, then those saved by saveCounts. */
    public static void initialize() {
        init();
        // The current default is passed as the fallback, so items never saved keep their default
        // count.
        for (Object key : counts.getAllKeys()) {
            counts.put((String) key, Storage.get("BAG_" + key, counts.get((String) key)));
        }
    }

    public static void saveCounts() {
        Object keys[] = counts.getAllKeys();
        for (Object key : keys) {
            Storage.save("BAG_" + key, counts.get((String) key));
        }
    }

    /**
     * Only reports a missing item through GameError; the caller continues afterwards.
     */
    public static void checkExists(String stringID) {
        if (counts.get(stringID) == null) {
            GameError.showError("Item Does not exist !! " + stringID, 0);
        }
    }
}
