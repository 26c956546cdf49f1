/*
 * Spawns the laser through BulletUtils.spawnPlayerBullet as kind "playerBullet8", with both flags
 * off, so it neither homes nor falls.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;

/**
 * The submarine's laser shot: a straight player shot.
 */
public class LaserBullet {

    public static CustomBullet spawn(BulletData data) {
        return BulletUtils.spawnPlayerBullet(data, "playerBullet8", false, false);
    }
}
