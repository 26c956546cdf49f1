/*
 * A plain mutable x, y, z value; the copy constructor and setFrom carry z along, while set(x, y)
 * changes only x and y.
 */
package com.taltavik.gamemanager;

/**
 * A mutable 2D point. ZERO is shared: callers pass it as a "no offset" argument and must not
 * change it.
 */
public class Point {
    /**
     * Any change to it would be seen by every caller that uses it as an offset.
     */
    public static final Point ZERO = new Point();

    public float x;
    public float y;
    /** Depth, for the points of 3D skeletons; 0 otherwise. */
    public float z;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(float x, float y, float z) {
        this(x, y);
        this.z = z;
    }

    /** From a map position: x, y and, when given, z. */
    public Point(float[] xyz) {
        // Needs at least two numbers; a third, when present, becomes z.
        this(xyz[0], xyz[1], xyz.length > 2 ? xyz[2] : 0);
    }

    public Point(Point p) {
        this(p.x, p.y, p.z);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setFrom(Point p) {
        set(p.x, p.y);
        z = p.z;
    }

    public void set(Point p) {
        setFrom(p);
    }

    public void copyFrom(Point p) {
        setFrom(p);
    }

    /** A point holds nothing to free. */
    public void deallocate() {
    }

    public void dispose() {
        // dispose and release only forward to deallocate.
        deallocate();
    }

    public void release() {
        deallocate();
    }

    @Override
    public String toString() {
        // z is left out of the text.
        return "(" + x + ", " + y + ")";
    }
}
