package com.taltavik.gamemanager;

/**
 * A mutable 2D point. ZERO is shared: callers pass it as a "no offset" argument and must not
 * change it.
 */
public class Point {
    public static final Point ZERO = new Point();

    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point p) {
        this(p.x, p.y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
