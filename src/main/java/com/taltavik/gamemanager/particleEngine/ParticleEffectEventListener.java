/*
 * Declares the one callback through which particle effects report a data key: the local time, the
 * effect type and the event id, all as ints.
 */
package com.taltavik.gamemanager.particleEngine;

/**
 * Hears the data keys of the engine's particle effects: at a local time, an effect of a type
 * reached the key of an event id (Entity.onDataEvent).
 */
public interface ParticleEffectEventListener {
    void onDataEvent(int localTime, int effectType, int eventId);
}
