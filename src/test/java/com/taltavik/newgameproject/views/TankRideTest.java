/*
 * Plays the first mission from the title and takes the tank from entityMap, checking its mode at
 * each step. It is boarded, driven right, fired with A and SPACE, and left through GameplayHost's
 * board, fire and leave.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.rides.PlayerTank;

import org.junit.Test;

/**
 * The first mission's tank, placed empty beside the character's way: boarded, driven, its machine
 * gun (A) and its gun (JUMP) fired, and left (DOWN and JUMP), after which it waits again.
 */
public class TankRideTest extends GameplayHost {

    @Test
    public void theTankIsBoardedDrivenFiredAndLeft() {
        playFromTitle(1);
        Player character = player();
        PlayerTank tank = (PlayerTank) PolygonMap.entityMap.get("tank");
        assertEquals(PlayerTank.Mode.READY_FOR_ENTER, tank.mode);
        // Boarding walks the character into it.
        board(tank);
        until("the enter clip played", 120, () -> tank.mode == PlayerTank.Mode.STAND);

        float x = tank.position.x;
        press(Keys.RIGHT);
        frames(60);
        release(Keys.RIGHT);
        // Sixty frames of RIGHT must move it more than 100 units.
        assertTrue("driven right", tank.position.x > x + 100);
        fire(Keys.A, "playerBullet_1");
        // SPACE is JUMP, the tank's gun; its shot clip holds another mode until STAND returns.
        fire(Keys.SPACE, "playerBullet5");
        until("the shot clip played", 120, () -> tank.mode == PlayerTank.Mode.STAND);

        leave(tank, character);
        // READY_FOR_ENTER again: it waits for the next rider.
        until("the exit clip played", 120, () -> tank.mode == PlayerTank.Mode.READY_FOR_ENTER);
    }
}
