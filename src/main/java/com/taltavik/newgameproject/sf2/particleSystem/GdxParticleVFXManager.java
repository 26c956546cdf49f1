package com.taltavik.newgameproject.sf2.particleSystem;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.DictionaryKeyValue;

import e.b.a.u.s.d_2;
import com.esotericsoftware.spine.Bone;

public class GdxParticleVFXManager {

    public static ObjectPool vfxPool;
    public static DictionaryKeyValue<String, d_2> effects;
    public static DictionaryKeyValue<String, ObjectPool> pools;

    /**
     * Must run before spawn or release, which use vfxPool, effects and pools.
     */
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

    public static void deallocate() {

    }

    public static void release(GdxParticleVFX gdxParticleVFX) {
        com.taltavik.newgameproject.sf2.particleSystem.GdxParticleEffect effect = gdxParticleVFX.getEffect();

        // effect is null for an object that was never initialized.
        if (effect != null) {
            effect.free();
        }
        vfxPool.freeObject(gdxParticleVFX);
    }

    /**
     * Spawns a new particle effect from GdxParticleVFXManager
     */
    public static GdxParticleVFX spawn(String name, float posX, float posY, boolean followBone, int loopCount, float angle, float scale, boolean looping, int palyerType, int characterId, int craftId, int teamId, Bone bone, Entity parent) {
        // Returns null for an unknown name, a template whose d() is zero or less, a name without a
        // pool, or when either pool gives no object.
        d_2 particleEffectTemplate = effects.get(name);
        if (particleEffectTemplate == null || particleEffectTemplate.d() <= 0) {        //template empty
            return null;
        }

        d_2.a_2 particleEffect = particleEffectTemplate.f();
        ObjectPool particleEffectPool = pools.get(name);
        GdxParticleEffectPooled gdxParticleEffect = null;
        if (particleEffectPool == null) {
            return null;
        }
        gdxParticleEffect = (GdxParticleEffectPooled) particleEffectPool.getObject(GdxParticleEffectPooled.class);

        if (gdxParticleEffect == null) {    // if no free object is found in GdxParticleEffect Pool, then return null
            return null;
        }

        // init must come before initialize, because start() uses particleEffect.
        gdxParticleEffect.init(particleEffect, particleEffectPool);

        GdxParticleVFX vfx = (GdxParticleVFX) vfxPool.getObject(GdxParticleVFX.class);

        if (vfx == null) {  //pool is empty
            Debug.print("Gdx Particle GameObject Pool is empty");

            // Z() is called on the obtained effect, as GdxParticleEffectPooled.free does.
            if (particleEffect != null)
                particleEffect.Z();
            return null;   //pool is empty
        }

        vfx.initialize(gdxParticleEffect, posX, posY, followBone, loopCount, angle, scale, looping, palyerType, characterId, craftId, teamId, bone, parent);

        // Without a map instance the vfx is not added to any list, and the caller holds the only
        // reference.
        if (PolygonMap.getInstance() != null)
            PolygonMap.getInstance().gameObjects.add(vfx);
        return vfx;
    }


    public static void removeEffect(String particleEffectName) {

    }


}
