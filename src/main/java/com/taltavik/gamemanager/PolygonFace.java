/*
 * Holds a face's corner points, keeping the array it is given rather than a copy.
 */
package com.taltavik.gamemanager;

/**
 * One face of an entity that is drawn as polygons (Entity.getPolygonFaces): its corner points in
 * world coordinates, in drawing order.
 */
public class PolygonFace {
    public Point[] points;

    public PolygonFace(Point[] points) {
        this.points = points;
    }
}
