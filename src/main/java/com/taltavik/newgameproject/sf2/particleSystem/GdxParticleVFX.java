/*
 * Game object that carries one GdxParticleEffect. initialize() places it at a bone's world
 * position or at given coordinates, starts the effect and enables the object. update() follows the
 * bone when asked, moves the effect to the object's position and advances it, then flags the
 * object for removal once the effect finishes. Release through dispose() or onLifecycleEnd()
 * returns both the effect and the object to the manager's pools.
 */
package com.taltavik.newgameproject.sf2.particleSystem;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.AnimationEventListener;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class GdxParticleVFX extends GameObject implements AnimationEventListener {

    public com.taltavik.newgameproject.sf2.particleSystem.GdxParticleEffect effect;
    public Bone bone;
    public Entity parentEntity;
    /**
     * followBone makes update() track the bone, inheritX also copies its world X rotation, and
     * entityLinked turns on deferred painting.
     */
    public boolean followBone, entityLinked, inheritX = true;

    public GdxParticleVFX() {
        super(361);
    }

    @Override
    public void postUpdate() {

    }

    @Override
    public void onDisabled() {

    }

    @Override
    public boolean isRenderable(Rect collider) {
        // Always true, as is isVisibleIn(), so culling never skips this object.
        return true;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    @Override
    public void onAnimationComplete(int code) {
        // Flags the object for removal; update() calls this with -1 once the effect is finished.
        setRemove(true);
    }

    @Override
    public boolean onCollision(GameObject e) {
        return false;
    }

    @Override
    public void onAnimationEvent(int trackId, float time, String name) {

    }

    /**
     * Returns this gdxParticleEffect's effect
     */
    public com.taltavik.newgameproject.sf2.particleSystem.GdxParticleEffect getEffect() {
        return effect;
    }

    public void resetEffect() {
        effect.restart();
    }

    /**
     * Initializes this gdxParticleEffect object using parameters provided
     */
    public void initialize(com.taltavik.newgameproject.sf2.particleSystem.GdxParticleEffect effect, float x, float y, boolean followBone, int loopCount, float angle, float scale, boolean looping, int palyerType, int characterId, int craftId, int teamId, Bone bone, Entity parent) {
        if (bone != null) {
            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        velocity.set(0, 0);
        this.followBone = followBone;
        this.bone = bone;
        setScale(scale);
        this.rotation = angle;
        this.effect = effect;
        effect.start(looping, scale);
        if (parent != null) {
            this.parentEntity = parent;
            // Drawn one step above the parent; without a parent, zOrder keeps whatever value the
            // pooled object already had.
            this.zOrder = parent.zOrder + 1;
        }
        enable();

        setRemove(false);
        this.enabled = true;
        this.setLooping(loopCount);
        // restart() clears the finished flag that an earlier use of this effect may have left set.
        this.resetEffect();
        effect.setLooping(loopCount);
        // Only a parent whose typeId is 369 routes drawing through PolygonMap's deferred pass.
        this.entityLinked = parent != null && parent.typeId == 369;
    }

    /**
     * if looping is set -1, then this effect will be a looping effect
     */
    public void setLooping(int looping) {
        if (looping == -1) {
            // Only -1 changes the duration; a positive count keeps the loaded duration and relies
            // on the effect's own loop counter.
            effect.particleEffect.setDuration(Integer.MAX_VALUE);
        }
    }

    public void stopEffect() {
        effect.stop();
    }

    public void stop() {
        stopEffect();
    }

    public boolean isFinished() {
        return effect.isFinished();
    }

    public void render(PolygonSpriteBatch gdxBatch, Point cameraPanOffset) {
        drawEntity(gdxBatch, cameraPanOffset);
    }

    /**
     * Hands the effect and this object back to their pools.
     */
    public void dispose() {
        GdxParticleVFXManager.release(this);
    }

    @Override
    public void onLifecycleEnd() {
        super.onLifecycleEnd();
        GdxParticleVFXManager.release(this);
    }

    @Override
    public void drawEntity(PolygonSpriteBatch gdxBatch, Point cameraPanOffset) {
        if (entityLinked) {
            // first pass queues this object to be painted later, second pass paints it
            if (!paintDeferred) {
                PolygonMap.getInstance().paintLater(this);
                paintDeferred = true;
            } else {
                paintDeferred = false;
                effect.draw(gdxBatch, cameraPanOffset);
            }
        } else {
            effect.draw(gdxBatch, cameraPanOffset);
        }
    }

    @Override
    public void update() {
        // The bone is read only while following; otherwise position stays where initialize() or
        // other code put it.
        if (bone != null && followBone) {
            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
            if (inheritX) {
                rotation = bone.getWorldRotationX();
            }
        }

        effect.setPosition(position.x, position.y);


        effect.adjustTime(rotation);
        effect.update();
        if (effect.isFinished()) {
            onAnimationComplete(-1);
        }
    }
}
