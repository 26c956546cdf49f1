/*
 * Drives one Spine skeleton through a two-step tutorial. The constructor places the skeleton and
 * starts intro, update advances it, and paint draws it with the camera offset. The animation
 * reports back through this listener: when intro completes, the skeleton's current animation is
 * set to -1, and onEvent with id 12 starts outro. Nothing happens when outro completes; destroy
 * frees the animation.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A tutorial scene in the level (ScreenTutorial): a skeleton at a place of the map that plays
 * "intro" once and then waits for the player (animation.currentAnimation -1); event 12, the
 * player's answer, plays "outro".
 */
public class TutorialScene implements AnimationEventListener {
    /**
     * Looked up once when the class loads and compared with the ids onAnimationComplete receives.
     */
    public static final int introAnimId = PlatformService.getAnimationId("intro");
    public static final int outroAnimId = PlatformService.getAnimationId("outro");

    /** The hash of the tutorial's name, e.g. "drone". */
    public int nameId;
    public Animation animation;

    public TutorialScene(String name, SkeletonResources resources, float x, float y) {
        nameId = PlatformService.getIdForString(name);
        animation = new SkeletonAnimation(this, resources);
        // The position goes on the skeleton itself before intro starts.
        animation.spineSkeleton.skeleton.setPosition(x, y);
        animation.setAnimation(introAnimId, true, 1);
    }

    public void update() {
        animation.update();
    }

    public void paint(PolygonSpriteBatch g, Point cameraPos) {
        SpineSkeleton.drawAt(g, animation.spineSkeleton.skeleton, cameraPos);
    }

    public void onEvent(int eventId, Object data) {
        // Every other event id is ignored.
        if (eventId == 12) {
            animation.setAnimation(outroAnimId, true, 1);
        }
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Only the completion of intro is handled; outro ends with no change here.
        if (animationId == introAnimId) {
            animation.spineSkeleton.currentAnimation = -1;
        }
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String name) {
    }

    public void destroy() {
        animation.deallocate();
    }
}
