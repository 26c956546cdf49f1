/*
 * Two instances, told apart by id, are updated and painted each frame. update recomputes intensity
 * from the player's health and a sine pulse, and paint draws nothing while intensity is 0. Any id
 * other than 101 draws the edge bands.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A red pulse over the screen while the controlled player is below a third of its health, the
 * deeper the lower it is. The back layer (101) tints the whole screen faintly, the front layer
 * (102) draws strong bands along the screen's edges.
 */
public class ScreenRedEffect {
    public int id;
    public float intensity;
    public float time;

    public ScreenRedEffect(int id) {
        this.id = id;
    }

    public void update() {
        // Time advances a fixed 1/60 per update, so the pulse's speed follows the update rate.
        time += 1 / 60f;
        intensity = 0;
        Entity player = ViewGameplay.playerQuery == null ? null : ViewGameplay.playerQuery.getPlayer();
        if (player != null && player.maxHealth > 0 && player.health > 0 && player.health < player.maxHealth / 3) {
            // Depth is 0 at a third of max health and nears 1 as health nears 0. Health 10 of 60
            // gives 1 - 0.5 = 0.5, and the pulse then scales that to between 0.25 and 0.5.
            intensity = (1 - 3 * player.health / player.maxHealth) * (0.75f + 0.25f * (float) Math.sin(time * 6));
        }
    }

    public void paint(PolygonSpriteBatch g) {
        if (intensity <= 0) {
            return;
        }
        int w = GameManager.screenWidth, h = GameManager.screenHeight;
        if (id == 101) {
            Bitmap.fillRect(g, 0, 0, w, h, 255, 0, 0, (int) (60 * intensity));
        } else {
            // Bands are a twelfth of the screen height. The side bands leave out the corners,
            // which the top and bottom bands already cover.
            int alpha = (int) (160 * intensity), band = h / 12;
            Bitmap.fillRect(g, 0, 0, w, band, 255, 0, 0, alpha);
            Bitmap.fillRect(g, 0, h - band, w, band, 255, 0, 0, alpha);
            Bitmap.fillRect(g, 0, band, band, h - 2 * band, 255, 0, 0, alpha);
            Bitmap.fillRect(g, w - band, band, band, h - 2 * band, 255, 0, 0, alpha);
        }
    }
}
