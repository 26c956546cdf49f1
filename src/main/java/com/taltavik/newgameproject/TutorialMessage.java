/*
 * Holds the interface that tutorial pop-ups update and paint through, and the text unit, the only
 * kind of unit here.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameFont;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The parts of a tutorial message (ScreenTutorialMessage draws its units at the pop-up's anchor).
 */
public class TutorialMessage {

    /** One part of a tutorial message: it moves on each update and draws at the anchor x, y. */
    public interface ITutorialMessageUnit {
        /**
         * Lets a unit change its state between paints; TextUnit has nothing to change.
         */
        void update();

        void paint(PolygonSpriteBatch g, float x, float y);
    }

    /** A line of text at its offset from the anchor. */
    public static class TextUnit implements ITutorialMessageUnit {
        public String text;
        public GameFont font;
        public float offsetX, offsetY, scale;

        public TextUnit(String text, GameFont font, float offsetX, float offsetY, float scale) {
            this.text = text;
            this.font = font;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.scale = scale;
        }

        @Override
        public void update() {
        }

        @Override
        public void paint(PolygonSpriteBatch g, float x, float y) {
            // The offsets are added to the anchor on every paint, so moving the anchor moves the
            // text with it; scale goes straight to the font.
            font.drawString(g, text, x + offsetX, y + offsetY, scale);
        }
    }
}
