package com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.attachments;

import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Bone;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Slot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.NumberUtils;

/** Attachment that displays a texture region using a mesh with bones that have weights. */
public class WeightedMeshAttachment extends Attachment implements FfdAttachment {
    public TextureRegion region;
    public int[] bones;
    public float[] weights;
    public float[] worldVertices;
    public short[] triangles;
    public Color color;

    protected WeightedMeshAttachment () {
        super(null);
    }

    public TextureRegion getRegion () {
        if (region == null) throw new IllegalStateException("Region has not been set: " + this);
        return region;
    }

    public short[] getTriangles () {
        return triangles;
    }

    public float[] getWorldVertices () {
        return worldVertices;
    }

    /** Transforms the weighted vertices to world coordinates, adding the slot's deform offsets when it has any. Each
     * output vertex takes 5 floats: x, y and the packed color. */
    public float[] computeWorldVertices (Slot slot, boolean premultipliedAlpha) {
        Skeleton skeleton = slot.f();
        Color skeletonColor = skeleton.g();
        Color slotColor = slot.d();
        Color meshColor = color;
        // Alpha is computed once per call and shared by every vertex; with premultipliedAlpha the
        // other three channels are scaled by it instead of by 255.
        float alpha = skeletonColor.a * slotColor.a * meshColor.a * 255;
        float multiplier = premultipliedAlpha ? alpha : 255;
        // The alpha byte goes in bits 24-31, and the products of the b, g and r fields fill the
        // lower three bytes in that order.
        float color = NumberUtils.intToFloatColor(((int)(alpha)) << 24
                | ((int)(skeletonColor.b * slotColor.b * meshColor.b * multiplier)) << 16
                | ((int)(skeletonColor.g * slotColor.g * meshColor.g * multiplier)) << 8
                | (int)(skeletonColor.r * slotColor.r * meshColor.r * multiplier));

        float[] worldVertices = this.worldVertices;
        float offsetX = skeleton.l();
        float offsetY = skeleton.m();
        Object[] bones = skeleton.f().items;
        float[] weights = this.weights;
        // bonesArray holds, per vertex, a bone count followed by that many indices into the
        // skeleton's bone list; weights holds 3 floats (x, y, weight) for each index.
        int[] bonesArray = this.bones;

        FloatArray deform = slot.b();
        // With deform.size at 0 the weighted positions are used unchanged; otherwise each one is
        // offset by two floats from deform.items.
        if (deform.size == 0) {
            int v = 0, b = 0, f = 0;
            // f advances 5 per vertex, so worldVertices needs 5 floats for each vertex.
            for (int n = bonesArray.length; v < n; f += 5) {
                // nn is the exclusive end of this vertex's index run. For {2, 0, 3, 1, 4}, vertex
                // 0 blends bones 0 and 3, vertex 1 uses bone 4, and 9 weight floats are read.
                int nn = bonesArray[v++] + v;
                float wx = 0, wy = 0;
                for (; v < nn; v++, b += 3) {
                    Bone bone = (Bone)bones[bonesArray[v]];
                    float vx = weights[b], vy = weights[b + 1], weight = weights[b + 2];
                    wx += (vx * bone.b() + vy * bone.c() + bone.m()) * weight;
                    wy += (vx * bone.d() + vy * bone.e() + bone.n()) * weight;
                }
                // The skeleton offsets from l() and m() are added after blending, not per bone.
                worldVertices[f] = wx + offsetX;
                worldVertices[f + 1] = wy + offsetY;
                worldVertices[f + 2] = color;
            }
        } else {
            float[] deformArray = deform.items;
            int v = 0, b = 0, f = 0, d = 0;
            for (int n = bonesArray.length; v < n; f += 5) {
                int nn = bonesArray[v++] + v;
                float wx = 0, wy = 0;
                // d advances 2 per bone entry, in step with the 3 floats b advances in weights.
                for (; v < nn; v++, b += 3, d += 2) {
                    Bone bone = (Bone)bones[bonesArray[v]];
                    float vx = weights[b] + deformArray[d];
                    float vy = weights[b + 1] + deformArray[d + 1];
                    float weight = weights[b + 2];
                    wx += (vx * bone.b() + vy * bone.c() + bone.m()) * weight;
                    wy += (vx * bone.d() + vy * bone.e() + bone.n()) * weight;
                }
                worldVertices[f] = wx + offsetX;
                worldVertices[f + 1] = wy + offsetY;
                worldVertices[f + 2] = color;
            }
        }
        return worldVertices;
    }
}
