/*
 * Declares four callbacks a skeleton player gives its owner: a named event with its track and
 * time, completion by animation id, a change between two animation ids, and each loop on a track.
 */
package com.taltavik.ext_gamemanager;

/**
 * Callbacks of a skeleton played through the multispine wrappers (SpineSkeletonRI passes them on):
 * its events, the end of the animation asked for (by id), a switch from one animation to another,
 * and each loop of a looping one.
 */
public interface AnimationEventListener {
    void onAnimationEvent(int trackIndex, float time, String name);

    void onAnimationComplete(int animationId);

    void onAnimationStart(int fromAnimation, int toAnimation);

    void onAnimationLoop(int trackIndex);
}
