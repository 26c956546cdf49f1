/*
 * Shows a centred splash image and, once its two-second timer fires in update, switches to view
 * 540, the title view.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The splash image for two seconds, then the title view.
 */
public class ViewSplash extends GameView {
    public Bitmap splash;
    public Timer timer = new Timer(2f);

    public ViewSplash() {
        super("ViewSplash", 516);
        splash = new Bitmap("Images/GUI/splash.png");
        // Started in the constructor, so the two seconds count from when the view is built rather
        // than from its first update.
        timer.start();
    }

    @Override
    public void update() {
        if (timer.update()) {
            // Stopped before switching so the timer cannot fire a second switch.
            timer.stop();
            switchTo(540);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        Bitmap.drawBitmap(batch, splash, GameManager.screenWidth / 2f - splash.getWidth() / 2f, GameManager.screenHeight / 2f - splash.getHeight() / 2f);
    }

    @Override
    public void deallocate() {
        splash.dispose();
    }
}
