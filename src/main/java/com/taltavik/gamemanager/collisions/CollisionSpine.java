/*
 * Wraps a Spine skeleton's bounding-box attachments for collision tests. update() reads the
 * current world polygons through SkeletonBounds, refreshes the AABB behind getLeft to getBottom,
 * and rebuilds the inherited boxes list with one rectangle per polygon. Every other query reads
 * those same polygons, so update() must run after each pose change. Containment and the name
 * lookup pass the cheap AABB test before the per-polygon one.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

/**
 * The bounding-box attachments of a skeleton, as polygons in world coordinates after update().
 * Screens use it to find the box under a touch (getCollidedBox gives its name); game objects
 * collide with it polygon by polygon. p1 to p4 are scratch points of the edge tests.
 */
public class CollisionSpine extends Collision {
    public Skeleton skeleton;
    public SkeletonBounds bounds;
    public Point p1 = new Point();
    public Point p2 = new Point();
    public Point p3 = new Point();
    public Point p4 = new Point();

    public CollisionSpine() {
        collisionSpine = this;
        // bounds exists before any skeleton is set, so the no-argument form can be queried before
        // a skeleton is assigned.
        bounds = new SkeletonBounds();
    }

    public CollisionSpine(Skeleton skeleton) {
        this();
        this.skeleton = skeleton;
        update();
    }

    public CollisionSpine(SpineSkeleton skeleton) {
        this(skeleton.skeleton);
    }

    @Override
    public void update() {
        // With no skeleton, bounds and boxes keep whatever the last update left.
        if (skeleton == null) {
            return;
        }
        // Passing true also recomputes the AABB that getLeft to getBottom and aabbContainsPoint
        // read.
        bounds.update(skeleton, true);
        boxes.clear();
        Array<FloatArray> polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            FloatArray polygon = polygons.get(i);
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            // Vertices come as flat x, y pairs, and j + 1 < size skips a stray last value. A
            // polygon 0,0 4,0 4,3 gives a box at 0,0 with width 4 and height 3.
            for (int j = 0; j + 1 < polygon.size; j += 2) {
                minX = Math.min(minX, polygon.items[j]);
                maxX = Math.max(maxX, polygon.items[j]);
                minY = Math.min(minY, polygon.items[j + 1]);
                maxY = Math.max(maxY, polygon.items[j + 1]);
            }
            Rect box = new Rect();
            box.setX(minX);
            box.setY(minY);
            box.setWidth(maxX - minX);
            box.setHeight(maxY - minY);
            boxes.add(box);
        }
    }

    @Override
    public float getLeft() {
        return bounds.getMinX();
    }

    @Override
    public float getRight() {
        return bounds.getMaxX();
    }

    @Override
    public float getTop() {
        // Top is the smallest y, matching the y-down bounds of CollisionPoly.
        return bounds.getMinY();
    }

    @Override
    public float getBottom() {
        return bounds.getMaxY();
    }

    @Override
    public boolean isPointInside(float x, float y) {
        return bounds.aabbContainsPoint(x, y) && bounds.containsPoint(x, y) != null;
    }

    @Override
    public Point[] getOutline() {
        // Flattens all polygons into one array, counting the points first to size it; the points
        // run polygon by polygon.
        Array<FloatArray> polygons = bounds.getPolygons();
        int count = 0;
        for (int i = 0; i < polygons.size; i++) {
            count += polygons.get(i).size / 2;
        }
        Point[] outline = new Point[count];
        int n = 0;
        for (int i = 0; i < polygons.size; i++) {
            FloatArray polygon = polygons.get(i);
            for (int j = 0; j + 1 < polygon.size; j += 2) {
                outline[n++] = new Point(polygon.items[j], polygon.items[j + 1]);
            }
        }
        return outline;
    }

    /** Polygons collide when an edge of one crosses an edge of the other or one holds the other's point. */
    @Override
    public boolean isCollidingWith(Collision other) {
        if (!boundsOverlap(other)) {
            return false;
        }
        Point[] mine = getOutline();
        Point[] theirs = other.getOutline();
        // Pairs every ring of this shape with every ring of other, so no tested edge spans two
        // boxes.
        for (Point[] ring : getRings()) {
            for (Point[] their : other.getRings()) {
                if (crosses(ring, their)) {
                    return true;
                }
            }
        }
        // Unlike CollisionPoly, every vertex is tested both ways, since one box may lie wholly
        // inside the other shape while the rest do not.
        for (Point point : theirs) {
            if (isPointInside(point.x, point.y)) {
                return true;
            }
        }
        for (Point point : mine) {
            if (other.isPointInside(point.x, point.y)) {
                return true;
            }
        }
        return false;
    }

    /** Each bounding box as its own ring, so no edge joins two boxes. */
    @Override
    public Point[][] getRings() {
        Array<FloatArray> polygons = bounds.getPolygons();
        Point[][] rings = new Point[polygons.size][];
        for (int i = 0; i < polygons.size; i++) {
            FloatArray polygon = polygons.get(i);
            rings[i] = new Point[polygon.size / 2];
            for (int j = 0; j + 1 < polygon.size; j += 2) {
                rings[i][j / 2] = new Point(polygon.items[j], polygon.items[j + 1]);
            }
        }
        return rings;
    }

    @Override
    public String getCollidingAttachmentName(float x, float y) {
        if (bounds.aabbContainsPoint(x, y)) {
            BoundingBoxAttachment box = bounds.containsPoint(x, y);
            if (box != null) {
                return box.getName();
            }
        }
        return "";
    }

    /** The name of the bounding box at x, y, "" when the point is in none (callers compare it). */
    public String getCollidedBox(float x, float y) {
        return getCollidingAttachmentName(x, y);
    }

    @Override
    public void deallocate() {
        super.deallocate();
        // After this, update() returns early, so the polygons stay as they were last computed.
        skeleton = null;
    }
}
