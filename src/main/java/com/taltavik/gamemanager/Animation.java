package com.taltavik.gamemanager;

import com.taltavik.platform.SpineSkeleton;

/**
 * What an entity plays: its skeleton (null for animations drawn another way) and the id of the
 * animation playing.
 */
public class Animation {
    public SpineSkeleton spineSkeleton;
    public int currentAnimation;

    public void update() {
        if (spineSkeleton != null) {
            spineSkeleton.update();
            currentAnimation = spineSkeleton.currentAnimation;
        }
    }

    public void deallocate() {
        if (spineSkeleton != null) spineSkeleton.deallocate();
        spineSkeleton = null;
    }
}
