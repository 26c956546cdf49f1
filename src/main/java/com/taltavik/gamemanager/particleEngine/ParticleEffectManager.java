/*
 * Keeps one static, publicly writable manager reference, which stays null until a caller assigns
 * it.
 */
package com.taltavik.gamemanager.particleEngine;

/**
 * Holds the particle manager of the level being played; the gameplay view drops it when the
 * level ends.
 */
public class ParticleEffectManager {
    public static ParticleEffectManager instance;
}
