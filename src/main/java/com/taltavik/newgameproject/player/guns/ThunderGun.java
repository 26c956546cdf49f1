package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.player.Player;

/**
 * Fires a lightning beam like LaserGun's; the beam clears activeLaser when it leaves play.
 */
public class ThunderGun extends Gun {
    public Laser activeLaser;

    public ThunderGun(String itemId, float damage) {
        super(itemId, GUN_THUNDER, damage, 0);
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
