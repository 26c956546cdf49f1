/*
 * Spawns the missile through BulletUtils.spawnPlayerBullet as kind "playerBullet21", passes the
 * caller's homing flag straight through and keeps gravity off.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;

/**
 * The aircraft's missile: a player shot that homes in on the nearest enemy, or flies straight
 * when it may not (in cinematics).
 */
public class AircraftMissile {

    /**
     * The caller decides homing, so the same missile serves both gameplay and cinematics.
     */
    public static CustomBullet spawn(BulletData data, boolean homing) {
        return BulletUtils.spawnPlayerBullet(data, "playerBullet21", homing, false);
    }
}
