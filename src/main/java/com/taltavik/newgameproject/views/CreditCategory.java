/*
 * Headings share one static font and spacing, which setFont must set before any setY or render,
 * because both call getFont on every line.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameFont;

/**
 * A heading of the credits, in the title font.
 */
public class CreditCategory extends CreditComponent {
    public static GameFont font;
    public static int spacing;

    public CreditCategory(String title) {
        super(title);
    }

    public static void setFont(GameFont titleFont, int lineSpacing) {
        font = titleFont;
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
