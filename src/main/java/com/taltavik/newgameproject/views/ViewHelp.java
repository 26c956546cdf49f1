/*
 * Loads the help bitmap on construction and draws it centred on screen. A tap and back both call
 * goBack, which pops the view stack, and deallocate disposes the bitmap.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The help image; a tap or back returns to the view the player came from.
 */
public class ViewHelp extends GameView {
    public Bitmap help;

    public ViewHelp() {
        super("ViewHelp", 504);
        help = new Bitmap("Images/GUI/help.png");
    }

    public void goBack() {
        int previous = StackOfViewsEntered.pop();
        // A pop of -1 is treated as an empty stack and sends the player to view 505.
        Game.switchViewWithStack(previous == -1 ? 505 : previous);
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // Half the bitmap's size is subtracted from the screen centre, so the image stays centred
        // at any resolution.
        Bitmap.drawBitmap(batch, help, GameManager.screenWidth / 2f - help.getWidth() / 2f, GameManager.screenHeight / 2f - help.getHeight() / 2f);
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        goBack();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void deallocate() {
        help.dispose();
    }
}
