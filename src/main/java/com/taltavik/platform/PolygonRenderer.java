/*
 * Maps each five-float vertex from polygon space to screen space in a reused buffer, then hands
 * the buffer and the index list to the batch in a single draw. draw is drawWithPivot with the
 * pivot at the polygon's origin.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;

/**
 * Draws a textured polygon: vertices of 5 floats (x, y, colour, u, v) relative to a position,
 * scaled, rotated and tinted, through a PolygonSpriteBatch.
 */
public class PolygonRenderer {
    public float[] buffer = new float[0];

    public void draw(PolygonSpriteBatch g, float[] texpoints, float xPos, float yPos, float angle, float scaleX, float scaleY, float cameraScale, short[] indices, Bitmap image, int R, int G, int B, int O) {
        drawWithPivot(g, texpoints, xPos, yPos, angle, scaleX, scaleY, cameraScale, indices, image, R, G, B, O, 0, 0);
    }

    /** Scaled by scaleX * cameraScale and scaleY * cameraScale and rotated about (pX, pY). */
    public void drawWithPivot(PolygonSpriteBatch g, float[] texpoints, float xPos, float yPos, float angle, float scaleX, float scaleY, float cameraScale, short[] indices, Bitmap image, int R, int G, int B, int O, float pX, float pY) {
        // The buffer only grows, so repeated draws of the same size allocate nothing. It may be
        // longer than texpoints, and only the first texpoints.length floats are sent.
        if (buffer.length < texpoints.length)
            buffer = new float[texpoints.length];
        // The angle is negated before the rotation below, so in y-up coordinates a positive angle
        // turns clockwise.
        float cos = MathUtils.cosDeg(-angle);
        float sin = MathUtils.sinDeg(-angle);
        float color = new Color(R / 255f, G / 255f, B / 255f, O / 255f).toFloatBits();
        // The i + 4 bound drops a trailing partial vertex.
        for (int i = 0; i + 4 < texpoints.length; i += 5) {
            // Example: vertex (10, 0), pivot (0, 0), scaleX 2, cameraScale 1 and angle 0 land at
            // (xPos + 20, yPos).
            float x = (texpoints[i] - pX) * scaleX * cameraScale;
            float y = (texpoints[i + 1] - pY) * scaleY * cameraScale;
            buffer[i] = xPos + pX + x * cos - y * sin;
            buffer[i + 1] = yPos + pY + x * sin + y * cos;
            buffer[i + 2] = color;
            buffer[i + 3] = texpoints[i + 3];
            buffer[i + 4] = texpoints[i + 4];
        }
        g.draw(image.texture, buffer, 0, texpoints.length, indices, 0, indices.length);
    }
}
