/*
 * Wraps a Spine skeleton for the air strike radar and steps its animations from the completion
 * callback. The constructor loads the skeleton at half scale, centres it on screen and starts the
 * looping blank animation. When enter completes the radar switches to looping idle, and when exit
 * completes it returns to blank, so callers only start enter or exit.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;

public class AirStrikeRadar implements AnimationEventListener {
    public SpineSkeleton skeleton;

    public Bone topLeftBone;

    /**
     * Each id is resolved once from its name, so onAnimationComplete can compare the completed
     * animation with plain int equality.
     */
    public static final int enterAnimation = PlatformService.stringToId("enter");
    public static final int exitAnimation = PlatformService.stringToId("exit");
    public static final int idleAnimation = PlatformService.stringToId("idle");
    public static final int blankAnimation = PlatformService.stringToId("blank");

    public AirStrikeRadar() {
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\GamePlayView\\HUD\\airstrikeRadar", 0.5f));
        skeleton.setAnimation(blankAnimation, true);
        skeleton.skeleton.setPosition(GameManager.screenWidth/2.0f, GameManager.screenHeight/2.0f);

        topLeftBone = skeleton.skeleton.findBone("topLeft");
        Rect initialBounds = new Rect(topLeftBone.getWorldX(), topLeftBone.getWorldY(), 100, 150);

        ArrayList<Rect> bounds = new ArrayList<>();
    }

    @Override
    public void onAnimationEvent(int i, float v, String s) {

    }

    @Override
    public void onAnimationLoop(int i, int total) {

    }

    @Override
    public void onAnimationComplete(int i) {
        if(i == exitAnimation)
        {
            skeleton.setAnimation(blankAnimation, true);
        }else if(i == enterAnimation)
        {
            skeleton.setAnimation(idleAnimation, true);
        }
    }

    public void deallocate() {

    }
}
