/*
 * Plays the first mission from the title and follows one entity at a time: the power-up falling to
 * the ground and its sound, loaded with the level, then the music node and the power-up along the
 * player's way right. RIGHT stays held across both waits, and the checks read static state in
 * PolygonMap, PowerUps, SoundManager and MusicManager.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.platform.Sound;

import org.junit.Test;

/**
 * The first mission's power-up and music node: the power-up falls to the ground and the player
 * running into it takes it (its spawners, its sound: the placeholder tone that Configs/Sounds.csv
 * maps the game's sound ids to); passing the music node starts the mission's music.
 */
public class MissionOneEntitiesTest extends GameplayHost {

    @Test
    public void thePowerUpLandsAndIsTakenWithItsSoundAndTheMusicNodeStartsTheMusic() {
        playFromTitle(1);
        PowerUps powerUp = (PowerUps) PolygonMap.entityMap.get("PowerUp1");
        // isDirty is the flag read as landed; the ground stops the power-up at y 620.
        until("the power-up lands on the ground", 300, () -> powerUp.isDirty);
        assertEquals(620, powerUp.position.y, 0.5);
        // Sound id 222 is the power-up's sound, as the message below states.
        Sound tone = SoundManager.get(222);
        assertEquals("the power-up's sound, loaded with the level", "audio/tone.ogg", tone.path);
        assertTrue(Gdx.files.internal(tone.path).exists());
        // Checked before any movement, so the music can only come from the node.
        assertNull("no music until the node", MusicManager.currentMusic);

        // RIGHT stays held through both waits: the node comes first on the way, then the power-up.
        press(Keys.RIGHT);
        until("the player passes the music node", 120, () -> MusicManager.currentMusic != null);
        assertEquals("the node's track", "audio/tone.ogg", MusicManager.currentMusic.path);
        // Taking the power-up removes it from entityMap, so a null lookup means it was taken.
        until("the player runs into the power-up and takes it", 300, () -> PolygonMap.entityMap.get("PowerUp1") == null);
        release(Keys.RIGHT);
        // Two: the spawners the power-up holds.
        assertEquals("its spawners handed to the player", 2, PowerUps.collectedCount);
        // A lastGeneration above 0 shows the tone was played at least once.
        assertTrue("the tone played", tone.lastGeneration > 0);
    }
}
