/*
 * Holds a font, a width and a text, and stores the text already split into lines. setScale redoes
 * the split whenever the scale changes. The draw methods stack those lines at getLineStep
 * intervals inside a box that is never shorter than the text. Each line and the whole block are
 * positioned by offset according to the alignment codes.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Text wrapped at spaces to a box width and drawn line under line, the box centred on the point
 * it is drawn at (a bone, a bitmap's centre). Alignment 1 is left (top), 2 right (bottom) and 3
 * centre, horizontally and vertically inside the box.
 */
public class TextBox {
    public GameFont font;
    public int width;
    public int height;
    public String text;
    public float scale;
    public int lineSpacing;
    public int horizontalAlign = 1;
    public int verticalAlign = 1;
    /**
     * These lines come only from setScale, so assigning text directly leaves the old lines in
     * place.
     */
    public String[] lines;

    /** A box as high as its lines. */
    public TextBox(GameFont font, int width, String text, int horizontalAlign, int verticalAlign, float scale, int lineSpacing) {
        this.font = font;
        this.width = width;
        this.text = text;
        this.horizontalAlign = horizontalAlign;
        this.verticalAlign = verticalAlign;
        this.lineSpacing = lineSpacing;
        setScale(scale);
    }

    public TextBox(GameFont font, int width, int height, String text, float scale) {
        this(font, width, text, 1, 1, scale, 0);
        // height is set after wrapping. Wrapping uses only the width, and with the other
        // constructor height stays 0, so the box is exactly as tall as the text.
        this.height = height;
    }

    /** Wraps the text again for the new scale. */
    public void setScale(float scale) {
        this.scale = scale;
        lines = GameFont.wrapText(text, width, font, ' ', scale);
    }

    public void setHorizontalAlign(int align) {
        horizontalAlign = align;
    }

    public void setVerticalAlign(int align) {
        verticalAlign = align;
    }

    public float getLineStep() {
        // A font line height of 20 at scale 0.5 with lineSpacing 4 gives a step of 14.
        return font.getLineHeight() * scale + lineSpacing;
    }

    public float getTextHeight() {
        // Three lines at a step of 14 give 42. The spacing after the last line is counted too.
        return lines.length * getLineStep();
    }

    /** x, y is the box's centre. */
    public void draw(PolygonSpriteBatch batch, float x, float y) {
        // When the text is taller than height, the spare space is 0 and the vertical alignment has
        // no effect.
        float boxHeight = Math.max(height, getTextHeight());
        // With y 100, height 60, text height 42 and verticalAlign 3, top is 100 - 30 + 9 = 79.
        float top = y - boxHeight / 2 + offset(verticalAlign, boxHeight - getTextHeight());
        x -= width / 2f;
        for (int i = 0; i < lines.length; i++) {
            // Each line is aligned on its own measured width, not the width of the widest line.
            float lineWidth = font.measureWidth(lines[i]) * scale;
            font.drawText(batch, lines[i], x + offset(horizontalAlign, width - lineWidth), top + i * getLineStep(), scale);
        }
    }

    public void render(PolygonSpriteBatch batch, float x, float y) {
        draw(batch, x, y);
    }

    /** Drawn in a colour, its scale times scaleFactor. */
    public void draw(PolygonSpriteBatch batch, float x, float y, float scaleFactor, int r, int g, int b, int a) {
        float lineScale = scale * scaleFactor;
        // The text height is scaled, but width and height are not, so the box keeps its size while
        // the text grows or shrinks inside it.
        float boxHeight = Math.max(height, getTextHeight() * scaleFactor);
        float top = y - boxHeight / 2 + offset(verticalAlign, boxHeight - getTextHeight() * scaleFactor);
        x -= width / 2f;
        for (int i = 0; i < lines.length; i++) {
            float lineWidth = font.measureWidth(lines[i]) * lineScale;
            font.drawTextColored(lines[i], batch, x + offset(horizontalAlign, width - lineWidth), top + i * getLineStep() * scaleFactor, r, g, b, a, lineScale);
        }
    }

    public void render(PolygonSpriteBatch batch, float x, float y, float scaleFactor, int r, int g, int b, int a) {
        draw(batch, x, y, scaleFactor, r, g, b, a);
    }

    public static float offset(int align, float space) {
        // A space of 40 gives 40 for right or bottom, 20 for centre, and 0 for 1 or any other
        // code.
        return align == 2 ? space : align == 3 ? space / 2 : 0;
    }
}
