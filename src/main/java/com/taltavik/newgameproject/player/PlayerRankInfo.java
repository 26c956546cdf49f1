/*
 * Reads the XP needed for each rank from a config table into an array where index 0 holds rank 1.
 * load counts the run of consecutive keys first and then parses them, so a missing number ends the
 * table. getXpForRank clamps the rank into the loaded range.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.ConfigrationAttributes;

/**
 * XP needed for each rank, from Configs/PlayerRanks.csv (key "xpRank" + rank, from rank 1).
 */
public class PlayerRankInfo {
    public static int[] xpForRank = new int[0];

    public static void load() {
        ConfigrationAttributes config = new ConfigrationAttributes("Configs/PlayerRanks.csv");
        int count = 0;
        // Counting stops at the first missing key, so xpRank1, xpRank2 and xpRank4 load only two
        // ranks.
        while (config.attributes.get("xpRank" + (count + 1)) != null) {
            count++;
        }
        xpForRank = new int[count];
        for (int i = 0; i < count; i++) {
            xpForRank[i] = Integer.parseInt(config.attributes.get("xpRank" + (i + 1)));
        }
    }

    public static int getMaxRank() {
        return xpForRank.length;
    }

    /**
     * XP to go from rank to rank + 1; the last rank needs the last value again.
     */
    public static int getXpForRank(int rank) {
        if (xpForRank.length == 0) {
            // Used before load runs or when the config has no ranks.
            return 1000;
        }
        // With five ranks, rank 0 reads index 0 and rank 9 reads index 4.
        return xpForRank[Math.min(Math.max(rank, 1), xpForRank.length) - 1];
    }
}
