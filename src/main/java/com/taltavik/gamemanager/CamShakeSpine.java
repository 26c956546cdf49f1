/*
 * Drives a camera shake from a Spine skeleton. Each frame that the static isShaking flag is set,
 * applyShake advances the skeleton and moves the camera by the change in cameraBone's rotation and
 * position, while the bone's scale sets the zoom. The constructor loads the cameraShake skeleton
 * centred on screen and fills shakeSizes from size events. onAnimationComplete counts finished
 * animations against eventCount, restarts the animation until that count is reached, then clears
 * isShaking.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;

import java.util.Iterator;

public class CamShakeSpine implements AnimationEventListener {

    public static boolean isShaking = false;

    public float intensity, previousBoneX, lastX, lastY;
    public SpineSkeleton skeleton;
    public Bone cameraBone;
    public int eventIndex, eventCount;
    public DictionaryKeyValue<Integer, Integer> shakeSizes;

    public CamShakeSpine() {
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/cameraShake", 1.0f));
        cameraBone = skeleton.skeleton.findBone("cameraBone");
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.skeleton.update(1.0f);
        shakeSizes = new DictionaryKeyValue<Integer, Integer>();
        loadShakeSizes(shakeSizes);
    }

    /**
     * Maps "small", "medium" and "big" to 1, 2 and 3. Any other name gives -1, which
     * loadShakeSizes uses to skip events that are not size events.
     */
    public final int parseSize(String size) {

        return switch (size) {
            case "small" -> 1;
            case "medium" -> 2;
            case "big" -> 3;
            default -> -1;
        };

    }


    @Override
    public void onAnimationComplete(int index) {
        // With eventIndex starting at 0 and eventCount at 3, the first two completions restart the
        // animation and the third clears isShaking. The remaining count goes to
        // ViewGameplay.debugValue.
        eventIndex++;
        if (eventIndex >= eventCount) {
            isShaking = false;
        } else {
            ViewGameplay.debugValue = eventCount - eventIndex;
            skeleton.setAnimation(index, false);
        }
    }


    @Override
    public void onAnimationEvent(int index, float time, String name) {


    }

    @Override
    public void onAnimationLoop(int index, int loopCount) {

    }

    // Maps every animation id listed in a size event ("small", "medium", "big") to that size
    public final void loadShakeSizes(DictionaryKeyValue<Integer, Integer> shakeSizes) {
        Iterator<EventData> iter = skeleton.skeleton.getData().getEvents().iterator();
        while (iter.hasNext()) {
            EventData evt = iter.next();
            int size;
            if ((size = parseSize(evt.getName())) != -1) {
                // The event's string holds comma-separated animation ids. For example, a "medium"
                // event with "4,7" maps ids 4 and 7 to size 2.
                String[] events = Utility.splitString(evt.getString(), ",");
                for (int i = 0; i < events.length; ++i) {
                    shakeSizes.put(PlatformService.parseInt(events[i]), size);
                }
            }
        }

    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void applyShake(OrthographicCamera cam) {
        if (isShaking) {
            skeleton.update();
            float currentBoneX = cameraBone.getWorldRotationX();
            // Rotates by the bone's change since the last frame rather than its absolute rotation,
            // so the camera only picks up the new motion.
            cam.rotate(previousBoneX - currentBoneX);
            previousBoneX = currentBoneX;
            // The zoom factor is intensity times the bone's scale. An intensity of 1.2 with a
            // scale of 1.1 gives 1.32, which makes camera.zoom about 0.76.
            GameManager.camera.applyCameraZoom(intensity * cameraBone.getWorldScaleX());
            float x = cameraBone.getWorldX();
            float y = cameraBone.getWorldY();
            float deltaX = lastX - x;
            float deltaY = lastY - y;
            // A jump of more than 20 units on either axis is not applied, but lastX and lastY
            // still update. A jump such as the first frame moving from 0 to the bone's position
            // only resets the baseline.
            if (Math.abs(deltaX) > 20 || Math.abs(deltaY) > 20) {

            } else {
                // lastX minus x moves the camera opposite to the bone's motion.
                cam.translate(deltaX, deltaY);
            }
            lastX = x;
            lastY = y;
        }
    }

    public void draw(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch spriteBatch) {
    }

}
