package com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.utils;

import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonRenderer;

import com.badlogic.gdx.scenes.scene2d.Actor;

/** An actor that holds a skeleton and its animation state. */
public class SkeletonActor extends Actor {
    /**
     * Both fields stay null until assigned; SkeletonActorPool.obtain sets them and SkeletonActorPool.reset
     * hands them back to their pools.
     */
    public Skeleton skeleton;
    public AnimationState animationState;

    /** Returns this actor's skeleton. */
    public Skeleton getSkeleton () {
        return skeleton;
    }

    /** Sets the skeleton used by this actor, typically through a {@link SkeletonActorPool}. */
    public void setSkeleton (Skeleton skeleton) {
        this.skeleton = skeleton;
    }

    /** Returns this actor's animation state. */
    public AnimationState getAnimationState () {
        return animationState;
    }

    /** Sets the animation state used by this actor, typically through a {@link SkeletonActorPool}. */
    public void setAnimationState (AnimationState state) {
        this.animationState = state;
    }

    /** The renderer is not kept by this actor. */
    public void setRenderer (SkeletonRenderer renderer) {
    }

}
