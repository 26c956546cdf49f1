/*
 * isEnabled lets a shader stay set as Bitmap.rendererShader while the normal bitmap draw is used.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A draw that takes over Bitmap.paintBitmap while it is set as Bitmap.rendererShader and enabled.
 */
public interface RIShader {
    boolean isEnabled();

    void drawBitmap(PolygonSpriteBatch batch, Bitmap image, float x, float y, float angle, float scaleX, float scaleY, int r, int g, int b, int a);
}
