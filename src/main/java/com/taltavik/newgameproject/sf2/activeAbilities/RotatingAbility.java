/*
 * A base class for abilities that sit on the player's body bone. The constructor loads the booster
 * assets, builds the skeleton animation and spine collision, and then calls the onInit hook. On
 * each update the ability copies the bone's scale, draws one layer above the player, and moves to
 * the bone's world position before advancing its animation and collision.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class RotatingAbility extends GameObject {
    public float radius;

    public RotatingAbility(int type) {
        super(type);
        BitmapCacher.loadBoosterAssets();
        animation = new SkeletonAnimation(this, BitmapCacher.boosterSkeletonResources);
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        // onInit runs inside the superclass constructor, so subclass instance field initializers
        // have not run yet when it executes.
        onInit();
    }

    // Called from the constructor once the animation and collision exist
    public void onInit() {

    }

    @Override
    public void onAnimationComplete(int id) {

    }

    @Override
    public void onAnimationEvent(int eventIndex, float intValue, String stringValue) {

    }

    @Override
    public void postUpdate() {

    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraAdd) {
        SpineSkeleton.drawWithOffset(g, animation.spineSkeleton.skeleton, cameraAdd);
        collision.paint(g, cameraAdd);
    }

    @Override
    public void update() {
        float boneScale = ViewGameplay.playerQuery.getPlayer().bodyBone.getScaleX();
        // The ability's own scale is multiplied by the player's bone scale. For example, a uniform
        // scale of 2 with a bone scale of 0.5 gives a root scale of 1.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX() * boneScale, getScaleY() * boneScale);
        // Keeps the ability drawn just above the player.
        zOrder = ViewGameplay.playerQuery.getPlayer().zOrder + 1;
        position.x = ViewGameplay.playerQuery.getPlayer().bodyBone.getWorldX();
        position.y = ViewGameplay.playerQuery.getPlayer().bodyBone.getWorldY();
        animation.update();
        collision.update();
    }

    @Override
    public void onReset() {

    }
}
