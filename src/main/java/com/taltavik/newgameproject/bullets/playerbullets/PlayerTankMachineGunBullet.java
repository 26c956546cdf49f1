/*
 * Spawns one machine-gun round through BulletUtils.spawnPlayerBullet as kind "playerBullet_1",
 * with homing and gravity off, and returns it to the caller.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;

/**
 * A machine-gun round of the player rides: a straight player shot.
 */
public class PlayerTankMachineGunBullet {

    public static CustomBullet spawn(BulletData data) {
        return BulletUtils.spawnPlayerBullet(data, "playerBullet_1", false, false);
    }
}
