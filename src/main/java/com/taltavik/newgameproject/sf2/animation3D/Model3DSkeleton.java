/*
 * Makes a libGDX AnimationController act as a Spine skeleton: requests by name or id go to the
 * controller, which reports back through onEnd and onLoop. Transition durations live in a
 * MixingTable keyed by previous and next animation id. playAnimation(int, int) looks up that pair
 * and crossfades when the duration is above zero. Per-animation events carry a triggered flag,
 * which clearEvents resets before a new animation starts.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Vector3;

public class Model3DSkeleton extends SpineSkeleton implements AnimationController.AnimationListener {

    public ModelInstance modelInstance;
    public AnimationController animationState;

    /**
     * Holds the controller's description of the playing animation, while super.currentAnimation
     * keeps the int id. The id-based methods name super explicitly because the two fields share a
     * name.
     */
    public AnimationController.AnimationDesc currentAnimation;
    public DictionaryKeyValue<String, Event3D[]> eventsByAnimation;
    public Skeleton3D skeleton;
    public MixingTable mixingTable;
    public MixingTableKey mixingKey;

    static {
        // Reads Vector3.X so that class gets initialised together with this one
        Object vector = Vector3.X;
    }

    @Override
    public void setY(float newY) {

    }

    @Override
    public void reset() {

    }

    @Override
    public boolean updateAnimation() {
        skeleton.updateWorldTransform();
        // Advances by a fixed 1/60 second per call, so playback speed follows how often this is
        // called rather than real elapsed time.
        animationState.update(1.0f / 60f);
        throw null;
    }

    // Resets the triggered flag of every event of the current animation
    public void clearEvents() {
        if (eventsByAnimation == null) {

            return;
        }
        if (currentAnimation == null) {

            return;
        }
        // Events are looked up by the animation id string from the controller's description.
        Event3D[] events = eventsByAnimation.get(currentAnimation.animation.id);
        if (events == null) {
            return;
        }
        int len = events.length;
        for (int i = 0; i < len; ++i) {
            events[i].triggered = false;
        }
    }

    public void playAnimationWithMix(String animName, int loops, float mix) {
        clearEvents();
        if (animName == null) {
            throw new IllegalArgumentException("animation not found!!!: " + animName);
        }
        // mix becomes the controller's transition time, so the previous animation blends into the
        // new one over that many seconds.
        animationState.animate(animName, loops, this, mix);
        throw null;
    }

    @Override
    public void setMix(String from, String to, float mix) {
        if (from == null || to == null) {
            throw new RuntimeException("Animation cannot be null..." + from + "...." + to);
        }

        MixingTableKey key = new MixingTableKey();
        key.fromId = PlatformService.getIdFromString(from);
        key.toId = PlatformService.getIdFromString(to);
        mixingTable.setMix(key, mix);
    }

    @Override
    public void trySetMix(int from, int to, float mix) {

        // Unlike setMix(int, int), this method ignores a -1 id instead of throwing.
        if (from == -1 || to == -1) {
            return;
        }
        MixingTableKey key = new MixingTableKey();
        key.fromId = (from);
        key.toId = (to);
        mixingTable.setMix(key, mix);
    }

    @Override
    public float getAnimationDuration() {
        if (currentAnimation == null) {
            throw new RuntimeException("Anim must be set before calling this...");
        }
        return currentAnimation.duration;
    }

    @Override
    public void setAnimationFrame(int i, int i1) {

    }

    @Override
    public void playAnimation(int animationId, int loop2) {
        // Example: after setMix(idRun, idJump, 0.2f), playing idJump while idRun is current finds
        // 0.2 and crossfades. A pair that was never set returns defaultMix 0 and switches
        // directly. The single mixingKey field is reused for each lookup.
        mixingKey.fromId = super.currentAnimation;
        mixingKey.toId = animationId;
        float mix = mixingTable.getMix(mixingKey);
        super.currentAnimation = animationId;
        this.loopCount = loop2;

        if (mix > 0.0f) {
            playAnimationWithMix(PlatformService.getStringFromId(animationId), loop2, mix);
            throw null;
        } else {
            playAnimation(PlatformService.getStringFromId(animationId), loop2);
            throw null;
        }
    }

    @Override
    public void playAnimation(int animationId, boolean loop) {
        // true maps to -1, which the libGDX controller treats as looping continuously; false plays
        // once.
        playAnimation(PlatformService.getStringFromId(animationId), loop ? -1 : 1);
        throw null;
    }

    @Override
    public void playAnimation(String skeletonAnimationName, int loop2) {
        clearEvents();
        if (skeletonAnimationName == null) {
            throw new IllegalArgumentException("animation not found!!!: " + skeletonAnimationName);
        }
        animationState.setAnimation(skeletonAnimationName, loop2, this);
        throw null;
    }

    @Override
    public void playAnimation(String skeletonAnimationName, boolean loop) {
        playAnimation(skeletonAnimationName, loop ? -1 : 1);
        throw null;
    }

    @Override
    public void setMix(int from, int to, float mix) {
        if (from == -1 || to == -1) {
            throw new RuntimeException("Animation cannot be -1..." + from + "...." + to);
        }

        MixingTableKey key = new MixingTableKey();
        key.fromId = from;
        key.toId = to;
        mixingTable.setMix(key, mix);
    }

    /**
     * The model's play has ended.
     */
    @Override
    public void onEnd(AnimationController.AnimationDesc animation) {
        // The controller calls this when a finite loop count runs out, and the inherited
        // animationEnded flag records it.
        animationEnded = true;
    }

    @Override
    public void onLoop(AnimationController.AnimationDesc animation) {
    }

    /**
     * A fixed size that Model3DSkeletonAnimation reports, whatever the model's actual extent.
     */
    public float getWidth() {
        return 100;
    }

    public float getHeight() {
        return 100;
    }
}
