package com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.utils;

import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationState;

import com.badlogic.gdx.utils.Pool;

/**
 * pool must be assigned before the first creation, as new states are built from
 * pool.animationStateData.
 */
public class SkeletonActorPool$2 extends Pool<AnimationState> {
    public SkeletonActorPool pool;

    @Override
    public AnimationState newObject () {
        return new AnimationState(pool.animationStateData);
    }

    @Override
    public void reset (AnimationState animationState) {
        animationState.j();
        animationState.h();
    }
}
