/*
 * Spawns the rounding shot through BulletUtils.spawnPlayerBullet as kind "playerBullet9"; the
 * first flag turns homing on and the second, gravity, stays off.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;

/**
 * The submarine's rounding shot: a player shot that curves round to the nearest enemy.
 */
public class RoundingBullet {

    public static CustomBullet spawn(BulletData data) {
        return BulletUtils.spawnPlayerBullet(data, "playerBullet9", true, false);
    }
}
