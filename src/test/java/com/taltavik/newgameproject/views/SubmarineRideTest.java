/*
 * Unlocks and plays the third mission and takes the submarine from entityMap, checking its mode at
 * each step. It is boarded past the bomb site, driven with two held keys, fired with A and SPACE,
 * and left. Boarding, firing and leaving go through GameplayHost's board, fire and leave.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.platform.Storage;

import org.junit.Test;

/**
 * The third mission's submarine, placed empty on the character's way past the bomb site: boarded (touching it
 * only prompts), driven up and right, its machine gun (A) and its spread of lasers (JUMP, the
 * dive clip) fired, and left.
 */
public class SubmarineRideTest extends GameplayHost {

    @Test
    public void theSubmarineIsBoardedDrivenFiredAndLeft() {
        Storage.save("UnlockedLevel", "2"); // a saved game that reached the third mission
        playFromTitle(3);
        Player character = player();
        PlayerSubmarine submarine = (PlayerSubmarine) PolygonMap.entityMap.get("submarine");
        // It starts empty, waiting for a rider.
        assertEquals(PlayerSubmarine.Mode.READY_FOR_ENTER, submarine.mode);
        // The submarine lies past the bomb site, so the bomb is jumped first.
        jumpTheBomb();
        board(submarine);
        // SWIM once the enter clip is done.
        until("the enter clip played", 120, () -> submarine.mode == PlayerSubmarine.Mode.SWIM);

        float x = submarine.position.x, y = submarine.position.y;
        press(Keys.RIGHT);
        press(Keys.UP);
        frames(60);
        release(Keys.UP);
        release(Keys.RIGHT);
        // Up lowers y here: the assert asks for more than 100 units on each axis.
        assertTrue("driven up and right", submarine.position.x > x + 100 && submarine.position.y < y - 100);
        fire(Keys.A, "playerBullet_1");
        // SPACE is JUMP, which fires the spread of lasers.
        fire(Keys.SPACE, "playerBullet8");

        leave(submarine, character);
        // Back to READY_FOR_ENTER after the exit clip, ready to be boarded again.
        until("the exit clip played", 120, () -> submarine.mode == PlayerSubmarine.Mode.READY_FOR_ENTER);
    }
}
