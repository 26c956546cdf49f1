/*
 * Wraps a pooled libGDX particle effect as a map entity. spawn loads each .p file once into a
 * pool, obtains an effect from it, sets it up and adds it to the map. Each physics step then
 * follows the source bone, advances the effect by frame time scaled by animationTime, and restarts
 * or removes it when a run completes. When the lifecycle ends, the emitter angles are put back and
 * the effect returns to its pool, so a reused effect starts from the file's angles.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

/**
 * A particle effect of a skeleton's "timelineFX" events: the libGDX effect
 * Images/Particles/&lt;name&gt;.p (its images beside it), one pool per name. It plays loops times
 * (-1: until stopEmitting), on its source bone when it has one, and is removed once its last
 * particles are gone.
 */
public class ParticleFX extends GameObject {
    /**
     * One pool per effect name, shared by all instances and never cleared here.
     */
    public static DictionaryKeyValue<String, ParticleEffectPool> effectPools = new DictionaryKeyValue<>();
    /**
     * Static scratch matrices shared by every instance's drawEntity. One draw must finish before
     * the next one uses them.
     */
    public static final Matrix4 cameraTransform = new Matrix4();
    public static final Matrix4 batchTransform = new Matrix4();

    public ParticleEffectPool.PooledEffect effect;
    public Bone source;
    public Entity owner;
    public int loopCount;
    /**
     * The offset in degrees currently added to every emitter's angle. setAngle adds only the
     * difference from this value.
     */
    public float angle;
    /** Scales the box the effect counts as visible in. */
    public float boundsMultiplier = 1;
    /**
     * Set by stopEmitting, so a completed run is not restarted even when loops remain.
     */
    public boolean stopping;

    public ParticleFX() {
        super(354);
    }

    /**
     * Null (and a message) when the effect file can't be loaded.
     */
    public static ParticleFX spawn(String name, float x, float y, int loops, float rotation, float scale, Bone source, Entity parent) {
        ParticleEffectPool pool = effectPools.get(name);
        if (pool == null) {
            try {
                ParticleEffect template = new ParticleEffect();
                // The second handle is the folder the effect's images are read from.
                template.load(Gdx.files.internal("Images/Particles/" + name + ".p"), Gdx.files.internal("Images/Particles"));
                // The game's y axis points down.
                template.flipY();
                // The pool starts with capacity 1 and keeps at most 30 freed effects. More can be
                // obtained at once; the surplus is simply not kept when freed.
                pool = new ParticleEffectPool(template, 1, 30);
                effectPools.put(name, pool);
            } catch (Exception e) {
                Debug.print("PARTICLE NOT LOADED: " + name);
                e.printStackTrace();
                // Nothing is added to the map, and callers must handle the null.
                return null;
            }
        }
        ParticleFX particleFX = new ParticleFX();
        particleFX.setUp(pool.obtain(), x, y, loops, rotation, scale, source, parent);
        PolygonMap.getInstance().addEntity(particleFX);
        return particleFX;
    }

    public final void setUp(ParticleEffectPool.PooledEffect effect, float x, float y, int loops, float rotation, float scale, Bone source, Entity parent) {
        this.effect = effect;
        this.source = source;
        owner = parent;
        loopCount = loops;
        // A source bone overrides x and y, so the effect starts at the bone's world position.
        position.x = source != null ? source.getWorldX() : x;
        position.y = source != null ? source.getWorldY() : y;
        this.rotation = rotation;
        setUniformScale(scale);
        // The entity takes the scale, and the emitters' particles are scaled as well.
        effect.scaleEffect(scale);
        // The effect draws just above its parent, or at 0 when it has none.
        zOrder = parent != null ? parent.zOrder + 1 : 0;
        stopping = false;
        setRemoved(false);
        // The emitters are moved to the position before start, so the first particles appear there
        // and not at the pooled effect's last place.
        updateEmitters();
        effect.start();
    }

    /**
     * Turns every emitter's emission angle by angle degrees (from where the effect file has it).
     */
    public void setAngle(float angle) {
        // Only the change since the last call is applied. From 0, setAngle(30) adds 30; a later
        // setAngle(45) adds 15 more; setAngle(0) takes off all 45.
        float delta = angle - this.angle;
        Array<ParticleEmitter> emitters = effect.getEmitters();
        for (int i = 0; i < emitters.size; i++) {
            ParticleEmitter.ScaledNumericValue value = emitters.get(i).getAngle();
            value.setLow(value.getLowMin() + delta, value.getLowMax() + delta);
            value.setHigh(value.getHighMin() + delta, value.getHighMax() + delta);
        }
        this.angle = angle;
    }

    /**
     * Moves the emitters to the effect's position.
     */
    public void updateEmitters() {
        effect.setPosition(position.x, position.y);
    }

    /**
     * No new particles; the effect is removed when the ones out are gone.
     */
    public void stopEmitting() {
        stopping = true;
        effect.allowCompletion();
    }

    @Override
    public void updatePhysics() {
        if (source != null) {
            position.x = source.getWorldX();
            position.y = source.getWorldY();
        }
        updateEmitters();
        // Frame time is scaled by the entity's animationTime, so the particles speed up or slow
        // down with it.
        effect.update(Gdx.graphics.getDeltaTime() * animationTime);
        if (effect.isComplete()) {
            // A count of n plays n times; -1 plays until stopEmitting.
            if (!stopping && (loopCount == -1 || --loopCount > 0)) {
                // Loops of 0 or 1 play once, since the pre-decrement gives -1 or 0, which is not
                // above 0. With 2, the first completion leaves 1 and restarts. reset(false)
                // restarts without resetting scaling, so the scale from setUp stays.
                effect.reset(false);
            } else {
                setRemoved(true);
            }
        }
    }

    @Override
    public void update() {
    }

    /**
     * Particles live in world coordinates, so the batch is moved by the camera while they draw.
     */
    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPos) {
        // The batch's own matrix is saved first and restored after drawing, so only the particles
        // are shifted by -cameraPos.
        batchTransform.set(g.getTransformMatrix());
        cameraTransform.set(batchTransform).translate(-cameraPos.x, -cameraPos.y, 0);
        g.setTransformMatrix(cameraTransform);
        effect.draw(g);
        g.setTransformMatrix(batchTransform);
    }

    @Override
    public boolean isVisibleIn(Rect r) {
        BoundingBox box = effect.getBoundingBox();
        // An invalid bounding box, such as before any particle exists, counts as visible.
        if (!box.isValid()) {
            return true;
        }
        // A boundsMultiplier of 2 makes a box 100 wide count as 200 wide about the same centre.
        float halfWidth = box.getWidth() / 2 * boundsMultiplier;
        float halfHeight = box.getHeight() / 2 * boundsMultiplier;
        return box.getCenterX() + halfWidth >= r.getLeft() && box.getCenterX() - halfWidth <= r.getRight()
                && box.getCenterY() + halfHeight >= r.getTop() && box.getCenterY() - halfHeight <= r.getBottom();
    }

    @Override
    public void onLifecycleEnd() {
        if (effect != null) {
            // The angle is put back before the effect returns to its pool, because the next user
            // starts from angle 0.
            setAngle(0);
            effect.free();
        }
        // Setting effect to null makes a second call, for example through release, skip the free.
        effect = null;
    }

    @Override
    public void release() {
        onLifecycleEnd();
        source = null;
        owner = null;
        super.release();
    }

    @Override
    public void handleEvent(int eventId, float time, String eventName) {
    }

    @Override
    public void onEventId(int eventId) {
    }

    @Override
    public void resetSpecific() {
    }
}
