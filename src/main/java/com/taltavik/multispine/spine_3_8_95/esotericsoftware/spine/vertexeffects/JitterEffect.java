package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.vertexeffects;

import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonRenderer;

import e.b.a.u.b;
import e.b.a.v.c_2;
import e.b.a.v.h;

public class JitterEffect implements SkeletonRenderer.VertexEffect {
    public float jitterX;
    public float jitterY;

    public JitterEffect() {
    }

    @Override
    public void begin(Skeleton skeleton2) {
    }

    @Override
    public void apply(h vertex, h light, b dark, b other) {
        // Each axis makes its own call with the same two arguments, -jitterX and jitterY, so
        // jitterY has no y-specific role.
        vertex.a += c_2.o(-this.jitterX, this.jitterY);
        vertex.b += c_2.o(-this.jitterX, this.jitterY);
    }

    @Override
    public void end() {
    }
}
