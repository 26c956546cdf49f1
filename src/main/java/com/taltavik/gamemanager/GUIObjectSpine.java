/*
 * Drives a skeleton-based GUI button through numbered states. Each state is an index into
 * animationIds, which are resolved once from the animation names at construction. The object
 * registers itself as the skeleton's listener, so completion callbacks advance the state, and a
 * successful hit test moves it to the click state. setPosition keeps the skeleton, the collision
 * shape and the inherited hit rectangle in step, and setScale reuses it to recompute them after
 * scaling.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * GUIObjectAnimated's state machine on a main-runtime skeleton (made by GUIObjectAnimated.create):
 * 0 plays the first animation (enter), then 1 loops the second (idle); a touch on its bounding
 * boxes plays the third (click) and then tells the listener onObjectPressed; 3 plays the fourth
 * (exit) and then tells onObjectReleased.
 */
public class GUIObjectSpine extends GUIObject implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public int[] animationIds;
    public int animationState;

    public GUIObjectSpine(int id, SpineSkeleton skeleton, String[] animations) {
        super(id);
        this.skeleton = skeleton;
        // Registered before any animation is set, so every completion reaches this object.
        skeleton.setListener(this);
        animationIds = new int[animations.length];
        for (int i = 0; i < animations.length; i++) {
            animationIds[i] = PlatformService.getAnimationId(animations[i]);
        }
        collision = new CollisionSpine(skeleton.skeleton);
        hasBitmap = true;
        objectType = 1;
    }

    public void setState(int state) {
        animationState = state;
        if (state >= 0 && state < animationIds.length) {
            // Only state 1 passes true as the second argument. A state with no animation index is
            // recorded but plays nothing.
            skeleton.setAnimation(animationIds[state], state == 1);
        }
    }

    @Override
    public boolean containsPoint(int x, int y) {
        // A successful hit test also starts the click animation, so even probing a point changes
        // the state.
        boolean hit = collision.isPointInside(x, y);
        if (hit) {
            setState(2);
        }
        return hit;
    }

    @Override
    public void setPosition(float x, float y) {
        posX = x;
        posY = y;
        skeleton.setPosition(x, y);
        // The collision is refreshed before its edges are read, so the hit rectangle matches the
        // new position.
        collision.update();
        // The edges are cut to int for GUIObject's integer hit rectangle.
        hitLeft = (int) collision.getLeft();
        hitRight = (int) collision.getRight();
        hitTop = (int) collision.getTop();
        hitBottom = (int) collision.getBottom();
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
        skeleton.skeleton.getRootBone().setScale(scale);
        // Re-applies the current position so the collision and hit edges are recomputed at the new
        // scale.
        setPosition(posX, posY);
    }

    @Override
    public void update() {
        skeleton.update();
        collision.update();
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        SpineSkeleton.draw(g, skeleton.skeleton);
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Click and exit are checked only when the array is long enough, so a button with two
        // animations just enters and then idles.
        if (animationId == animationIds[0]) {
            setState(1);
        } else if (animationIds.length > 2 && animationId == animationIds[2]) {
            if (eventListener != null) eventListener.onObjectPressed(this);
            // After the press is reported, the button goes back to idle.
            setState(1);
        } else if (animationIds.length > 3 && animationId == animationIds[3]) {
            // No new state is set after exit.
            if (eventListener != null) eventListener.onObjectReleased(this);
        }
    }

    @Override
    public void deallocate() {
        collision.deallocate();
        skeleton.deallocate();
    }
}
