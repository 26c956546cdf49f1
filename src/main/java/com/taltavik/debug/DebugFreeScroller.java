/*
 * Holds one static switch for the debug free camera. It starts off and has no logic here.
 */
package com.taltavik.debug;

/**
 * The debug free camera: while isActive is set, gameplay keys and touches move the camera instead
 * of reaching the player's controls.
 */
public class DebugFreeScroller {
    public static boolean isActive;
}
