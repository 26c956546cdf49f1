/*
 * Loads the second mission from a saved unlock and follows the aircraft's mode through boarding,
 * flying and leaving. It uses GameplayHost's board and leave, which switch the played Player
 * between the character and the ride.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.platform.Storage;

import org.junit.Test;

/**
 * The second mission's aircraft, placed empty beside the character's way: boarded, flown up and
 * left, its machine gun (A) fired and its missile (JUMP) while the rounds fly (they stay straight
 * shots), and left.
 */
public class AircraftRideTest extends GameplayHost {

    @Test
    public void theAircraftIsBoardedFlownFiredAndLeft() {
        Storage.save("UnlockedLevel", "1"); // a saved game that reached the second mission
        playFromTitle(2);
        Player character = player();
        // Looked up by its map name; it starts empty, waiting to be boarded.
        PlayerAircraft aircraft = (PlayerAircraft) PolygonMap.entityMap.get("aircraft");
        assertEquals(PlayerAircraft.Mode.READY_FOR_ENTER, aircraft.mode);
        board(aircraft);
        until("the enter clip played", 120, () -> aircraft.mode == PlayerAircraft.Mode.FLY);

        // The position before the flight; the later check expects y to shrink when the aircraft
        // flies up.
        float x = aircraft.position.x, y = aircraft.position.y;
        press(Keys.LEFT);
        press(Keys.UP);
        frames(60);
        release(Keys.UP);
        release(Keys.LEFT);
        // Each axis must change by more than 100 pixels within the 60 frames.
        assertTrue("flown up and left", aircraft.position.x < x - 100 && aircraft.position.y < y - 100);
        fire(Keys.A, "playerBullet_1");
        fire(Keys.SPACE, "playerBullet21");
        // Frames for the rounds to fly while the player is still in the aircraft.
        frames(60);

        leave(aircraft, character);
        until("the exit clip played", 120, () -> aircraft.mode == PlayerAircraft.Mode.READY_FOR_ENTER);
    }
}
