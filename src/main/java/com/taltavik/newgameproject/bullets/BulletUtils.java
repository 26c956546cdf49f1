/*
 * Static helpers that move bullets and spawn the player's shots. updateMotion adds velocity times
 * animationTime each step, with optional gravity first. moveTowardsPoint steers a unit velocity
 * toward a point, sets the rotation to match, and steps by the bullet's width. spawnPlayerBullet
 * marks a BulletData as the player's and spawns a copy from the CustomBullet pool.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.math.MathUtils;

/**
 * Bullet movement. A bullet's rotation r points along (-cos r, sin r) on the y-down screen, so
 * that is the direction these steer to and move along.
 */
public class BulletUtils {

    /** velocity already holds the speed; gravity pulls it down for bullets that fall. */
    public static void updateMotion(Bullet bullet, float scale) {
        if (bullet.applyGravity)
            bullet.applyGravity();
        // Example: velocity (3, -2), scale 1 and animationTime 0.5 move the bullet by (1.5, -1).
        bullet.position.x += bullet.velocity.x * scale * bullet.animationTime;
        bullet.position.y += bullet.velocity.y * scale * bullet.animationTime;
    }

    /** One step of width along the unit velocity. */
    public static void moveInDirection(Bullet bullet) {
        // The speed here is the bullet's width per unit of animationTime, which needs a unit
        // velocity, as moveTowardsPoint leaves it.
        bullet.position.x += bullet.velocity.x * bullet.width * bullet.animationTime;
        bullet.position.y += bullet.velocity.y * bullet.width * bullet.animationTime;
    }

    public static void moveTowardsEntity(Bullet bullet, Entity target, float turnRate) {
        moveTowardsPoint(bullet, target.position, turnRate);
    }

    /** Turns the unit velocity by turnRate of the way to the point, then moves along it. */
    public static void moveTowardsPoint(Bullet bullet, Point target, float turnRate) {
        float dx = target.x - bullet.position.x;
        float dy = target.y - bullet.position.y;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // On the target itself (length 0), the heading stays as it was.
        if (length > 0) {
            // turnRate 0 keeps the heading and 1 points straight at the target. Velocity (1, 0),
            // target direction (0, 1) and turnRate 0.5 blend to (0.5, 0.5), which normalises to
            // about (0.707, 0.707).
            float vx = MathUtils.lerp(bullet.velocity.x, dx / length, turnRate);
            float vy = MathUtils.lerp(bullet.velocity.y, dy / length, turnRate);
            float speed = (float) Math.sqrt(vx * vx + vy * vy);
            // If the blend cancels out, as when turning exactly around with turnRate 0.5, the old
            // velocity stays.
            if (speed > 0)
                bullet.velocity.set(vx / speed, vy / speed);
        }
        bullet.rotation = MathUtils.atan2(bullet.velocity.y, -bullet.velocity.x) * MathUtils.radiansToDegrees;
        moveInDirection(bullet);
    }

    /**
     * A player ride's shot: a pooled custom bullet on the player's side playing the named
     * animation. The ride fills its BulletData again for every shot and a bullet reads its data while
     * it flies, so each shot gets a copy with every flag set here.
     */
    public static CustomBullet spawnPlayerBullet(BulletData data, String animation, boolean homing, boolean gravity) {
        data.playerOwned = true;
        data.animationId = PlatformService.getId(animation);
        data.owner = ViewGameplay.playerQuery.getPlayer();
        data.isHoming = homing;
        data.applyGravity = gravity;
        // The copy is taken after the flags are written, so the caller's data keeps them too. A
        // null result is returned as is, without conversion.
        CustomBullet bullet = CustomBullet.spawnFromPool(data.copy());
        if (bullet != null)
            bullet.convertToPlayerOwned();
        return bullet;
    }
}
