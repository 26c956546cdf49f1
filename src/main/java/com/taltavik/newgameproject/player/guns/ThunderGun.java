/*
 * A LaserGun built with GUN_THUNDER in place of GUN_LASER; all firing and stopping comes from
 * LaserGun.
 */
package com.taltavik.newgameproject.player.guns;

/**
 * Fires a lightning beam as LaserGun fires its beam; the beam clears activeLaser when it leaves play.
 */
public class ThunderGun extends LaserGun {
    public ThunderGun(String itemId, float damage) {
        super(itemId, GUN_THUNDER, damage);
    }
}
