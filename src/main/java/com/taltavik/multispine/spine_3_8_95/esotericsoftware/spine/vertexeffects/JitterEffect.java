/*
 * Vertex effect that moves each vertex by a random amount from MathUtils.randomTriangular, drawn
 * anew for x and for y on every apply; begin and end do nothing and the colours are left
 * untouched.
 */
package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.vertexeffects;

import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonRenderer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class JitterEffect implements SkeletonRenderer.VertexEffect {
    /**
     * Bounds of the random offset, read on every apply, so a change takes effect on the next
     * vertex.
     */
    public float jitterX;
    public float jitterY;

    public JitterEffect() {
    }

    @Override
    public void begin(Skeleton skeleton2) {
    }

    @Override
    public void apply(Vector2 vertex, Vector2 light, Color dark, Color other) {
        vertex.x += MathUtils.randomTriangular(-this.jitterX, this.jitterY);
        vertex.y += MathUtils.randomTriangular(-this.jitterX, this.jitterY);
    }

    @Override
    public void end() {
    }
}
