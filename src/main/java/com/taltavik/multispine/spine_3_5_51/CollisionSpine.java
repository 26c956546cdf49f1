/*
 * Keeps a SkeletonBounds in step with one skeleton, answers point queries against it and draws its
 * polygons. The constructor calls update once. After the skeleton moves or animates, update must
 * be called again before hitTest, containsPoint, the min/max getters or the draw methods, since
 * all of them read the state that update leaves. Point queries test the bounding box first and
 * only then the polygons.
 */
package com.taltavik.multispine.spine_3_5_51;

import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.Point;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.riextensions.utilities.Debug;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

/**
 * Wrapper for SkeletonBounds.
 */
public class CollisionSpine {

    public SkeletonBounds bounds;
    public Skeleton skeleton;

    public CollisionSpine(Skeleton skeleton,String name) {
        this.bounds = new SkeletonBounds();
        this.skeleton = skeleton;

        update();
    }

    public void draw(PolygonSpriteBatch batch, Point offset) {
        Array polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            FloatArray polygon = (FloatArray)polygons.get(i);
            Color m = Color.FOREST;
            // Each polygon is stored as x, y pairs, so size / 2 is its point count. FOREST's 0..1
            // channels are scaled to 0..255 and truncated, and the offset is passed negated.
            Bitmap.drawPolyline(batch, polygon.items, 3, polygon.size / 2, (int)(m.r * 255.0F),(int)(m.g * 255.0F),(int)(m.b * 255.0F), (int)(m.a * 255.0F), -offset.x, -offset.y);

        }
    }

    public float getMaxY() {
        return bounds.getMaxY();
    }

    public float getMinX() {
        return bounds.getMinX();
    }

    public float getMaxX() {
        return bounds.getMaxX();
    }
    /**
     * Returns the hit attachment's name, or "" when the point is outside the bounds or no
     * attachment contains it.
     */
    public String hitTest(float x, float y) {
        if(bounds.aabbContainsPoint(x, y)) {
            Attachment attachment = bounds.containsPoint(x, y);
            if (attachment != null) {
                return attachment.getName();
            }
        }
        return "";
    }

    public float getMinY() {
        return bounds.getMinY();
    }

    public boolean containsPoint(float x, float y) {
        // Uses the same two-stage test as hitTest, and is true exactly when that test finds an
        // attachment.
        return bounds.aabbContainsPoint(x, y) && bounds.containsPoint(x, y) != null;
    }

    public void debugDraw(PolygonSpriteBatch batch, Point offset) {
        // Draws the same polylines as draw, but only while Debug.verbose is set.
        if(!Debug.verbose)
            return;

        Array polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            FloatArray polygon = (FloatArray)polygons.get(i);
            Color m = Color.FOREST;
            Bitmap.drawPolyline(batch, polygon.items, 3, polygon.size / 2, (int)(m.r * 255.0F),(int)(m.g * 255.0F),(int)(m.b * 255.0F), (int)(m.a * 255.0F), -offset.x, -offset.y);

        }
    }

    public void update() {
        // Passing true refreshes the box used by aabbContainsPoint and the min/max getters
        // together with the polygons.
        bounds.update(skeleton, true);
    }

    public CollisionSpine(Skeleton skeleton) {
        // Delegates with a null name, and the constructor it calls updates the bounds at once.
        this(skeleton, null);
    }
}
