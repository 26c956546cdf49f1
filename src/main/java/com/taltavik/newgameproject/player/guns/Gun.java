/*
 * A Timer driven by the player's animationTime sets the fire rate. update starts the timer on the
 * first held frame. Each time the timer reports, fire spawns a PlayerCustomBullet, as long as ammo
 * remains, and one ammoId item is used. stopShooting deactivates the timer, so the next press
 * starts a fresh interval. LaserGun and ThunderGun replace fire and stopShooting to keep one beam
 * instead of many rounds.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;

import com.esotericsoftware.spine.Bone;

/**
 * A gun the character holds: while fire is held it shoots a round from the gun bone at the aim
 * angle every fireInterval seconds. A renewable gun's ammo (ammoId) is counted in PlayerInventory;
 * a gun without ammoId never runs dry.
 */
public class Gun {
    public static final int TYPE_UNLIMITED = 0;
    public static final int TYPE_RENEWABLE = 1;
    public static final int GUN_LASER = 5;
    public static final int GUN_THUNDER = 6;

    public String itemId;
    public int type;
    /**
     * Kind of shot: 5 laser, 6 thunder, others plain rounds.
     */
    public int gunType;
    public float damage;
    public float bulletSpeed = 25;
    public String ammoId;
    public int ammo;
    public int maxAmmo;
    public Timer fireTimer;

    /**
     * A plain gun; the shop's item builder sets the rest of its fields.
     */
    public Gun(String itemId) {
        // Defaults are gunType 0 (plain rounds), damage 1 and a shot every 0.15 seconds.
        this(itemId, 0, 1, 0.15f);
    }

    public Gun(String itemId, int gunType, float damage, float fireInterval) {
        this.itemId = itemId;
        this.gunType = gunType;
        this.damage = damage;
        fireTimer = new Timer(fireInterval);
        fireTimer.setAutoReset(true);
    }

    /**
     * Called every frame fire is held.
     */
    public void update(Player player) {
        // Only the first frame of a press, or the first after stopShooting, restarts the timer, so
        // a held trigger keeps one steady rate.
        if (!fireTimer.isActive()) {
            fireTimer.restart(true);
        }
        // The timer is updated before ammo is checked, so it keeps running when the gun is dry; it
        // fires nothing and uses nothing.
        if (fireTimer.update(player.animationTime) && hasAmmo()) {
            fire(player);
            // A gun with no ammoId spends no inventory item.
            if (ammoId != null) {
                PlayerInventory.useItem(ammoId);
            }
        }
    }

    public boolean hasAmmo() {
        // A null ammoId counts as endless ammo; otherwise at least one item must be in the
        // inventory.
        return ammoId == null || PlayerInventory.getItemCount(ammoId, null) > 0;
    }

    public void fire(Player player) {
        Bone bone = player.getGunBone();
        float angle = player.getAimAngle();
        float x = bone != null ? bone.getWorldX() : player.position.x;
        float y = bone != null ? bone.getWorldY() : player.position.y;
        // The player's multiplier scales the base damage: for example, damage 4 with a multiplier
        // of 1.5 gives 6.
        float dmg = damage * player.getDamageMultiplier();
        // The direction is (cos, -sin) of the aim angle, with the y part negated. The round is
        // placed one z layer above the player.
        player.bulletData.set(x, y, Utility.cos(angle), -Utility.sin(angle), 1, 1, angle, dmg, false, player.zOrder + 1);
        // Speed is set after set(), which does not take it. The player's single bulletData object
        // is reused for every shot.
        player.bulletData.speed = bulletSpeed;
        PlayerCustomBullet.spawn(player.bulletData);
    }

    public void setFireInterval(float seconds) {
        fireTimer.setDuration(seconds);
    }

    /**
     * Fire released or the gun put away.
     */
    public void stopShooting() {
        fireTimer.deactivate();
    }
}
