/*
 * Static registry that spawns pooled particle effects by file path. init() must run first to
 * create the dictionaries and the GdxParticleVFX pool. loadEffect(path) must run before spawn()
 * for that path, because spawn() looks up both the libGDX effect pool and the wrapper pool under
 * that key. spawn() links a PooledEffect, a GdxParticleEffectPooled wrapper and a GdxParticleVFX
 * and registers the VFX with the map, and release() returns all three.
 */
package com.taltavik.newgameproject.sf2.particleSystem;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.esotericsoftware.spine.Bone;

public class GdxParticleVFXManager {

    /**
     * Shared by every path; when it gives no object, spawn() returns null.
     */
    public static ObjectPool vfxPool;
    /**
     * Keyed by the same path as pools; loadEffect() fills both together.
     */
    public static DictionaryKeyValue<String, ParticleEffectPool> effects;
    public static DictionaryKeyValue<String, ObjectPool> pools;

    public static void init() {
        pools = new DictionaryKeyValue<>();
        effects = new DictionaryKeyValue<>();
        new DictionaryKeyValue<>();
        try {

            vfxPool = new ObjectPool();
            vfxPool.createPool(GdxParticleVFX.class, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initialize() {
        init();
    }

    /**
     * Makes the effect file (its images beside it) spawnable under its path: a pool that keeps up
     * to 10 freed copies of it.
     */
    public static void loadEffect(String path) {
        // A path already loaded is skipped, so repeated loads keep the existing pools.
        if (effects.get(path) != null) {
            return;
        }
        ParticleEffect template = new ParticleEffect();
        template.load(Gdx.files.internal(path), Gdx.files.internal(path).parent());
        effects.put(path, new ParticleEffectPool(template, 1, 10));
        pools.put(path, new ObjectPool());
    }

    public static void deallocate() {

    }

    public static void release(GdxParticleVFX gdxParticleVFX) {
        com.taltavik.newgameproject.sf2.particleSystem.GdxParticleEffect effect = gdxParticleVFX.getEffect();

        if (effect != null) {
            // The wrapper's free() returns itself to its ObjectPool and its PooledEffect to the
            // libGDX pool.
            effect.free();
        }
        // The VFX keeps its effect reference after this; initialize() replaces it on the next
        // spawn.
        vfxPool.freeObject(gdxParticleVFX);
    }

    /**
     * Spawns a new particle effect from GdxParticleVFXManager
     */
    public static GdxParticleVFX spawn(String name, float posX, float posY, boolean followBone, int loopCount, float angle, float scale, boolean looping, int palyerType, int characterId, int craftId, int teamId, Bone bone, Entity parent) {
        // Returns null for an unknown name, a name without a pool, or when either pool gives no
        // object.
        ParticleEffectPool particleEffectTemplate = effects.get(name);
        if (particleEffectTemplate == null) {        //no template
            return null;
        }

        ParticleEffectPool.PooledEffect particleEffect = particleEffectTemplate.obtain();
        ObjectPool particleEffectPool = pools.get(name);
        GdxParticleEffectPooled gdxParticleEffect = null;
        if (particleEffectPool == null) {
            return null;
        }
        gdxParticleEffect = (GdxParticleEffectPooled) particleEffectPool.getObject(GdxParticleEffectPooled.class);

        if (gdxParticleEffect == null) {    // if no free object is found in GdxParticleEffect Pool, then return null
            return null;
        }

        // Links the wrapper to the PooledEffect and to the pool it came from, which free() later
        // uses to hand it back.
        gdxParticleEffect.init(particleEffect, particleEffectPool);

        GdxParticleVFX vfx = (GdxParticleVFX) vfxPool.getObject(GdxParticleVFX.class);

        if (vfx == null) {  //pool is empty
            Debug.print("Gdx Particle GameObject Pool is empty");

            // free() is called on the obtained effect, as GdxParticleEffectPooled.free does.
            if (particleEffect != null)
                particleEffect.free();
            return null;   //pool is empty
        }

        // Positions the VFX, starts and restarts the effect and applies the loop count.
        vfx.initialize(gdxParticleEffect, posX, posY, followBone, loopCount, angle, scale, looping, palyerType, characterId, craftId, teamId, bone, parent);

        // Without a PolygonMap instance the VFX is still returned, just not registered in its game
        // objects.
        if (PolygonMap.getInstance() != null)
            PolygonMap.getInstance().gameObjects.add(vfx);
        return vfx;
    }


    /**
     * Same as spawn(), with identical arguments and result.
     */
    public static GdxParticleVFX createEffect(String name, float posX, float posY, boolean followBone, int loopCount, float angle, float scale, boolean looping, int palyerType, int characterId, int craftId, int teamId, Bone bone, Entity parent) {
        return spawn(name, posX, posY, followBone, loopCount, angle, scale, looping, palyerType, characterId, craftId, teamId, bone, parent);
    }

    public static void removeEffect(String particleEffectName) {

    }


}
