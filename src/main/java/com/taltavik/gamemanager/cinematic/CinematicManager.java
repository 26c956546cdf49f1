/*
 * Static registry holding the one cinematic that is playing; every key and pointer press goes to
 * skip().
 */
package com.taltavik.gamemanager.cinematic;

import com.taltavik.platform.ArrayList;

/**
 * The level's cinematics. A key or touch while a skippable cinematic plays ends it.
 */
public class CinematicManager {
    public static ArrayList<Cinematic> cinematics = new ArrayList<>();
    public static Cinematic current;

    public static void add(Cinematic cinematic) {
        cinematics.add(cinematic);
    }

    public static boolean isPlaying() {
        // current is also checked for active, so a stopped one is not playing.
        return current != null && current.active;
    }

    public static void skip() {
        // A cinematic that is not skippable ignores input.
        if (isPlaying() && current.skippable) {
            current.deactivate();
        }
    }

    public static void onKeyDown(int key) {
        skip();
    }

    public static void onPointerDown(int pointerId, int x, int y) {
        skip();
    }

    public static void deallocate() {
        // Clearing does not deactivate anything.
        cinematics.clear();
        current = null;
    }
}
