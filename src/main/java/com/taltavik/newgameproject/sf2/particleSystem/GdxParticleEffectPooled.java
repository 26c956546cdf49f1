package com.taltavik.newgameproject.sf2.particleSystem;

import com.taltavik.gamemanager.ObjectPool;

import e.b.a.u.s.d_2;

public class GdxParticleEffectPooled extends GdxParticleEffect {

    public d_2.a_2 pooledEffect;

    @Override
    public void free() {
        // Z() is called even when super.free() did nothing because pool is null.
        super.free();
        pooledEffect.Z();
    }


    public void init(d_2.a_2 effect, ObjectPool pool) {
        this.pooledEffect = effect;
        // The same object is held under both fields, so the base class drives the pooled effect.
        this.particleEffect = effect;
        this.pool = pool;
    }

}
