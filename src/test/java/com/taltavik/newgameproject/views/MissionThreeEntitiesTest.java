/*
 * Buys two abilities and unlocks the third mission before playing it from the title. The player
 * then jumps the bomb site and kills five drones in order, one of them inside the basket, with
 * killFromBelow. orb() scans the map's game objects on each call, so the checks see the health orb
 * appear after the fifth kill and go once it reaches the player.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.HealthOrb;
import com.taltavik.platform.Storage;

import org.junit.Test;

/**
 * The third mission, with the life steal and juggernaut abilities bought: the player jumps over
 * the bomb site; killing the drone in the reward basket opens it (its switch thrown, the basket
 * gone); the fifth kill sends a health orb that flies to the player and heals.
 */
public class MissionThreeEntitiesTest extends GameplayHost {

    /**
     * Scans gameObjects afresh on each call and returns the first HealthOrb, so it gives null once
     * the orb is gone.
     */
    static HealthOrb orb() {
        for (int i = 0; i < PolygonMap.getInstance().gameObjects.size(); i++) {
            if (PolygonMap.getInstance().gameObjects.get(i) instanceof HealthOrb) return (HealthOrb) PolygonMap.getInstance().gameObjects.get(i);
        }
        return null;
    }

    @Test
    public void killingTheBasketsDroneOpensItAndTheFifthKillsOrbHeals() {
        // Activated before the level loads, so the mission starts with both abilities.
        AbilityManager.activateAbility("lifeSteal");
        AbilityManager.activateAbility("increaseMaxHPAndDamage");
        // The saved unlock lets the title reach the third mission.
        Storage.save("UnlockedLevel", "2");
        playFromTitle(3);
        jumpTheBomb();
        // Jumping over the bomb site leaves the bomb inactive.
        assertTrue(!BombSite.isBombActive);

        killFromBelow(680, "drone1");
        // Taken before the kill, while the switch is certainly in the map.
        Switch_v2 basketSwitch = (Switch_v2) PolygonMap.entityMap.get("basketSwitch");
        killFromBelow(980, "basketDrone");
        until("the basket opens: its switch thrown", 300, () -> basketSwitch.activated);
        // The basket's removal from entityMap is what opened means here.
        assertNull(PolygonMap.entityMap.get("basket1"));

        killFromBelow(1280, "drone2");
        killFromBelow(1880, "drone3");
        // Read just before the fifth kill (drone1, basketDrone, drone2 and drone3 make four), so
        // the heal is measured from here.
        float health = player().health;
        killFromBelow(2580, "drone4");
        // Asserted right after the kill, before the orb can reach the player.
        assertNotNull("the fifth kill's health orb", orb());
        until("it reaches the player", 120, () -> orb() == null);
        assertTrue("and heals", player().health > health);
    }
}
