/*
 * Draws three centred lines for the level it was built with, and on any tap or key 118 switches to
 * view 500 through the view stack.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Before a mission: its title and note; a tap or the select key (118) starts it.
 */
public class ViewStory extends GameView {
    public Level level;

    public ViewStory(Level level) {
        super("ViewStory", 506);
        this.level = level;
    }

    /** The story of the current level. */
    public static ViewStory create() {
        // Reads the current level once, when the view is created.
        return new ViewStory(LevelInfo.getCurrentLevel());
    }

    public void drawCentered(PolygonSpriteBatch batch, String text, float y, float scale) {
        // The x position is half the screen minus half the scaled width: a screen of 1280, a text
        // width of 100 and a scale of 2 give 540.
        Bitmap.drawTextScaledTinted(batch, text, GameManager.screenWidth / 2f - Bitmap.getTextWidth(text) * scale / 2f, y, 255, 255, 255, 255, scale);
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // levelIndex counts from 0, so index 0 shows MISSION 1; the lines sit at 30, 45 and 60
        // percent of the screen height.
        drawCentered(batch, "MISSION " + (level.levelIndex + 1), GameManager.screenHeight * 0.3f, 2);
        // A null title or note is skipped, which leaves a gap at its height.
        if (level.displayTitle != null) drawCentered(batch, level.displayTitle, GameManager.screenHeight * 0.45f, 1.5f);
        if (level.note != null) drawCentered(batch, level.note, GameManager.screenHeight * 0.6f, 1);
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // Any pointer release starts the mission, wherever it lands.
        Game.switchViewWithStack(500);
    }

    @Override
    public void onKeyDown(int key, int character) {
        if (key == 118) Game.switchViewWithStack(500);
    }

    @Override
    public void deallocate() {
    }
}
