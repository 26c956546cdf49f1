/*
 * Draws two labels and turns the next pointer release into a choice that it stores in a static
 * flag before opening view 525.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Picks a loot crate to open (ids 526 to 529): the upper half of the screen the common crate,
 * the lower half the rare one; ViewOpenCrate then opens it.
 */
public class ViewCrateSelect extends GameView {
    /**
     * The flag is static because ViewOpenCrate reads it in its own constructor, after this view
     * has been left.
     */
    public static boolean rareSelected;

    public ViewCrateSelect(int viewId) {
        super("ViewCrateSelect", viewId);
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        Bitmap.drawTextScaledTinted(batch, "COMMON CRATE", GameManager.screenWidth / 2f - Bitmap.getTextWidth("COMMON CRATE"), GameManager.screenHeight * 0.25f, 255, 255, 255, 255, 2);
        Bitmap.drawTextScaledTinted(batch, "RARE CRATE", GameManager.screenWidth / 2f - Bitmap.getTextWidth("RARE CRATE"), GameManager.screenHeight * 0.75f, 255, 255, 255, 255, 2);
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // The test is strict: on a 1000-pixel-high screen, y 600 picks the rare crate and y 500
        // the common one.
        rareSelected = y > GameManager.screenHeight / 2;
        // 525 is the id that ViewOpenCrate passes to its super constructor.
        Game.switchViewWithStack(525);
    }

    @Override
    public void onBackPressed() {
        // Back goes to view 505, the home view.
        Game.switchViewWithStack(505);
    }

    @Override
    public void deallocate() {
    }
}
