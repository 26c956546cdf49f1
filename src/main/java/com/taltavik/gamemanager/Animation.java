/*
 * Wraps one entity's playback, either a skeleton or a table of sprite frames, and keeps
 * currentAnimation in step with the skeleton after each update. Callers choose between update(),
 * which only moves the skeleton to the parent's position, and update(true), which also copies the
 * parent's rotation and scale onto the root bone. setAnimation does not restart an animation
 * already playing unless forced. The size getters use the skeleton data when there is a skeleton
 * and the current frame's bitmap otherwise. After deallocate the skeleton is gone and update does
 * nothing.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

/**
 * What an entity plays: a skeleton (SkeletonAnimation) or frames (FrameAnimation), the id of the
 * animation playing and how many more times it plays (-1: loops). parent is the entity it belongs
 * to; update() puts the skeleton at the parent's position first.
 */
public class Animation {
    public SpineSkeleton spineSkeleton;
    public Entity parent;
    public int currentAnimation;
    /**
     * setAnimation overwrites this only when it actually restarts the animation.
     */
    public int loopCount = -1;
    /** A frame animation's frames, by animation, and the frame showing. */
    public SpriteFrame[][] frames;
    /**
     * Indexes frames[currentAnimation]; resetAnimation sets it back to 0.
     */
    public int currentFrame;

    public Animation() {
    }

    /** The listener is the owner when it is an entity. */
    public Animation(AnimationEventListener listener) {
        // Any other listener leaves parent null, so update never moves the skeleton and
        // applyTransforms returns at once.
        if (listener instanceof Entity) {
            parent = (Entity) listener;
        }
    }

    public void update() {
        if (spineSkeleton != null) {
            // A parent without a position leaves the skeleton where it was.
            if (parent != null && parent.position != null) {
                spineSkeleton.skeleton.setPosition(parent.position.x, parent.position.y);
            }
            spineSkeleton.update();
            // Read back from the skeleton, so switches made inside it show up here.
            currentAnimation = spineSkeleton.currentAnimation;
        }
    }

    /** With parentTransform, the parent's rotation and scale are put on the skeleton's root too. */
    public void update(boolean parentTransform) {
        if (parentTransform) {
            // Runs before update, so the root's rotation and scale are in place when the skeleton
            // advances; update then sets the position again.
            applyTransforms();
        }
        update();
    }

    /** The parent's position, rotation and scale on the skeleton, its bones updated. */
    public void applyTransforms() {
        if (spineSkeleton == null || parent == null) {
            return;
        }
        spineSkeleton.skeleton.setPosition(parent.position.x, parent.position.y);
        spineSkeleton.skeleton.getRootBone().setRotation(parent.rotation);
        spineSkeleton.skeleton.getRootBone().setScale(parent.getScaleX(), parent.getScaleY());
        // Needed so the bones' world positions reflect the new root values at once rather than
        // after the next update.
        spineSkeleton.skeleton.updateWorldTransform();
    }

    /** Puts the skeleton at x, y with its root turned by rotation, its bones updated. */
    public void setPosition(float x, float y, float rotation) {
        if (spineSkeleton == null) {
            return;
        }
        spineSkeleton.skeleton.setPosition(x, y);
        spineSkeleton.skeleton.getRootBone().setRotation(rotation);
        spineSkeleton.skeleton.updateWorldTransform();
    }

    public void setTransform(float x, float y, float rotation) {
        setPosition(x, y, rotation);
    }

    /** Plays animation id loops times (-1: for ever); an animation already playing restarts only with force. */
    public void setAnimation(int id, boolean force, int loops) {
        // E.g. with animation 3 playing, setAnimation(3, false, 2) leaves it running and loopCount
        // unchanged, while setAnimation(3, true, 2) restarts it with 2 loops.
        if (currentAnimation != id || force) {
            if (spineSkeleton != null) {
                spineSkeleton.setAnimation(id, loops);
            }
            loopCount = loops;
        }
        // Stored even without a skeleton, so for frame animations it picks the row that getFrame
        // reads.
        currentAnimation = id;
    }

    public void setLoopCount(int loops) {
        loopCount = loops;
    }

    /** Frames belong to frame animations; others have none to add. */
    public void addFrames(SpriteFrame[] newFrames, int duration) {
    }

    /** A frame animation starts its animation over from the first frame. */
    public void resetAnimation() {
        currentFrame = 0;
    }

    public void updateFrame() {
        update();
    }

    public void addAnimation(SpriteFrame[] newFrames, int duration) {
        addFrames(newFrames, duration);
    }

    public SpriteFrame getFrame() {
        // When frames is set, currentAnimation and currentFrame must be valid indices into it.
        return frames != null ? frames[currentAnimation][currentFrame] : null;
    }

    public int getFrameWidth() {
        // Answers 0 when there are no frames.
        return getFrame() != null ? getFrame().bitmap.getWidth() : 0;
    }

    public int getFrameHeight() {
        return getFrame() != null ? getFrame().bitmap.getHeight() : 0;
    }

    /** The size of what shows: the skeleton's bounds, or the frame. */
    public int getWidth() {
        if (spineSkeleton != null) {
            // Taken from the skeleton data rather than the current pose, and cut to an int.
            return (int) spineSkeleton.skeleton.getData().getWidth();
        }
        return getFrameWidth();
    }

    public int getHeight() {
        if (spineSkeleton != null) {
            return (int) spineSkeleton.skeleton.getData().getHeight();
        }
        return getFrameHeight();
    }

    public void deallocate() {
        // Nulled afterwards, so a later update, setPosition or size query skips the skeleton.
        if (spineSkeleton != null) spineSkeleton.deallocate();
        spineSkeleton = null;
    }
}
