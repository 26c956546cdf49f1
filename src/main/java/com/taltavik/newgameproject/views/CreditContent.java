/*
 * Content lines share one static font and spacing, which setFont must set before any setY or
 * render touches such a line.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameFont;

/**
 * A line under a heading of the credits, in the body font.
 */
public class CreditContent extends CreditComponent {
    public static GameFont font;
    public static int spacing;

    public CreditContent(String text) {
        super(text);
    }

    public static void setFont(GameFont bodyFont, int lineSpacing) {
        font = bodyFont;
        spacing = lineSpacing;
    }

    @Override
    public GameFont getFont() {
        return font;
    }

    @Override
    public int getSpacing() {
        return spacing;
    }
}
