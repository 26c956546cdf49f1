package com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.utils;

import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationStateData;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonRenderer;

import e.b.a.y.a_2;
import e.b.a.y.b0;

/** Pool of {@link SkeletonActor} instances. */
public class SkeletonActorPool extends b0<SkeletonActor> {
    public SkeletonData skeletonData;
    public AnimationStateData animationStateData;
    public SkeletonRenderer renderer;
    public b0<Skeleton> skeletonPool;
    public b0<AnimationState> animationStatePool;
    public a_2<SkeletonActor> actorPool;

    /** Creates a new actor for the pool. */
    @Override
    public SkeletonActor e () {
        SkeletonActor actor = new SkeletonActor();
        actor.setRenderer(renderer);
        return actor;
    }

    /** Obtains an actor and gives it a pooled skeleton and animation state. */
    @Override
    public SkeletonActor f () {
        // The base obtain comes first, and the actor then receives a skeleton and animation state
        // from their pools on every obtain.
        SkeletonActor actor = super.f();
        actor.setSkeleton(skeletonPool.f());
        actor.setAnimationState(animationStatePool.f());
        // Every obtained actor is recorded in actorPool, and g must remove it from there when it
        // comes back.
        actorPool.a(actor);
        return actor;
    }

    /** Clears the actor and returns its skeleton and animation state to their pools. */
    @Override
    public void g (SkeletonActor actor) {
        // actor.a() runs before the actor leaves actorPool and before its skeleton and animation
        // state go back to their pools.
        actor.a();
        actorPool.l(actor, true);
        skeletonPool.b(actor.getSkeleton());
        animationStatePool.b(actor.getAnimationState());
    }
}
