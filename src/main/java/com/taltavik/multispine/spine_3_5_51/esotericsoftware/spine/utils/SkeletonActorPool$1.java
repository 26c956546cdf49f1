package com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.utils;

import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Pool;

/**
 * pool must be assigned before use, since both creation and reset read pool.skeletonData.
 */
public class SkeletonActorPool$1 extends Pool<Skeleton> {
    public SkeletonActorPool pool;

    @Override
    public Skeleton newObject () {
        return new Skeleton(pool.skeletonData);
    }

    @Override
    public void reset (Skeleton skeleton) {
        skeleton.o(Color.WHITE);
        skeleton.p(false, false);
        skeleton.s(null);
        skeleton.s(pool.skeletonData.k());
        skeleton.u();
    }
}
