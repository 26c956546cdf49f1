package com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.utils;

import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationStateData;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonRenderer;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

/** Pool of {@link SkeletonActor} instances. */
public class SkeletonActorPool extends Pool<SkeletonActor> {
    public SkeletonData skeletonData;
    public AnimationStateData animationStateData;
    public SkeletonRenderer renderer;
    public Pool<Skeleton> skeletonPool;
    public Pool<AnimationState> animationStatePool;
    public Array<SkeletonActor> actorPool;

    /** Creates a new actor for the pool. */
    @Override
    public SkeletonActor newObject () {
        SkeletonActor actor = new SkeletonActor();
        actor.setRenderer(renderer);
        return actor;
    }

    /** Obtains an actor and gives it a pooled skeleton and animation state. */
    @Override
    public SkeletonActor obtain () {
        // The base obtain comes first, and the actor then receives a skeleton and animation state
        // from their pools on every obtain.
        SkeletonActor actor = super.obtain();
        actor.setSkeleton(skeletonPool.obtain());
        actor.setAnimationState(animationStatePool.obtain());
        // Every obtained actor is recorded in actorPool, and reset must remove it from there when it
        // comes back.
        actorPool.add(actor);
        return actor;
    }

    /** Clears the actor and returns its skeleton and animation state to their pools. */
    @Override
    public void reset (SkeletonActor actor) {
        // actor.remove() runs before the actor leaves actorPool and before its skeleton and animation
        // state go back to their pools.
        actor.remove();
        actorPool.removeValue(actor, true);
        skeletonPool.free(actor.getSkeleton());
        animationStatePool.free(actor.getAnimationState());
    }
}
