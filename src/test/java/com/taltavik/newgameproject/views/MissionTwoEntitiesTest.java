/*
 * Unlocks the second mission and plays it from the title, holding the wave, the parachute and the
 * power-up it carries from entityMap before anything moves. Two kills clear the wave and, on the
 * way, take the carried power-up. Then the player walks right onto the switch, and the third
 * drone's gun timer is checked after a pause.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.Wave;
import com.taltavik.platform.Storage;

import org.junit.Test;

/**
 * The second mission's wave, parachute drop and switch: the wave of the first two drones ends
 * when both are gone and its HUD banner counts it cleared; the parachute comes down to the ground
 * with the power-up it carries and goes when that is taken; the switch the player walks over
 * silences the third drone's gun.
 */
public class MissionTwoEntitiesTest extends GameplayHost {

    @Test
    public void theWaveIsClearedTheParachuteLandsAndTheSwitchIsThrown() {
        // The saved unlock lets the title reach the second mission.
        Storage.save("UnlockedLevel", "1");
        playFromTitle(2);
        Wave wave = (Wave) PolygonMap.entityMap.get("wave1");
        Parachute parachute = (Parachute) PolygonMap.entityMap.get("parachute1");
        PowerUps carried = (PowerUps) PolygonMap.entityMap.get("PowerUp2");
        assertEquals("the wave's members", 2, wave.activeMembers);
        // The power-up is the parachute's child, which is why it comes down with it.
        assertSame(parachute, carried.parent);

        killFromBelow(780, "drone1");
        // The longest wait here: the parachute's whole fall, started only after the first kill.
        until("the parachute lands", 900, () -> parachute.isDirty);
        assertEquals(620, parachute.position.y, 0.5);
        // 30 units off the parachute's 620: the carried power-up kept its place relative to it.
        assertEquals("what it carries came down with it", 590, carried.position.y, 0.5);
        killFromBelow(1480, "drone2");
        // Going for drone2 takes the carried power-up, and that removes the parachute from the
        // map.
        assertNull("the carried power-up taken on the way, the parachute is gone", PolygonMap.entityMap.get("parachute1"));
        // The wave goes with its last member; the cleared count follows later, when its banner
        // ends.
        until("the wave goes with its last member", 300, wave::isRemoved);
        until("its banner's end counts it cleared", 600, () -> ScoreManager.wavesCleared == 1);

        Switch_v2 lever = (Switch_v2) PolygonMap.entityMap.get("switch1");
        // Held before the switch is thrown, so the same gun is checked afterwards.
        BulletSpawner gun = (BulletSpawner) PolygonMap.entityMap.get("drone3Gun");
        press(Keys.RIGHT);
        until("the player walks over the switch", 300, () -> lever.activated);
        release(Keys.RIGHT);
        // 120 frames give the gun time in which it would fire if it were still enabled.
        frames(120);
        // A disabled spawnTimer is what silenced means.
        assertFalse("the third drone's gun silenced", gun.spawnTimer.isEnabled());
    }
}
