package com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.utils;

import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationState;

import e.b.a.y.b0;

/**
 * pool must be assigned before the first creation, as new states are built from
 * pool.animationStateData.
 */
public class SkeletonActorPool$2 extends b0<AnimationState> {
    public SkeletonActorPool pool;

    @Override
    public AnimationState e () {
        return new AnimationState(pool.animationStateData);
    }

    @Override
    public void g (AnimationState animationState) {
        animationState.j();
        animationState.h();
    }
}
