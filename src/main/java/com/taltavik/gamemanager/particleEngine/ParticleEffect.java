/*
 * Holds one static frame rate for particle timing; setFps overwrites it for every effect at once.
 */
package com.taltavik.gamemanager.particleEngine;

/**
 * The engine's particle timing: effects step at fps frames a second of game time, so slow motion
 * (ViewGameplay.applyTimeScale) raises it and particles play slower.
 */
public class ParticleEffect {
    public static float fps = 60;

    public static void setFps(float framesPerSecond) {
        fps = framesPerSecond;
    }
}
