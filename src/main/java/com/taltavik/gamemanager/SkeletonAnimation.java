/*
 * Wraps a SpineSkeleton, held in the inherited spineSkeleton field, as an Animation that reports
 * to the given listener. deallocate disposes the resources first, but only when this animation
 * owns them.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

/**
 * An entity's Spine animation. With ownsResources the resources are the entity's own and go with
 * it; shared resources stay.
 */
public class SkeletonAnimation extends Animation {
    public boolean ownsResources;

    public SkeletonAnimation(AnimationEventListener listener, SpineSkeleton skeleton) {
        super(listener);
        this.spineSkeleton = skeleton;
    }

    public SkeletonAnimation(AnimationEventListener listener, SkeletonResources resources) {
        // The new skeleton gets the same listener, and ownsResources stays false here, so these
        // resources survive deallocate.
        this(listener, new SpineSkeleton(listener, resources));
    }

    public SkeletonAnimation(AnimationEventListener listener, SkeletonResources resources, boolean ownsResources) {
        this(listener, resources);
        this.ownsResources = ownsResources;
    }

    @Override
    public void deallocate() {
        // The null checks let an animation with no skeleton or no resources deallocate without
        // failing.
        if (ownsResources && spineSkeleton != null && spineSkeleton.resources != null) spineSkeleton.resources.dispose();
        super.deallocate();
    }
}
