/*
 * Stores one sprite draw, a texture with its vertex array, so it can be replayed on a batch later.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * A sprite draw that had no batch to go to (Bitmap.paintBitmap with a null batch in debug mode),
 * kept with its texture and vertices until DebugScreenDisplay draws it.
 */
public class DebugDrawable {
    public Texture texture;
    public float[] vertices;

    public DebugDrawable(Texture texture, float[] vertices) {
        this.texture = texture;
        // Copied, so a caller that reuses its vertex buffer cannot change the stored draw before
        // it is replayed.
        this.vertices = vertices.clone();
    }

    public void draw(Batch batch) {
        // All vertices are drawn as given, in the batch's own vertex layout.
        batch.draw(texture, vertices, 0, vertices.length);
    }
}
