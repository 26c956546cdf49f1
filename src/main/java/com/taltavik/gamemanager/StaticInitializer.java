/*
 * Sets four static counters on PolygonMap to zero so that no count carries over from the previous
 * level.
 */
package com.taltavik.gamemanager;

/**
 * Puts the engine's per-level counters back to their starting values before the next level.
 */
public class StaticInitializer {

    public static void reset() {
        PolygonMap.homingBulletCount = 0;
        PolygonMap.spawnerBulletCount = 0;
        PolygonMap.enemyCount = 0;
        PolygonMap.enemyHealthTotal = 0;
    }
}
