/*
 * onEnter starts the half-second timer. Each frame, render draws the map and renderOverlay covers
 * it with black whose alpha falls from 255 toward 0. Once the timer reports, update stops it and
 * hands control back to gameplay with switchScreen(null).
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Opens a level: the map shows through black that fades out over half a second, then gameplay
 * takes over.
 */
public class ScreenFadeIn extends Screen {
    public Timer fadeTimer = new Timer(0.5f);

    public ScreenFadeIn(int id, GameView gameView) {
        super(id, gameView, "ScreenFadeIn");
    }

    @Override
    public void onEnter() {
        fadeTimer.start();
    }

    @Override
    public void update() {
        if (fadeTimer.update()) {
            // Stopping the timer first makes isRunning false, so any later overlay draw uses alpha
            // 0.
            fadeTimer.stop();
            ViewGameplay.switchScreen(null);
        }
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        if (PolygonMap.getInstance() != null) PolygonMap.getInstance().draw(batch);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        // Alpha falls in a straight line with elapsed time: at 0.25 s of 0.5 s it is 255 * 0.5,
        // which truncates to 127.
        int alpha = fadeTimer.isRunning() ? (int) (255 * (1 - fadeTimer.elapsed / fadeTimer.duration)) : 0;
        // The rectangle reaches 150 pixels above the top and below the bottom of the screen.
        Bitmap.drawPixelRect(batch, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, alpha);
    }
}
