/*
 * Draws three stacked text options over the dimmed map. pointerReleased picks the row the tap
 * falls on. RESUME returns to play through resumeGameplay. HOME and RESTART create a HomePopUp,
 * which then takes every tap until onHomePopUpClosed clears the field. While the popup is open,
 * the pause key and back are ignored.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.sf2.HomePopUp;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The pause screen over gameplay: resume, or go home or restart after HomePopUp asks to confirm.
 * Key 111 (pause) and back resume too.
 */
public class ScreenPause extends Screen {
    public static final String[] options = {"RESUME", "HOME", "RESTART"};
    public HomePopUp homePopUp;

    public ScreenPause(int id, GameView gameView) {
        super(id, gameView, "ScreenPause");
    }

    /** Back to gameplay, with the music that pausing stopped. */
    public static void resumeGameplay() {
        ViewGameplay.switchScreen(null);
        MusicManager.resumeMusic();
    }

    /**
     * The popup gets this screen in its constructor. Clearing the field returns taps, the pause
     * key and back to this screen.
     */
    public void onHomePopUpClosed() {
        homePopUp = null;
    }

    public static float getOptionY(int index) {
        // Rows sit at 35%, 50% and 65% of the screen height; on a screen 720 high that gives 252,
        // 360 and 468.
        return GameManager.screenHeight * (0.35f + 0.15f * index);
    }

    @Override
    public void update() {
        // The popup is laid out again every frame while it is open.
        if (homePopUp != null) homePopUp.layout();
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        if (PolygonMap.getInstance() != null) PolygonMap.getInstance().draw(batch);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        // Black at alpha 150 dims the map, extended 150 pixels past the top and bottom.
        Bitmap.drawPixelRect(batch, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 150);
        for (int i = 0; i < options.length; i++) {
            Bitmap.drawTextScaledTinted(batch, options[i], GameManager.screenWidth / 2f - Bitmap.getTextWidth(options[i]), getOptionY(i) - Bitmap.getLineHeight(), 255, 255, 255, 255, 2);
        }
        if (homePopUp != null) homePopUp.render(batch);
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // While the popup is open, taps go only to it and the options cannot be hit.
        if (homePopUp != null) {
            homePopUp.onTouch(x, y);
            return;
        }
        for (int i = 0; i < options.length; i++) {
            // A tap counts within 6% of the screen height of a row. At 720 high that is 43.2
            // pixels, while rows are 108 apart, so the bands never overlap. A tap between bands
            // does nothing.
            if (Math.abs(y - getOptionY(i)) < GameManager.screenHeight * 0.06f) {
                if (i == 0) {
                    resumeGameplay();
                } else {
                    homePopUp = new HomePopUp(this);
                    // Index 1 (HOME) opens the quit popup and index 2 (RESTART) opens the restart
                    // popup.
                    homePopUp.open(i == 1 ? HomePopUp.types.quit : HomePopUp.types.restart);
                }
                return;
            }
        }
    }

    @Override
    public void keyPressed(int key) {
        if (key == 111 && homePopUp == null) resumeGameplay();
    }

    @Override
    public void onBack() {
        if (homePopUp == null) resumeGameplay();
    }
}
