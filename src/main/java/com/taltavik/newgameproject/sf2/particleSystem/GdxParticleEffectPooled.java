package com.taltavik.newgameproject.sf2.particleSystem;

import com.taltavik.gamemanager.ObjectPool;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;

public class GdxParticleEffectPooled extends GdxParticleEffect {

    public ParticleEffectPool.PooledEffect pooledEffect;

    @Override
    public void free() {
        // free() is called even when super.free() did nothing because pool is null.
        super.free();
        pooledEffect.free();
    }


    public void init(ParticleEffectPool.PooledEffect effect, ObjectPool pool) {
        this.pooledEffect = effect;
        // The same object is held under both fields, so the base class drives the pooled effect.
        this.particleEffect = effect;
        this.pool = pool;
    }

}
