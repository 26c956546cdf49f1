/*
 * A GUIObject driven by a Spine skeleton, whose hit box comes from a collision shape instead of a
 * fixed size. setState plays one of four animations by index into animationIds, and
 * onAnimationComplete chains them: the first leads to the looping second, the third reports a
 * press to eventListener and returns to the loop, and the fourth reports a release. containsPoint
 * starts the third state on a hit, and update follows an optional bone and refreshes the skeleton
 * and collision shape each frame once the initial delay has run out.
 */
package com.taltavik.gamemanager;

import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.ExtensionGDX;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GUIObjectAnimated extends GUIObject implements AnimationEventListener{
    public SpineSkeletonRI skeleton;
    public CollisionSpineRI collision;
    public BoneRI bone;
    public String label;
    /**
     * Needs at least four track ids, used by setState and onAnimationComplete at indexes 0 to 3.
     */
    public int [] animationIds;
    /**
     * Bit flags read in update; only the bits 4, 8 and 16 are tested.
     */
    public short  transformFlags;
    public int  animationState;
    /**
     * The id last passed to setAnimation, or -999 while the setup pose is shown.
     */
    public int currentAnimation;
    public float delayTimer;// milliseconds to wait before updating and rendering

    protected GUIObjectAnimated(){
        super(0);
    }

    /**
     * A button of a main-runtime skeleton playing animations (enter, idle, click, exit) as
     * GUIObjectAnimated's states 0 to 3 do; the listener hears the click and the exit.
     */
    public static GUIObject create(int id, SpineSkeleton skeleton, int x, int y, String[] animations, GUIObjectEventListener listener) {
        GUIObjectSpine button = new GUIObjectSpine(id, skeleton, animations);
        button.eventListener = listener;
        button.setPosition(x, y);
        button.setState(0);
        return button;
    }

    @Override
    public boolean containsPoint(int x, int y) {
        // A hit test here also changes state: a hit starts the click animation and calls
        // ExtensionGDX.reset(), so probing a point with this method triggers the button.
        boolean ret = collision.isPointInside(x,y);
        if(ret){
            setState(2);
            ExtensionGDX.reset();
        }

        return ret;
    }

    @Override
    public void deallocate() {
        // Only collision is null-checked; skeleton must still be set, and it is cleared below.
        if (collision != null)
            collision.deallocate();
        collision = null;
        skeleton.deallocate();
        skeleton = null;
        bone = null;
    }

    @Override
    public  void onAnimationEvent(int trackIndex, float time, String string){}


    @Override
    public void onAnimationComplete(int trackIndex) {

        // The ids are checked in order 0 to 3, so if two entries share a track id only the first
        // matching branch runs.
        if(trackIndex == animationIds[0]){
            setState(1);
        }
        else if (trackIndex == animationIds[1] ){ }
        else if (trackIndex == animationIds[2] ){
            // The listener hears the press before setState(1) switches back to the looping
            // animation.
            if(eventListener!=null) eventListener.onObjectPressed(this);
            setState(1);
            logUnexpected();
        }
        else if (trackIndex == animationIds[3] ){
            // No setState follows, so animationState stays 3 after the exit animation.
            if(eventListener!=null)eventListener.onObjectReleased(this);

        }
    }
    @Override
    public void onAnimationStart(int id, int toId) {

    }
    @Override
    public void onAnimationLoop(int id) {

    }
    @Override
    public void render(PolygonSpriteBatch g) {
        // While the delay runs, the skeleton, the collision debug drawing and the label are all
        // skipped.
        if (delayTimer > 0) return;
        SpineSkeletonRI.render(g, skeleton.skeleton);
        collision.renderDebug(g, Point.ZERO);
        // The label starts at the hit box's left edge, at posY.
        if (label != null) Bitmap.drawTextClipped(g, label, hitLeft, (int)getY(), 255, 255, 255, 255);
    }



    @Override
    public void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
        // The skeleton moves first and collision.reset() then rebuilds the shape, so the bounds
        // read below match the new position.
        skeleton.skeleton.setPosition(x,y);
        collision.reset();
        hitLeft = (int)collision.getMinX();
        hitRight = (int)collision.getMaxX();
        hitTop = (int)collision.getMinY();
        hitBottom = (int)collision.getMaxY();
    }
    @Override
    public void update() {
        if(delayTimer > 0){
            // Each call counts down one 60 fps frame regardless of real time; for example, 33 ms
            // becomes 16.3334 after the first call and -0.3332 after the second, so the third call
            // proceeds.
            delayTimer -= 16.6666f;// one frame at 60fps
            return;
        }
        // Bit 4 copies the bone's scale to the root bone, bit 8 its rotation, and bit 16 its
        // skeleton's colour to this skeleton. None of them apply while bone is null.
        if(transformFlags!=0){

            if(bone!= null) {
                if ((transformFlags & 4) != 0) {
                    skeleton.skeleton.getRootBone().setScale(bone.getScaleX(),bone.getScaleY());
                }
                if ((transformFlags & 8) != 0) {
                    skeleton.skeleton.getRootBone().setRotation(bone.getRotation());
                }
                if ((transformFlags & 16) != 0) {
                    skeleton.skeleton.setColor(bone.getSkeleton().getColor());
                }
            }
        }

        // -999 means no animation track is set
        if(currentAnimation != -999){
            // Refreshing the skeleton before resetting collision keeps the hit shape in step with
            // the animated pose.
            skeleton.refresh();
            collision.reset();
        }

    }
    public float getY(){
        return posY;
    }

    public void logUnexpected(){
        Debug.log("This should not print");
    }

    public final void setAnimation(int aniId, boolean loop) {
        // -999 puts the skeleton in its setup pose instead of setting a track.
        if (aniId == -999) skeleton.skeleton.setToSetupPose();
        else skeleton.setTrack(aniId, loop);
        currentAnimation = aniId;
    }

    // states: 0 regular, 1 lock (looped), 2 activated, 3 unlock
    public void setState(int state) {
        animationState = state;
        // Values other than 0 to 3 are stored but start no animation.
        switch (animationState) {
            case 0:
                setAnimation(animationIds[0], false);
                break;
            case 2:
                setAnimation(animationIds[2], false);
                break;
            case 1:
                setAnimation(animationIds[1], true);
                break;
            case 3:
                setAnimation(animationIds[3], false);
                break;
        }
    }
}
