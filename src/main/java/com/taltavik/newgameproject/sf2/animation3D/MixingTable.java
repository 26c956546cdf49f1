/*
 * Stores crossfade durations keyed by a from/to animation pair. Any pair never set returns
 * defaultMix, initially 0, and a repeated setMix for the same pair replaces the earlier duration.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.utils.ObjectFloatMap;

public class MixingTable {
    public float defaultMix = 0.0f;
    public ObjectFloatMap<MixingTableKey> mixes = new ObjectFloatMap<>();

    public float getMix(MixingTableKey key) {
        return mixes.get(key, defaultMix);
    }

    public void setMix(MixingTableKey mixingTableKey, float duration) {
        mixes.put(mixingTableKey, duration);
    }

}
