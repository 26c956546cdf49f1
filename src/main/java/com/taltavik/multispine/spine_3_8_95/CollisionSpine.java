/*
 * Wraps a skeleton with a SkeletonBounds for hit tests and for outlines of its bounding polygons.
 * The bounds are a snapshot: the constructor fills them once and only updateBounds refreshes them.
 * hitTest, getAttachmentNameAt, the min/max getters and both draw methods therefore read the pose
 * from the last refresh. Callers that move or animate the skeleton must call updateBounds
 * afterwards for those reads to follow it.
 */
package com.taltavik.multispine.spine_3_8_95;

import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.Point;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.riextensions.utilities.Debug;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class CollisionSpine {

    public Skeleton skeleton;
    public SkeletonBounds bounds = new SkeletonBounds();

    public CollisionSpine(Skeleton skeleton) {
        this(skeleton, null);
    }

    public CollisionSpine(Skeleton skeleton, String dokSlot) {
        this.skeleton = skeleton;
        // Filling the bounds here lets hit tests work right after construction, but only for the
        // pose the skeleton has at this moment.
        updateBounds();
    }

    /**
     * True only when the point lies inside the bounds' box and inside one of its polygons, given
     * in the same space the bounds were computed in.
     */
    public boolean hitTest(float x, float y) {
        // Short-circuits: containsPoint is only queried once aabbContainsPoint accepts the point.
        return this.bounds.aabbContainsPoint(x, y) && this.bounds.containsPoint(x, y) != null;
    }

    /** Draws the bounding polygons only when debug drawing is enabled. */
    public void drawDebug(PolygonSpriteBatch shapes, Point cPoint) {
        if (Debug.verbose) {
            Array<FloatArray> polygons = this.bounds.getPolygons();
            for (int i = 0; i < polygons.size; i++) {
                FloatArray polygon = (FloatArray) polygons.get(i);
                Color col = Color.FOREST;
                // Each channel of Color.FOREST is scaled to 0-255 and cast to int, and the polygon is
                // shifted by the negated cPoint.
                Bitmap.drawPolyline(shapes, polygon.items, 1, polygon.size / 2, (int) (col.r * 255.0f), (int) (col.g * 255.0f), (int) (col.b * 255.0f), (int) (col.a * 255.0f), -cPoint.x, -cPoint.y);
            }
        }
    }

    /** Draws the bounding polygons. */
    public void draw(PolygonSpriteBatch shapes, Point cPoint) {
        // Draws the same outlines as drawDebug, but without the Debug.verbose gate.
        Array<FloatArray> polygons = this.bounds.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            FloatArray polygon = (FloatArray) polygons.get(i);
            Color col = Color.FOREST;
            // Each FloatArray holds x,y pairs, so size / 2 is the point count: 8 floats give 4
            // points.
            Bitmap.drawPolyline(shapes, polygon.items, 1, polygon.size / 2, (int) (col.r * 255.0f), (int) (col.g * 255.0f), (int) (col.b * 255.0f), (int) (col.a * 255.0f), -cPoint.x, -cPoint.y);
        }
    }

    public void updateBounds() {
        SkeletonBounds skeletonBounds = this.bounds;
        // Passing true makes SkeletonBounds recompute its axis-aligned box as well, which
        // aabbContainsPoint and the min/max getters rely on.
        skeletonBounds.update(this.skeleton, true);
    }

    public String getAttachmentNameAt(float x, float y) {
        // Returns an empty string, never null, when the point misses the box or every polygon, so
        // callers can compare the result without a null check.
        if (!this.bounds.aabbContainsPoint(x, y)) {
            return "";
        }
        Attachment a = this.bounds.containsPoint(x, y);
        if (a != null) {
            return a.getName();
        }
        return "";
    }

    /**
     * The bounds' extremes as of the last updateBounds call.
     */
    public float getMaxY() {
        return this.bounds.getMaxY();
    }

    public float getMinX() {
        return this.bounds.getMinX();
    }

    public float getMaxX() {
        return this.bounds.getMaxX();
    }

    public float getMinY() {
        return this.bounds.getMinY();
    }
}
