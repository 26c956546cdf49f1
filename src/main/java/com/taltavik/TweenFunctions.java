/*
 * Computes eased values between two numbers; each nested class is one curve with a static ease
 * method.
 */
package com.taltavik;

/**
 * Easing curves: ease(from, to, time, duration) is the value at time of a change from from to to
 * lasting duration (same units for both times).
 */
public class TweenFunctions {

    /** Cubic ease in and out: slow at both ends, fastest half way. */
    public static class Cubic {
        public static float ease(float from, float to, float time, float duration) {
            // A zero or negative duration jumps straight to the end value, which also avoids
            // dividing by zero.
            if (duration <= 0) {
                return to;
            }
            // Clamped, so times before 0 or past duration stay at from or to.
            float t = Math.min(1, Math.max(0, time / duration));
            // E.g. t = 0.25 gives 4 × 0.015625 = 0.0625, and t = 0.75 gives 1 − 0.5³ / 2 = 0.9375.
            float eased = t < 0.5f ? 4 * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 3) / 2;
            return from + (to - from) * eased;
        }
    }
}
