/*
 * Spawns the tank's custom shot through BulletUtils.spawnPlayerBullet as kind "playerBullet5";
 * both flags are off, so it flies straight with no homing and no gravity.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;

/**
 * The tank's custom shot: a straight player shot.
 */
public class PlayerCustomBullet {

    public static CustomBullet spawn(BulletData data) {
        return BulletUtils.spawnPlayerBullet(data, "playerBullet5", false, false);
    }
}
