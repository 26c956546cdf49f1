/*
 * Identifies a transition from one animation id to another for MixingTable lookups. equals
 * compares fromId with fromId and toId with toId, so (a, b) and (b, a) are separate keys.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.taltavik.gamemanager.Utility;

public class MixingTableKey {
    public int fromId, toId;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MixingTableKey) {
            MixingTableKey key = (MixingTableKey) obj;
            return key.fromId == this.fromId && key.toId == this.toId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Utility.hash(fromId, toId);
    }
}
