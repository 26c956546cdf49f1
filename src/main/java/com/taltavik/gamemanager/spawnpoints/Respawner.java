/*
 * Offers a reset hook whose body is empty, so calling it has no effect and keeps no state.
 */
package com.taltavik.gamemanager.spawnpoints;

/**
 * Respawning starts from the map itself: the level is loaded again with its spawn points (and the
 * checkpoint the gameplay view keeps), so no state of an attempt is held here and reset() has
 * nothing to clear.
 */
public class Respawner {

    public static void reset() {
    }
}
