/*
 * spawn loads the shared VFX pools on first use, obtains a pooled instance, and sets it up through
 * spawnInstance at the bone's world position and rotation.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;

import com.esotericsoftware.spine.Bone;

/**
 * A puff of smoke left behind at a bone (a damaged enemy's trail): it starts where the bone is and
 * stays there unless attached, drawn just behind its owner.
 */
public class SmokeTrailVFX extends VFX {

    public SmokeTrailVFX() {
        super(358);
    }

    public static SmokeTrailVFX spawn(int type, Bone bone, boolean attachedWithSource, int loops, Entity parent) {
        if (vfxPool == null) {
            loadPools();
        }
        SmokeTrailVFX vfx = spawnInstance((SmokeTrailVFX) vfxPool.obtain(SmokeTrailVFX.class), type, bone.getWorldX(), bone.getWorldY(), attachedWithSource, loops, bone.getWorldRotationX(), 1, false, 1, 1, 1, 1, bone, parent, false, false);
        if (vfx != null && parent != null) {
            // One below the parent, so the smoke draws behind it. This is skipped when
            // spawnInstance gives null or there is no parent.
            vfx.zOrder = parent.zOrder - 1;
        }
        return vfx;
    }
}
