/*
 * Keeps an ordered list of buttons and a selected index that the key handlers move with
 * wrap-around; update keeps the index in range, and render outlines the selected button's hit box.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Picks one of a view's buttons with the mapped keys (114/116 the previous, 115/117 the next) and
 * frames it; the view turns key 118 into a tap on the selected button.
 */
public class ButtonSelector {
    public ArrayList<GUIObject> buttons = new ArrayList<>();
    /**
     * -1 means nothing is selected.
     */
    public int selectedIndex = -1;

    public void add(GUIObject button) {
        buttons.add(button);
    }

    public GUIObject getSelectedButton() {
        if (selectedIndex < 0 || selectedIndex >= buttons.size()) return null;
        return buttons.get(selectedIndex);
    }

    public void onKeyPressed(int key) {
        if (buttons.isEmpty()) return;
        if (key == 114 || key == 116) {
            // Wraps around: with three buttons, previous from 0 or from -1 goes to 2.
            selectedIndex = selectedIndex <= 0 ? buttons.size() - 1 : selectedIndex - 1;
        } else if (key == 115 || key == 117) {
            // Next from -1 gives 0; from 2 of three it wraps to 0.
            selectedIndex = (selectedIndex + 1) % buttons.size();
        }
    }

    public void onKeyReleased(int key) {
    }

    public void update() {
        // When the list shrinks, the index moves to the last button; with no buttons left it
        // becomes -1.
        if (selectedIndex >= buttons.size()) selectedIndex = buttons.size() - 1;
    }

    public void dispose() {
        buttons.clear();
        selectedIndex = -1;
    }

    public void render(PolygonSpriteBatch batch) {
        GUIObject button = getSelectedButton();
        if (button == null) return;
        // Draws an opaque yellow frame around the hit box.
        Bitmap.drawRectFloat(batch, button.hitLeft, button.hitTop, button.hitRight - button.hitLeft, button.hitBottom - button.hitTop, 255, 255, 0, 255, 3);
    }
}
