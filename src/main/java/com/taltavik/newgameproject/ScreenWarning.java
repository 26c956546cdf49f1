/*
 * While shown, the screen drives gameplay itself: each update runs a gameplay step, and each
 * render draws the map with the flashing banner on top. onShow restarts the timer, so every
 * showing lasts the full time. When the timer fires, the screen closes itself through
 * switchScreen(null).
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A warning shown over live gameplay (screen 421, which lets gameplay input through): the level
 * keeps running under a flashing "WARNING" banner, and after 3 seconds the screen closes.
 */
public class ScreenWarning extends Screen {
    public Timer closeTimer = new Timer(3);

    public ScreenWarning(int id, GameView gameView) {
        super(id, gameView, "screenWarning");
    }

    @Override
    public void onShow() {
        closeTimer.start();
    }

    @Override
    public void update() {
        ViewGameplay.instance.updateGameplay();
        if (closeTimer.update()) {
            closeTimer.stop();
            ViewGameplay.switchScreen(null);
        }
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        ViewGameplay.instance.drawMap(batch);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        // Elapsed time times 4 flips between even and odd every quarter second: the banner shows
        // from 0 to 0.25 s, hides from 0.25 to 0.5 s, and so on.
        if ((int) (closeTimer.getElapsedTime() * 4) % 2 == 0) {
            float y = GameManager.screenHeight * 0.3f;
            Bitmap.fillRect(batch, 0, y, GameManager.screenWidth, 60, 200, 0, 0, 160);
            Bitmap.drawTextScaled(batch, "WARNING", GameManager.screenWidth / 2f - 90, y + 15, 2);
        }
    }
}
