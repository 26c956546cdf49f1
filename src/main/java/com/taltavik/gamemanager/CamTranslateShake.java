/*
 * Vertical camera jitter whose direction flips on every update and whose size shrinks toward 0
 * over duration milliseconds. When the time is up, the camera moves back by the sum of all shifts
 * applied.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.OrthographicCamera;

public class CamTranslateShake {

    public float amplitude;
    public int duration, direction = -1;
    public Timer timer;
    public long startTime;
    public boolean active;
    public float offset = 0;

    public static boolean shaking;

    public final void update(OrthographicCamera cam) {
        // timer must be assigned before update runs, because it is dereferenced here.
        if (timer.isActive()) {
            int elapsed = (int) (PlatformService.currentTimeMillis() - startTime);
            if (elapsed < duration) {
                direction *= -1;
                // The size comes from Utility.lerp between amplitude and 0 by the elapsed
                // fraction, its sign flips each call, and it is rounded to two decimals.
                float off = Math.round(direction * Utility.lerp(amplitude, 0, elapsed / (float) duration) * 100) / 100f;
                // Summing every shift lets the final step return the camera exactly to where it
                // started.
                offset += off;
                applyOffset(0, off, cam);
            } else {
                applyFinalOffset(0, -offset, cam);
                timer.stop();
                active = false;
                shaking = false;
            }
        }
    }


    public void applyFinalOffset(float x, float y, OrthographicCamera cam) {
        cam.translate(x, y);
        cam.update(false);
    }

    public void applyOffset(float x, float y, OrthographicCamera cam) {
        cam.translate(x, y);
    }

    public void updateIfActive(OrthographicCamera cam) {
        if (active) update(cam);
    }
}
