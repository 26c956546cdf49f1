/*
 * A labelled box with two looks. select() latches it on and only deselect() turns it off, so the
 * owner decides when the wait ends. While it is on, it shows "..." in place of its value text.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A button that stays selected once pressed, until deselect(): a plain box (grey, blue while
 * selected) with its label and value, e.g. an action and the keys bound to it.
 */
public class GUIButtonToggle extends GUIObject {
    public boolean selected;
    public String value = "";

    /**
     * x and y go to setPosition. The box is drawn from the hit edges, while the label and value
     * are placed relative to the position.
     */
    public GUIButtonToggle(int id, String label, int x, int y, int w, int h) {
        super(id);
        text = label;
        width = w;
        height = h;
        setPosition(x, y);
    }

    public void select() {
        selected = true;
    }

    public void deselect() {
        selected = false;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        // A selected box is drawn in 40, 90, 200 (blue); an unselected one uses 90 on all three
        // channels.
        int shade = selected ? 255 : 90;
        Bitmap.drawRect(g, hitLeft, hitTop, hitRight - hitLeft, hitBottom - hitTop, selected ? 40 : shade, selected ? 90 : shade, selected ? 200 : shade, 255);
        Bitmap.drawString(g, text, hitLeft + 10, (int) posY - Bitmap.getFontHeight() / 2, 255, 255, 255, 255);
        // The value is drawn in yellow from posX + 20, right of the position. It defaults to the
        // empty string, so a button with no binding shows nothing there.
        Bitmap.drawString(g, selected ? "..." : value, (int) posX + 20, (int) posY - Bitmap.getFontHeight() / 2, 255, 255, 0, 255);
    }
}
