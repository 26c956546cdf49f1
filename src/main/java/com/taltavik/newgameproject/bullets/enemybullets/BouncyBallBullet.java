/*
 * Hands the tank's bouncy ball to BulletUtils.spawnPlayerBullet as kind "playerBullet13", not
 * homing and with gravity on, and returns the spawned bullet.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;

/**
 * The tank's bouncy ball: a player shot that falls under gravity.
 */
public class BouncyBallBullet {

    public static CustomBullet spawn(BulletData data) {
        return BulletUtils.spawnPlayerBullet(data, "playerBullet13", false, true);
    }
}
