package com.taltavik.gamemanager.collisions;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A collision shape, in world coordinates after update(). Each kind points its own field at
 * itself (collisionSpine, collisionAABB, collisionPolygon), so a test can see what the other
 * shape is without instanceof. gameObject is the owner; layer is the collision layer it sits in
 * (see CollisionManager), set through setCollisionLayer.
 */
public abstract class Collision {
    public CollisionSpine collisionSpine;
    public CollisionAABB collisionAABB;
    public CollisionPoly collisionPolygon;
    /** No pixel-exact shape is built by this engine; the field stays null. */
    public Collision collisionPixel;
    public GameObject gameObject;
    public String layer;
    /** The boxes of a multi-box shape (one per skeleton bounding box), in world coordinates. */
    public ArrayList<Rect> boxes = new ArrayList<>();
    public Color color = new Color(Color.FOREST);
    public boolean isDeallocating;

    public abstract float getLeft();

    public abstract float getRight();

    public abstract float getTop();

    public abstract float getBottom();

    public abstract boolean isPointInside(float x, float y);

    /** Brings the shape to its owner's current position and pose. */
    public abstract void update();

    public float getWidth() {
        return getRight() - getLeft();
    }

    public float getHeight() {
        return getBottom() - getTop();
    }

    public float getCenterX() {
        return (getLeft() + getRight()) / 2;
    }

    public float getCenterY() {
        return (getTop() + getBottom()) / 2;
    }

    /** True when the bounding boxes of both shapes overlap. */
    public boolean boundsOverlap(Collision other) {
        return getLeft() <= other.getRight() && getRight() >= other.getLeft() && getTop() <= other.getBottom() && getBottom() >= other.getTop();
    }

    /**
     * Box shapes collide when their boxes overlap; a polygon or skeleton shape is asked to test
     * against this one.
     */
    public boolean isCollidingWith(Collision other) {
        if (other.collisionPolygon != null || other.collisionSpine != null) {
            return other.isCollidingWith(this);
        }
        return boundsOverlap(other);
    }

    public boolean isIntersecting(Collision other) {
        return isCollidingWith(other);
    }

    /** The x values where the shape's outline crosses the line at y, or null if none. */
    public float[] getXIntersections(float y) {
        if (y < getTop() || y > getBottom()) {
            return null;
        }
        return new float[]{getLeft(), getRight()};
    }

    /** The y values where the shape's outline crosses the line at x, or null if none. */
    public float[] getYIntersections(float x) {
        if (x < getLeft() || x > getRight()) {
            return null;
        }
        return new float[]{getTop(), getBottom()};
    }

    public float[] getIntersections(float x) {
        return getYIntersections(x);
    }

    /** The outline of the shape as world points, closed (the last point joins the first). */
    public Point[] getOutline() {
        return new Point[]{new Point(getLeft(), getTop()), new Point(getRight(), getTop()), new Point(getRight(), getBottom()), new Point(getLeft(), getBottom())};
    }

    /** Whether an edge of ring a crosses an edge of ring b. */
    public boolean crosses(Point[] a, Point[] b) {
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (Utility.linesIntersect(a[i], a[(i + 1) % a.length], b[j], b[(j + 1) % b.length])) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The outline as closed rings: one, unless the shape has separate parts (CollisionSpine). */
    public Point[][] getRings() {
        return new Point[][]{getOutline()};
    }

    /** The points where the segment from a to b crosses the shape's outline. */
    public ArrayList<Point> getIntersections(Point a, Point b) {
        ArrayList<Point> points = new ArrayList<>();
        for (Point[] outline : getRings()) {
            for (int i = 0; i < outline.length; i++) {
                Point hit = Utility.segmentIntersection(a, b, outline[i], outline[(i + 1) % outline.length]);
                if (hit != null) {
                    points.add(hit);
                }
            }
        }
        return points;
    }

    public ArrayList<Point> getLineIntersections(Point a, Point b) {
        return getIntersections(a, b);
    }

    /** The name of the skeleton bounding box at x, y; "" for shapes without names. */
    public String getCollidingAttachmentName(float x, float y) {
        return "";
    }

    /**
     * Puts the shape in the named collision layer: CollisionManager tests only the layers that
     * meet ("ignoreCollisions" meets none).
     */
    public void setCollisionLayer(String layer) {
        this.layer = layer;
    }

    public void setLayer(String layer) {
        setCollisionLayer(layer);
    }

    public void setCollisionType(String layer) {
        setCollisionLayer(layer);
    }

    public void setCollisionTag(String layer) {
        setCollisionLayer(layer);
    }

    public void setTag(String layer) {
        setCollisionLayer(layer);
    }

    /** Draws the outline in debug mode; cameraPos is subtracted. */
    public void paint(PolygonSpriteBatch g, Point cameraPos) {
        if (Debug.debugMode) {
            Bitmap.drawRect(g, getLeft() - cameraPos.x, getTop() - cameraPos.y, getWidth(), getHeight(), (int) (255 * color.r), (int) (255 * color.g), (int) (255 * color.b), 100);
        }
    }

    public void draw(PolygonSpriteBatch g, Point cameraPos) {
        paint(g, cameraPos);
    }

    public void drawDebug(PolygonSpriteBatch g, Point cameraPos) {
        paint(g, cameraPos);
    }

    public void debugDraw(PolygonSpriteBatch g, Point cameraPos) {
        paint(g, cameraPos);
    }

    /** Set by deallocate: CollisionManager leaves the shape out from then on. */
    public boolean deallocated;

    /** Drops the owner; CollisionManager leaves a deallocated shape out. */
    public void deallocate() {
        deallocated = true;
        gameObject = null;
        boxes.clear();
    }

    public void dispose() {
        deallocate();
    }

    public void destroy() {
        deallocate();
    }
}
