/*
 * A pooled missile that deals lethal damage when its blast finishes. In update, delayTimer's
 * expiry starts lifeTimer; lifeTimer's expiry moves the collision to the ignoreCollisions layer,
 * plays the blast animation and starts the trail timer, which spawns a trail effect at the trail
 * bone each time it fires. When any animation completes, the missile is removed, and if it has a
 * target that target takes 999 damage and the player is told of the hit. onDestroy returns the
 * missile to MarkerMissileGenerator's pool.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class MarkerMissle extends GameObject {

    public Timer lifeTimer;
    public Timer delayTimer;
    public Timer trailTimer;
    public Bone trailPoint;
    /**
     * May be null; only a non-null target is damaged when the animation ends.
     */
    public GameObject target;
    public int blastId;
    /**
     * Gates damage to type-100 objects on contact; set from outside this class.
     */
    public boolean dealsDamage;

    public MarkerMissle() {
        super(366);

        lifeTimer = new Timer(1.6f);
        delayTimer = new Timer(0.5f);
        PlatformService.stringToId("idle");
        blastId = PlatformService.stringToId("blast");
        // The near-zero duration makes the trail timer fire on almost every update while it is
        // active.
        trailTimer = new Timer(0.000001f);
        damage = 1.0f;
        animation = new SkeletonAnimation(this, BitmapCacher.markerMissileSkeletonResources);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.setLayer("enemyLayer");
        zOrder = 50;
        // Looked up once, so the skeleton must contain a bone named "trail" for the trail effects
        // to have a position.
        trailPoint = animation.spineSkeleton.skeleton.findBone("trail");
    }

    @Override
    public void onAnimationEvent(int eventIndex, float intValue, String stringValue) {
        // Animation event 2 stops the trail effects.
        if(eventIndex == 2){
            trailTimer.deactivate();
        }
    }

    @Override
    public void onAnimationComplete(int id) {
        // Removal happens on completion of any animation, not only the blast. The target's time
        // scale is reset to 1 after the damage.
        setRemove(true);
        if(target != null) {
            target.takeDamage(this, 999);
            target.animation.spineSkeleton.setTimeScale(1);
            ViewGameplay.playerQuery.getPlayer().onMissileHit(this);
        }
    }

    @Override
    public void onDestroy() {
        MarkerMissileGenerator.getInstance().release(this);
    }

    @Override
    public boolean onCollision(GameObject other) {
        // Only objects of type 100 are hit, and only when dealsDamage is set; the return value is
        // always false.
        if(other.typeId == 100 && dealsDamage){
            other.takeDamage(this, 999);
        }
        return false;
    }

    @Override
    public void postUpdate() {

    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraAdd) {
        SpineSkeleton.drawWithOffset(g, animation.spineSkeleton.skeleton, cameraAdd);
    }

    @Override
    public void update() {
        // Forces normal speed each frame, so outside time scaling does not slow the missile.
        timeScale = 1.0f;
        animation.spineSkeleton.setTimeScale(1);
        if(delayTimer.update()){
            delayTimer.deactivate();
            lifeTimer.activate();
        }

        if(lifeTimer.update()){
            lifeTimer.deactivate();
            // The missile leaves collisions before the blast so it cannot hit anything during the
            // blast animation.
            collision.setLayer("ignoreCollisions");
            animation.setAnimation(blastId, true, 1);
            trailTimer.activate();
            animation.update();
        }
        if(trailTimer.update()){
            // Picks one of the numbered "trail" effects at random and scales it to five times the
            // trail bone's x scale.
            int id = PlatformService.stringToId("trail"+ PlatformService.randomIntRange(1,6));
            VFX.createVFX(id, trailPoint, false, 1, trailPoint.getScaleX() * 5, this);
        }
        animation.update();
        collision.update();
    }

    @Override
    public void onReset() {

    }
}
