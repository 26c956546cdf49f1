package com.taltavik.newgameproject.sf2.animation3D;

import e.b.a.y.v;

public class MixingTable {
    public float defaultMix = 0.0f;
    public v<MixingTableKey> mixes = new v<>();

    public float getMix(MixingTableKey key) {
        // Pairs never set return defaultMix; setMix overwrites any earlier value.
        return mixes.c(key, defaultMix);
    }

    public void setMix(MixingTableKey mixingTableKey, float duration) {
        mixes.g(mixingTableKey, duration);
    }

}
