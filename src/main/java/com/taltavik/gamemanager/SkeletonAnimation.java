package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

/**
 * An entity's Spine animation. Its resources are shared (BitmapCacher keeps them for every entity
 * of the kind, pooled bullets included), so they stay when the animation goes.
 */
public class SkeletonAnimation extends Animation {

    public SkeletonAnimation(AnimationEventListener listener, SpineSkeleton skeleton) {
        super(listener);
        this.spineSkeleton = skeleton;
    }

    public SkeletonAnimation(AnimationEventListener listener, SkeletonResources resources) {
        this(listener, new SpineSkeleton(listener, resources));
    }

    /** The pooled objects' form (custom bullets, the submarine's skeleton): the same animation. */
    public SkeletonAnimation(AnimationEventListener listener, SkeletonResources resources, boolean pooled) {
        this(listener, resources);
    }
}
