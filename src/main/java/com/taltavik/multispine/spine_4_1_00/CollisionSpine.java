package com.taltavik.multispine.spine_4_1_00;

import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.Point;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.riextensions.utilities.Debug;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

/* ============================================================================
 * CollisionSpine — wraps a single Spine Skeleton's bounds for collision tests:
 * point tests, named-attachment lookup and the bounding box of the pose.
 * ============================================================================ */

public class CollisionSpine {

    /* ---------- State ---------- */

    public Skeleton       skeleton;

    /** Bounding-box polygons of the skeleton's attachments. */
    public SkeletonBounds bounds;


    public CollisionSpine() {
    }


    /* =================================================================
     *  CONSTRUCTION
     * =================================================================*/

    public CollisionSpine(Skeleton skeleton) {
        this(skeleton, null);
    }

    /**
     * The name argument is not read here.
     */
    public CollisionSpine(Skeleton skeleton, String name) {
        bounds = new SkeletonBounds();
        this.skeleton = skeleton;
        // Bounds are filled at construction so queries work at once. They must be refreshed after
        // the pose changes.
        this.updateBounds();
    }


    /* =================================================================
     *  COLLISION TESTS
     * =================================================================*/

    /** True if (x, y) sits inside any attachment's polygon. */
    public boolean containsPoint(float x, float y) {
        // Both checks must pass. A null attachment means no polygon was hit.
        return bounds.aabbContainsPoint(x, y) && bounds.containsPoint(x, y) != null;
    }

    /** Returns the name of the first attachment polygon containing (x, y). */
    public String getAttachmentNameAt(float x, float y) {
        // An empty string is returned both when the first check fails and when no attachment is
        // found, so callers cannot tell the two apart.
        if (bounds.aabbContainsPoint(x, y)) {
            Attachment attachment = bounds.containsPoint(x, y);
            if (attachment != null) {
                return attachment.getName();
            }
            return "";
        }
        return "";
    }


    /* =================================================================
     *  BOUNDS / DEBUG
     * =================================================================*/

    /** Draws every bounding polygon, whatever the debug setting. */
    public void drawBounds(PolygonSpriteBatch batch, Point point) {
        Array<FloatArray> polygons = this.bounds.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            FloatArray polygon = (FloatArray) polygons.get(i);
            Color color = Color.FOREST;
            // The point count is half of polygon.size, and each point is shifted by the negated point
            // coordinates.
            Bitmap.drawPolyline(batch, polygon.items, 3, polygon.size / 2, (int) (color.r * 255.0f), (int) (color.g * 255.0f), (int) (color.b * 255.0f), (int) (color.a * 255.0f), -point.x, -point.y);
        }
    }

    /** Recomputes the bounds from the skeleton's current pose. */
    public void updateBounds() {
        this.bounds.update(this.skeleton, true);
    }


    /* =================================================================
     *  AXIS-ALIGNED BOUNDS
     * =================================================================*/

    public float getMaxX() {
        return this.bounds.getMaxX();
    }

    public float getMinY() {
        return this.bounds.getMinY();
    }

    public float getMaxY() {
        return this.bounds.getMaxY();
    }

    public float getMinX() {
        return this.bounds.getMinX();
    }

    /**
     * Draws the same as drawBounds, but only when Debug.verbose is set.
     */
    public void drawDebugShapes(PolygonSpriteBatch batch, Point point) {
        if (Debug.verbose) {
            Array<FloatArray> polygons = this.bounds.getPolygons();
            for (int i = 0; i < polygons.size; i++) {
                FloatArray polygon = (FloatArray) polygons.get(i);
                Color color = Color.FOREST;
                Bitmap.drawPolyline(batch, polygon.items, 3, polygon.size / 2, (int) (color.r * 255.0f), (int)(color.g * 255.0f), (int)(color.b * 255.0f), (int)(color.a * 255.0f), -point.x, -point.y);
            }
        }
    }

}
