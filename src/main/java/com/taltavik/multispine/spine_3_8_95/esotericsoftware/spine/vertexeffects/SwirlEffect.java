/*
 * Vertex effect that moves vertices lying within radius of a center by an angle that grows toward
 * the center. begin fixes the center from the skeleton plus worldX and worldY, so it must run
 * before apply for each skeleton drawn; apply leaves vertices at or beyond radius unchanged.
 */
package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.vertexeffects;

import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.utils.SpineUtils;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

public class SwirlEffect implements SkeletonRenderer.VertexEffect {
    public float centerX;
    public float centerY;
    public float radius;
    public float angle;
    public float worldX;
    public float worldY;
    public Interpolation interpolation;

    @Override
    public void begin(Skeleton skeleton) {
        centerX = skeleton.h() + worldX;
        centerY = skeleton.i() + worldY;
    }

    @Override
    public void apply(Vector2 vertex, Vector2 light, com.badlogic.gdx.graphics.Color dark, com.badlogic.gdx.graphics.Color other) {
        float x = vertex.x - centerX;
        float y = vertex.y - centerY;
        float dist = (float)Math.sqrt(x * x + y * y);
        if (dist < radius) {
            // The weight (radius - dist) / radius is 1 at the center and 0 at the edge; for radius
            // 100 and dist 25 it is 0.75, which interpolation maps between 0 and angle.
            float theta = interpolation.apply(0, angle, (radius - dist) / radius);
            float cos = SpineUtils.c(theta);
            float sin = SpineUtils.d(theta);
            vertex.x = cos * x - sin * y + centerX;
            vertex.y = sin * x + cos * y + centerY;
        }
    }

    @Override
    public void end() {}
}
