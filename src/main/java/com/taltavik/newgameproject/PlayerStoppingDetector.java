/*
 * Run once per frame. It counts idle time from the player's animationTime and raises stopRequested
 * once per idle spell; any movement resets the count.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Notices the controlled player standing still: after idleSeconds without moving it stops the
 * player's horizontal drift (stopRequested) once, until it moves again.
 */
public class PlayerStoppingDetector {
    public float idleSeconds = 2.0f;
    public float idleTime;
    public boolean stopped;

    public void update() {
        Player player = ViewGameplay.playerQuery.getPlayer();
        if (player == null) {
            return;
        }
        if (player.isMoving) {
            idleTime = 0;
            stopped = false;
            return;
        }
        // Assumes 60 steps a second: at animationTime 1 each step adds 1/60 s, so 2 s takes 120
        // steps.
        idleTime += player.animationTime / 60f;
        if (idleTime >= idleSeconds && !stopped) {
            stopped = true;
            player.stopRequested = true;
        }
    }
}
