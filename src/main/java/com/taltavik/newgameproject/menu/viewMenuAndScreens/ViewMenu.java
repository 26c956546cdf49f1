/*
 * Main menu that lays out seven invisible hit boxes in a column and draws the option words over
 * them. Both taps and a ButtonSelector pick go to Game.switchViewWithStack. options and
 * targetViews are parallel arrays, and each button's objectId is its index, which ties a box, a
 * label and a destination together. The two arrays must stay the same length and order.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The main menu, which the title opens: play (home), shop, character, skins, controls, help and
 * credits. Tapped, or picked with the ButtonSelector and key 118.
 */
public class ViewMenu extends GameView {
    public static final String[] options = {"PLAY", "SHOP", "CHARACTER", "SKINS", "CONTROLS", "HELP", "CREDITS"};
    /**
     * Entry i is the view id that options[i] opens.
     */
    public static final int[] targetViews = {505, 515, 509, 12121, 523, 504, 502};
    public GUIObject[] buttons = new GUIObject[options.length];
    public ButtonSelector buttonSelector = new ButtonSelector();

    public ViewMenu() {
        super("ViewMenu", 508);
        for (int i = 0; i < options.length; i++) {
            // The boxes start at 18% of screen height and step down 75 pixels: at height 720 the
            // first sits at 129 and the last at 579.
            buttons[i] = GUIObject.createEmpty(i, GameManager.screenWidth / 2, (int) (GameManager.screenHeight * 0.18f) + i * 75, 400, 64);
            buttonSelector.add(buttons[i]);
        }
    }

    @Override
    public void update() {
        buttonSelector.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        for (int i = 0; i < options.length; i++) {
            // Labels are drawn at scale 2, shifted left by their text width and up by one line
            // height from the box position.
            Bitmap.drawTextScaledTinted(batch, options[i], buttons[i].posX - Bitmap.getTextWidth(options[i]), buttons[i].posY - Bitmap.getLineHeight(), 255, 255, 255, 255, 2);
        }
        buttonSelector.render(batch);
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].containsPoint(x, y)) {
                Game.switchViewWithStack(targetViews[i]);
                return;
            }
        }
    }

    @Override
    public void onKeyDown(int key, int character) {
        // The selector handles the key first, so the selection read next may already reflect this
        // key.
        buttonSelector.onKeyPressed(key);
        GUIObject selected = buttonSelector.getSelectedButton();
        // A view opens only on key 118 with a selection. objectId indexes targetViews, which holds
        // because the buttons were created with id i.
        if (key == 118 && selected != null) Game.switchViewWithStack(targetViews[selected.objectId]);
    }

    @Override
    public void deallocate() {
    }
}
