package com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.utils;

import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;

import e.b.a.u.b;
import e.b.a.y.b0;

/**
 * pool must be assigned before use, since both creation and reset read pool.skeletonData.
 */
public class SkeletonActorPool$1 extends b0<Skeleton> {
    public SkeletonActorPool pool;

    @Override
    public Skeleton e () {
        return new Skeleton(pool.skeletonData);
    }

    @Override
    public void g (Skeleton skeleton) {
        skeleton.o(b.e_4);
        skeleton.p(false, false);
        skeleton.s(null);
        skeleton.s(pool.skeletonData.k());
        skeleton.u();
    }
}
