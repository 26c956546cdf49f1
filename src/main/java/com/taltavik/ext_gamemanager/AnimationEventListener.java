package com.taltavik.ext_gamemanager;

/**
 * Callbacks of a skeleton played through the multispine wrappers (SpineSkeletonRI passes them on).
 */
public interface AnimationEventListener {
    void onAnimationEvent(int trackIndex, float time, String name);

    void onAnimationComplete(int trackIndex, int loopCount);

    void onAnimationStart(int trackIndex);

    void onAnimationEnd(int trackIndex);
}
