/*
 * Pauses gameplay over the still-drawn map and lists every PowerUps variant name in rows whose
 * heights come from getChoiceY. renderOverlay draws the rows and pointerReleased hit-tests them
 * with the same function, so drawn and tappable rows always line up. A release picks a row by its
 * y alone, spawns that variant at a copy of the controlled player's position and closes the screen
 * through ViewGameplay.switchScreen(null).
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Stops gameplay to let the player pick a power-up variant; the picked one is launched from the
 * player's position and play goes on. Back goes on without one.
 */
public class ScreenPowerUpSelection extends Screen {

    public ScreenPowerUpSelection(int id, GameView gameView) {
        super(id, gameView, "ScreenPowerUpSelection");
    }

    /**
     * Row centres start at 20% of the screen height and step 60 pixels per index; on a
     * 1000-pixel-high screen, index 2 sits at 200 + 120 = 320.
     */
    public static float getChoiceY(int index) {
        return GameManager.screenHeight * 0.2f + index * 60;
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        if (PolygonMap.getInstance() != null) PolygonMap.getInstance().draw(batch);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        // The rectangle reaches 150 pixels past the top and bottom edges and uses alpha 150,
        // dimming the map beneath the names.
        Bitmap.drawPixelRect(batch, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 150);
        for (int i = 0; i < PowerUps.variantNames.length; i++) {
            String name = PowerUps.variantNames[i];
            Bitmap.drawTextScaledTinted(batch, name, GameManager.screenWidth / 2f - Bitmap.getTextWidth(name), getChoiceY(i) - Bitmap.getLineHeight(), 255, 255, 255, 255, 2);
        }
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        for (int i = 0; i < PowerUps.variantNames.length; i++) {
            // The window is 30 pixels, half the 60-pixel step, and the test is strict, so at most
            // one row can match. x is never checked, and a release that falls between rows does
            // nothing.
            if (Math.abs(y - getChoiceY(i)) < 30) {
                Point position = ViewGameplay.playerQuery.getPlayer().position;
                // The position is copied into a new Point, so the spawned power-up does not share
                // the player's point object.
                PowerUps.spawnAt(PowerUps.variantNames[i], new Point(position.x, position.y));
                ViewGameplay.switchScreen(null);
                return;
            }
        }
    }

    @Override
    public void onBack() {
        ViewGameplay.switchScreen(null);
    }
}
