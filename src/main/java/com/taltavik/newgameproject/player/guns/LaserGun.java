/*
 * fire spawns a Laser only when none is active. The Gun timer keeps calling fire while the button
 * is held, but the one beam stays. stopShooting also tells the beam to drop its reference to this
 * gun.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.player.Player;

/**
 * Fires one beam that stays while fire is held; the beam clears activeLaser when it leaves play.
 */
public class LaserGun extends Gun {
    public Laser activeLaser;

    public LaserGun(String itemId, float damage) {
        this(itemId, GUN_LASER, damage);
    }

    protected LaserGun(String itemId, int type, float damage) {
        // Passes a zero interval to Gun. Repeated fire calls do nothing while activeLaser is set.
        super(itemId, type, damage, 0);
    }

    @Override
    public void fire(Player player) {
        if (activeLaser == null) {
            activeLaser = Laser.spawn(player, this);
        }
    }

    @Override
    public void stopShooting() {
        super.stopShooting();
        if (activeLaser != null) {
            activeLaser.clearGunRef();
        }
    }
}
