/*
 * Holds a weighted mesh's bone indices, per-influence weights, UVs, triangles and tint, and fills
 * worldVertices, a flat buffer of five floats per vertex. updateWorldVertices sizes that buffer
 * from uvs and writes texture coordinates into slots 3 and 4. computeWorldVertices then writes
 * slots 0 to 2, position and packed color, by blending bone transforms. updateWorldVertices must
 * run first, because it is the only place the buffer is allocated. The vertex count implied by
 * bones must also match uvs.length / 2.
 */
package com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.attachments;

import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Bone;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Slot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.NumberUtils;

public class SkinnedMeshAttachment extends Attachment {
    public int[] bones;
    public float[] weights;
    public float[] uvs;
    public float[] worldVertices;
    public short[] triangles;
    /**
     * Tint multiplied with the slot and skeleton colors in computeWorldVertices. It starts opaque
     * white, and because the field is final, callers change its channels rather than replace it.
     */
    public final Color color = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    public TextureRegion region;

    public SkinnedMeshAttachment(String name) {
        super(name);
    }

    public Color getColor() {
        return this.color;
    }

    /**
     * Unlike this getter, updateWorldVertices accepts a null region and falls back to the whole
     * 0..1 texture.
     */
    public TextureRegion getRegion() {
        if (this.region == null) {
            throw new IllegalStateException("Region has not been set: " + this);
        } else {
            return this.region;
        }
    }

    public short[] getTriangles() {
        return this.triangles;
    }

    public float[] getWeights() {
        return this.weights;
    }

    public float[] getWorldVertices() {
        return this.worldVertices;
    }

    public void setBones(int[] bones) {
        this.bones = bones;
    }

    public void setRegion(TextureRegion region) {
        if (region == null) {
            throw new IllegalArgumentException("region cannot be null.");
        } else {
            this.region = region;
        }
    }

    public void setUvs(float[] uvs) {
        this.uvs = uvs;
    }

    public void setTriangles(short[] triangles) {
        this.triangles = triangles;
    }

    public void setWeights(float[] weights) {
        this.weights = weights;
    }

    // Writes the region-mapped UVs into the texture coordinate slots (offsets 3 and 4) of each 5-float vertex.
    public void updateWorldVertices() {
        float[] uvs = this.uvs;
        int verticesLengs = uvs.length;
        // Two UV floats per vertex become five buffer floats, so 8 uvs (4 vertices) give 20. The
        // buffer is reused when its size already matches, so values in slots 0 to 2 survive a UV
        // refresh.
        int floatVerticesLengs = verticesLengs / 2 * 5;
        if (this.worldVertices == null || this.worldVertices.length != floatVerticesLengs) {
            this.worldVertices = new float[floatVerticesLengs];
        }

        float u = 0.0F;
        float v = 0.0F;
        // With no region these defaults pass the UVs through unchanged, as if the region covered
        // the whole texture.
        float width = 1.0F;
        float height = 1.0F;
        if (this.region != null) {
            u = this.region.getU();
            v = this.region.getV();
            width = this.region.getU2() - u;
            height = this.region.getV2() - v;
        }

        int wIndex = 3;
        int twoStepIndex;
        // A rotated atlas region lies turned in its page, so local u and v swap and the local u is
        // flipped. Take a region with u 0.25, v 0.5, u2 0.75 and v2 1.0, so width and height are
        // 0.5: local (1, 0) maps to (0.75, 0.5) unrotated, but to (0.25, 0.5) rotated.
        if (this.region instanceof TextureAtlas.AtlasRegion && ((TextureAtlas.AtlasRegion)this.region).rotate) {
            for(twoStepIndex = 0; twoStepIndex < verticesLengs; twoStepIndex += 2) {
                this.worldVertices[wIndex] = u + uvs[twoStepIndex + 1] * width;
                this.worldVertices[wIndex + 1] = v + height - uvs[twoStepIndex] * height;
                wIndex += 5;
            }
        } else {
            for(twoStepIndex = 0; twoStepIndex < verticesLengs; twoStepIndex += 2) {
                this.worldVertices[wIndex] = u + uvs[twoStepIndex] * width;
                this.worldVertices[wIndex + 1] = v + uvs[twoStepIndex + 1] * height;
                wIndex += 5;
            }
        }

    }

    // bones holds, per vertex, a bone count followed by that many bone indices;
    // weights holds x, y, weight for each of those bone influences.
    public void computeWorldVertices(Slot slot, boolean premultipliedAlpha) {
        Skeleton skeleton = slot.f();
        Color skeletonColor = skeleton.d();
        Color slotColor = slot.e();
        Color meshColor = this.color;
        // Product of the three colors' a channels, scaled to 0..255. With premultipliedAlpha the
        // other three channels are scaled by this value instead of 255. For example, alpha 0.5
        // gives 127.5, so a full channel becomes 127 rather than 255.
        float alpha = skeletonColor.a * slotColor.a * meshColor.a * 255.0F;
        float multiplier = premultipliedAlpha ? alpha : 255.0F;
        // The a product goes in the top byte, then b, g and r. Each cast truncates toward zero.
        int multiplied = (int) alpha << 24 | (int) (skeletonColor.b * slotColor.b * meshColor.b * multiplier) << 16 | (int) (skeletonColor.g * slotColor.g * meshColor.g * multiplier) << 8 | (int) (skeletonColor.r * slotColor.r * meshColor.r * multiplier);
        // One packed color is computed per call and written to every vertex.
        float color = NumberUtils.intToFloatColor(multiplied);
        float[] worldVertices = this.worldVertices;
        float x = skeleton.g();
        float y = skeleton.h();
        Object[] bones = skeleton.c().items;
        float[] weights = this.weights;
        int[] bonesArray = this.bones;
        FloatArray deformArray = slot.c();
        // With no deform data, the local offsets come straight from weights. Otherwise the deform
        // floats, two per influence, are added to them first.
        if (deformArray.size == 0) {
            int w = 0;
            int v = 0;
            int boneIndex = 0;
            int n = bonesArray.length;

            while (boneIndex < n) {
                int count = bonesArray[boneIndex++];
                // Take bones [2, 0, 3, 1, 1]: the first vertex blends bones 0 and 3 and reads 6
                // weight floats, and the second vertex uses bone 1 alone. weights advances 3 per
                // influence, while the buffer advances 5 per vertex.
                int end = boneIndex + count;

                float wx = 0.0F;
                float wy = 0.0F;
                for (; boneIndex < end; boneIndex++) {
                    Bone bone = (Bone) bones[bonesArray[boneIndex]];
                    float vx = weights[v];
                    float vy = weights[v + 1];
                    float weight = weights[v + 2];
                    // The position is the weight-scaled sum over a vertex's influences, so the
                    // weights of one vertex set how strongly each bone pulls it.
                    wx += (vx * bone.b() + vy * bone.c() + bone.m()) * weight;
                    wy += (vx * bone.d() + vy * bone.e() + bone.n()) * weight;
                    v += 3;
                }

                // The sums are offset by the two values read from the skeleton before they are
                // stored.
                worldVertices[w] = wx + x;
                worldVertices[w + 1] = wy + y;
                worldVertices[w + 2] = color;
                w += 5;
            }
        } else {
            float[] deform = deformArray.items;
            int w = 0;
            int v = 0;
            int f = 0;
            int boneIndex = 0;
            int n = bonesArray.length;

            while (boneIndex < n) {
                int count = bonesArray[boneIndex++];
                int end = boneIndex + count;

                float wx = 0.0F;
                float wy = 0.0F;
                for (; boneIndex < end; boneIndex++) {
                    Bone bone = (Bone) bones[bonesArray[boneIndex]];
                    // deform is indexed per influence through f, not per vertex, so it must hold
                    // two floats for every influence in bones.
                    float vx = weights[v] + deform[f];
                    float vy = weights[v + 1] + deform[f + 1];
                    float weight = weights[v + 2];
                    wx += (vx * bone.b() + vy * bone.c() + bone.m()) * weight;
                    wy += (vx * bone.d() + vy * bone.e() + bone.n()) * weight;
                    v += 3;
                    f += 2;
                }

                worldVertices[w] = wx + x;
                worldVertices[w + 1] = wy + y;
                worldVertices[w + 2] = color;
                w += 5;
            }
        }

    }

    public void setEdges(int[] edges) {
    }

    public void setWidth(float width) {
    }

    public void setHullLength(int hullLength) {
    }

    public void setPath(String path) {
    }

    public void setRotation(float rotation) {
    }
}
