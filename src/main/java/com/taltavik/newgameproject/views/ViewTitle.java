/*
 * Draws a centred title image with a prompt near the bottom, and moves to the menu view (508) on
 * any pointer release, wherever it lands, or on key 118.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The title image; a tap or the select key (118) goes on to the main menu.
 */
public class ViewTitle extends GameView {
    public static final String prompt = "TAP TO START";
    public Bitmap title;

    public ViewTitle() {
        super("ViewTitle", 540);
        title = new Bitmap("Images/GUI/title.png");
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        Bitmap.drawBitmap(batch, title, GameManager.screenWidth / 2f - title.getWidth() / 2f, GameManager.screenHeight / 2f - title.getHeight() / 2f);
        // The prompt is drawn at scale 2, at 85% of the screen height.
        Bitmap.drawTextScaledTinted(batch, prompt, GameManager.screenWidth / 2f - Bitmap.getTextWidth(prompt), GameManager.screenHeight * 0.85f, 255, 255, 255, 255, 2);
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // Any pointer release anywhere leaves the title, whatever its position.
        Game.switchViewWithStack(508);
    }

    @Override
    public void onKeyDown(int key, int character) {
        if (key == 118) Game.switchViewWithStack(508);
    }

    @Override
    public void deallocate() {
        title.dispose();
    }
}
