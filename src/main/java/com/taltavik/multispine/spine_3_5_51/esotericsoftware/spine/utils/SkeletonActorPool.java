package com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.utils;

import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationStateData;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonRenderer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

/** Pool of {@link SkeletonActor} instances. */
public class SkeletonActorPool extends Pool<SkeletonActor> {
    public SkeletonData skeletonData;
    public AnimationStateData animationStateData;
    public SkeletonRenderer renderer;
    /**
     * pool is the enclosing SkeletonActorPool: both creation and reset read pool.skeletonData.
     */
    public Pool<Skeleton> skeletonPool = new Pool<Skeleton>() {
        public SkeletonActorPool pool = SkeletonActorPool.this;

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
    };
    /**
     * pool is the enclosing SkeletonActorPool: new states are built from
     * pool.animationStateData.
     */
    public Pool<AnimationState> animationStatePool = new Pool<AnimationState>() {
        public SkeletonActorPool pool = SkeletonActorPool.this;

        @Override
        public AnimationState newObject () {
            return new AnimationState(pool.animationStateData);
        }

        @Override
        public void reset (AnimationState animationState) {
            animationState.j();
            animationState.h();
        }
    };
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
