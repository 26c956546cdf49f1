/*
 * Lines form a tree in which each line owns its children. setY runs depth first and carries a
 * running bottom through the subtree, and render draws each line centred at its top, then its
 * children. dispose empties the tree recursively.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * One line of the credits and the lines under it. setY lays the line at y and its children below
 * it, one after another; top and bottom are the edges the list then covers.
 */
public abstract class CreditComponent {
    public String text;
    public ArrayList<CreditComponent> children = new ArrayList<>();
    public float top;
    public float bottom;

    public CreditComponent(String text) {
        this.text = text;
    }

    public abstract GameFont getFont();

    /** The space the line takes below its text. */
    public abstract int getSpacing();

    public void add(CreditComponent child) {
        children.add(child);
    }

    public void setY(float y) {
        top = y;
        // With a line height of 30 and spacing 10, setY(100) gives bottom 140. The first child
        // starts at 140, each later child starts where the previous child's subtree ended, and
        // bottom ends at the last child's bottom.
        bottom = y + getFont().getLineHeight() + getSpacing();
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setY(bottom);
            bottom = children.get(i).bottom;
        }
    }

    public void render(PolygonSpriteBatch batch) {
        GameFont font = getFont();
        // The text is centred horizontally on the screen, and the line's top is passed as its y.
        font.drawString(text, batch, GameManager.screenWidth / 2f - font.getStringWidth(text) / 2f, top, 255, 255, 255, 255, 1f);
        for (int i = 0; i < children.size(); i++) {
            children.get(i).render(batch);
        }
    }

    public void dispose() {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).dispose();
        }
        // Children are disposed before the list is cleared, so the whole subtree is emptied.
        children.clear();
    }
}
