/*
 * Callbacks an animation player uses to report keyed events, completion, loops and switches
 * between animations. Only the event and completion callbacks must be implemented; the loop and
 * state-change callbacks default to doing nothing.
 */
package com.taltavik.platform;

/**
 * Told by a SpineSkeleton (or a FrameAnimation) about its animation: events keyed in the
 * skeleton, the end of the last requested play, each loop, and a switch to another animation.
 */
public interface AnimationEventListener {
    void onAnimationEvent(int trackIndex, float time, String name);

    void onAnimationComplete(int animationId);

    /**
     * Empty by default, so listeners that do not care about loops need not override it.
     */
    default void onAnimationLoop(int trackIndex, int loopCount) {
    }

    default void onAnimationStateEvent(int fromAnimation, int toAnimation) {
    }
}
