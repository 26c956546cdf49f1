/*
 * Drives a Model3DSkeleton as an Animation. Each update rebuilds the model instance's transform
 * from the parent entity, then advances the skeleton and notifies the parent when a finite
 * animation reports completion.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.taltavik.gamemanager.Animation;

public class Model3DSkeletonAnimation extends Animation {
    @Override
    public int getWidth() {
        return (int)((Model3DSkeleton)spineSkeleton).getWidth();
    }

    @Override
    public int getHeight() {
        return (int)((Model3DSkeleton)spineSkeleton).getHeight();
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void setAnimation(int animationId, boolean force, int loops) {
        // Restarts playback only for a new id or when forced, so repeating the current id with
        // force false does nothing. currentAnimation is recorded in every case.
        if (currentAnimation != animationId || force) {
            spineSkeleton.playAnimation(animationId, loops);
            loopCount = loops;
        }
        currentAnimation = animationId;
    }

    @Override
    public void setLoopCount(int loops) {
        loopCount = loops;
        spineSkeleton.loopCount = loops;
    }

    /**
     * Matrix4 operations post-multiply, so model vertices are scaled first, then rotated about Z,
     * Y and X in degrees, then translated to the parent's position.
     */
    @Override
    public void update() {
        ((Model3DSkeleton)spineSkeleton).modelInstance.transform.setToTranslation(parent.position.x, parent.position.y, parent.position.z);
        ((Model3DSkeleton)spineSkeleton).modelInstance.transform.rotate(1.0f, 0,0, parent.rotationX);
        ((Model3DSkeleton)spineSkeleton).modelInstance.transform.rotate(0,1.0f,0, parent.rotationY);
        ((Model3DSkeleton)spineSkeleton).modelInstance.transform.rotate(0,0,1.0f, parent.rotation);
        ((Model3DSkeleton)spineSkeleton).modelInstance.transform.scale(parent.getScaleX(),parent.getScaleY(),parent.getScale());
        // With loopCount -1 the animation loops and is never reported. Otherwise a true result
        // passes the animation's own id to onEventId, which is how RotatingShield learns that its
        // on and off animations ended.
        if(spineSkeleton.updateAnimation() && loopCount>-1) {
            parent.onEventId(currentAnimation);
        }
    }
}
