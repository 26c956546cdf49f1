package com.taltavik.multispine.spine_3_5_51;

import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.Point;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.riextensions.utilities.Debug;

import e.b.a.u.b;
import e.b.a.u.s.h;
import e.b.a.y.a_2;
import e.b.a.y.j;

/**
 * Wrapper for SkeletonBounds.
 */
public class CollisionSpine {

    public SkeletonBounds bounds;
    public Skeleton skeleton;

    /**
     * A null name is passed straight to SkeletonBounds by the one-argument constructor.
     */
    public CollisionSpine(Skeleton skeleton,String name) {
        this.bounds = new SkeletonBounds();
        this.skeleton = skeleton;

        // Filled at once, so hit tests work right after construction.
        update();
    }

    public void draw(h batch, Point offset) {
        // Each polygon stores x,y pairs, so the point count is half its float count.
        a_2 polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.b; i++) {
            j polygon = (j)polygons.get(i);
            b m = b.v;
            // Channels are scaled to 0..255 and the offset is negated before drawing.
            Bitmap.drawPolyline(batch, polygon.a, 3, polygon.b / 2, (int)(m.a * 255.0F),(int)(m.b * 255.0F),(int)(m.c * 255.0F), (int)(m.d * 255.0F), -offset.x, -offset.y);

        }
    }

    public float getX() {
        return bounds.getMaxY();
    }

    public float getY() {
        return bounds.getMinX();
    }

    public float getWidth() {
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

    public float getHeight() {
        return bounds.getMinY();
    }

    public boolean containsPoint(float x, float y) {
        return bounds.aabbContainsPoint(x, y) && bounds.containsPoint(x, y) != null;
    }

    public void debugDraw(h batch, Point offset) {
        // Draws nothing unless verbose debugging is on.
        if(!Debug.verbose)
            return;

        a_2 polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.b; i++) {
            j polygon = (j)polygons.get(i);
            b m = b.v;
            Bitmap.drawPolyline(batch, polygon.a, 3, polygon.b / 2, (int)(m.a * 255.0F),(int)(m.b * 255.0F),(int)(m.c * 255.0F), (int)(m.d * 255.0F), -offset.x, -offset.y);

        }
    }

    public void update() {
        // Bounds only reflect the skeleton's pose as of the last call to this method.
        bounds.update(skeleton, true);
    }

    public CollisionSpine(Skeleton skeleton) {
        this(skeleton, null);
    }
}
