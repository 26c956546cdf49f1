/*
 * Sets one blend mode on the data of every slot of a skeleton, so the renderer draws them with
 * that blend.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Slot;

/**
 * Makes skeletons draw with another blend. The skeleton renderer sets each slot's blend on the
 * batch as it draws, so the blend lives in the slots' data (shared by every skeleton of that data).
 */
public class AdditiveObjectManager {

    /**
     * Every slot of skeleton gets the blend mode of that index: 0 normal, 1 additive, 2 multiply,
     * 3 screen. Calling it again changes nothing.
     */
    public static void registerAdditive(int blendMode, SpineSkeleton skeleton) {
        // The index is looked up in the library's BlendMode.values array; a value outside 0 to 3
        // throws.
        BlendMode mode = BlendMode.values[blendMode];
        Array<Slot> slots = skeleton.skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            // Writing to the shared slot data, not the slot, changes every skeleton built from the
            // same data as well.
            slots.get(i).getData().setBlendMode(mode);
        }
    }
}
