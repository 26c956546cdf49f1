/*
 * An axis-aligned rectangle stored as an unscaled top-left x and y, a width and height, and
 * separate x and y scale factors. Scaling grows the rectangle about its centre. Every setter
 * recomputes the cached left, right, top and bottom edges that contains and render read, so
 * geometry changes have to go through setters. render draws those edges as a green outline using a
 * shared one-pixel texture.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Rect {
    public float height;
    public float scaleX;
    public float scaleY;
    public float width;
    public float x;
    public float y;
    /** The scaled edges, kept by updateBounds whenever a setter runs. */
    public float left;
    public float right;
    public float top;
    public float bottom;
    /** Tells rects apart: each gets the next number. */
    public static int rectCounter;
    /**
     * Field initialisers run before the constructor body, so each instance takes the counter's
     * current value and advances it.
     */
    public final int id = rectCounter++;

    static {
        // Runs after rectCounter defaults to 0, so this rect takes id 0 and rects made later start
        // at 1 unless rectCounter is assigned.
        new Rect(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public Rect() {
        // The scales are set before the setters because each setter calls updateBounds, and a
        // scale of 0 would make every scaled size 0.
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        setX(0.0f);
        setY(0.0f);
        setWidth(0.0f);
        setHeight(0.0f);
    }

    @Override
    public Rect clone() {
        // The copy holds the scaled geometry at scale 1, so its edges match this rect's; it gets a
        // new id.
        Rect rect = new Rect();
        rect.setX(getScaledLeft());
        rect.setY(getScaledTop());
        rect.setWidth(getScaledWidth());
        rect.setHeight(getScaledHeight());
        return rect;
    }

    public float getBottom() {
        return getScaledTop() + getScaledHeight();
    }

    public float getScaledHeight() {
        float height = this.height;
        // Equals height·scaleY, written as an offset from the unscaled size.
        return height + ((getScaleY() - 1.0f) * height);
    }

    public float getLeft() {
        return getScaledLeft();
    }

    public float getRight() {
        return getScaledLeft() + getScaledWidth();
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float getTop() {
        return getScaledTop();
    }

    public float getScaledWidth() {
        float width = this.width;
        return width + ((getScaleX() - 1.0f) * width);
    }

    // Scaling keeps the rectangle centred
    public float getScaledLeft() {
        // Moves left by half the extra width: x 10, width 20 and scaleX 2 give left 0 and scaled
        // width 40, so the centre stays at 20.
        return this.x - ((this.width / 2.0f) * (getScaleX() - 1.0f));
    }

    public float getScaledTop() {
        return this.y - ((this.height / 2.0f) * (getScaleY() - 1.0f));
    }

    public void setHeight(float height) {
        this.height = height;
        updateBounds();
    }

    public void setWidth(float width) {
        this.width = width;
        updateBounds();
    }

    public void setX(float x) {
        this.x = x;
        updateBounds();
    }

    public void setY(float y) {
        this.y = y;
        updateBounds();
    }

    public void updateBounds() {
        left = getLeft();
        right = getRight();
        top = getTop();
        bottom = getBottom();
    }

    /** Sets all four at once, from world edges. */
    public void set(float left, float top, float right, float bottom) {
        // x, y and width are assigned without triggering updateBounds, and setHeight comes last so
        // the single recompute sees all four values. The arguments become the unscaled fields, so
        // with a scale other than 1 the cached edges grow around the given box instead of matching
        // it.
        this.x = left;
        this.y = top;
        this.width = right - left;
        setHeight(bottom - top);
    }

    public boolean contains(float px, float py) {
        // Edges count as inside, and they come from the cached bounds.
        return px >= left && px <= right && py >= top && py <= bottom;
    }

    public void setScale(float scale) {
        this.scaleX = scale;
        this.scaleY = scale;
        updateBounds();
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        updateBounds();
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        updateBounds();
    }

    /** A white pixel the outlines are drawn with, made on the first render. */
    public static Texture pixel;

    /** Its outline, two pixels wide, in green (debug drawing). */
    public void render(PolygonSpriteBatch g) {
        // The texture is created on first use, so the first render needs a GL context. The pixmap
        // is freed once it has been uploaded.
        if (pixel == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            pixel = new Texture(pixmap);
            pixmap.dispose();
        }
        // A copy is taken because getColor returns the batch's own Color, which setColor would
        // otherwise overwrite.
        Color previous = g.getColor().cpy();
        g.setColor(Color.GREEN);
        // Four strips two units thick are drawn inside the edges: top, bottom, left and right.
        g.draw(pixel, left, top, right - left, 2);
        g.draw(pixel, left, bottom - 2, right - left, 2);
        g.draw(pixel, left, top, 2, bottom - top);
        g.draw(pixel, right - 2, top, 2, bottom - top);
        g.setColor(previous);
    }

    public void draw(PolygonSpriteBatch g) {
        render(g);
    }

    /** A rect holds nothing to free. */
    public void deallocate() {
    }

    @Override
    public String toString() {
        return "(x=" + getScaledLeft() + ", y=" + getScaledTop() + ", w=" + getScaledWidth() + ", h=" + getScaledHeight();
    }

    public Rect(float x, float y, float width, float height) {
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        // The scales are already 1 here, so the setters compute correct edges.
        setX(x);
        setY(y);
        setWidth(width);
        setHeight(height);
    }
}
