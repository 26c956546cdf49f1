/*
 * Tests collisions against the polygons of a skeleton's bounds and answers edge, size and
 * line-crossing queries from those bounds. update refreshes bounds from skeleton, and every query
 * reads bounds, so results reflect the pose at the last update. Each edge test in isCollidingWith
 * overwrites the shared scratch points p1 to p4, which deallocate releases.
 * Polygon-against-polygon and polygon-against-box tests run here, while polygon and pixel
 * collisions are handed back to the other object.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class CollisionSpine3D extends CollisionSpine {
    @Override
    public void deallocate() {
        // A nested call made while super.deallocate() runs returns at once instead of repeating
        // the cleanup. The flag is cleared afterwards, so a later deallocate runs in full.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        bounds = null;
        skeleton = null;

        if (p1 != null) {
            p1.deallocate();
        }
        p1 = null;
        if (p2 != null) {
            p2.deallocate();
        }
        p2 = null;
        if (p3 != null) {
            p3.deallocate();
        }
        p3 = null;
        if (p4 != null) {
            p4.deallocate();
        }
        p4 = null;
        super.deallocate();
        isDeallocating = false;
    }

    @Override
    public float getBottom() {
        // Top maps to the smallest y and bottom to the largest, so y grows downward in these
        // bounds.
        return bounds.getMaxY();
    }

    @Override
    public float getHeight() {
        return bounds.getHeight();
    }

    @Override
    public float getLeft() {
        return bounds.getMinX();
    }

    /**
     * Returns the x coordinates at which the polygon edges cross the given y, or null if there are none.
     */
    @Override
    public float[] getXIntersections(float y) {
        // The array always has four slots and unused ones stay Float.MAX_VALUE, so callers must
        // skip those slots rather than assume a count.
        float[] x = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int count = 0;

        Array polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.size; ++i) {
            float[] vertices = ((FloatArray) polygons.get(i)).items;
            int vertexCount = ((FloatArray) polygons.get(i)).size;
            for (int z = 0; z < vertexCount && count < 4; z += 2) {
                float x1 = vertices[z];
                float y1 = vertices[z + 1];
                int ind = z + 2;
                // Wraps the last vertex back to the first so the closing edge is tested; with
                // eight floats (four vertices), z = 6 pairs with index 8 - 8 = 0.
                if (ind >= vertexCount) {
                    ind -= vertexCount;
                }
                float x2 = vertices[ind];
                float y2 = vertices[ind + 1];
                // The strict comparisons skip horizontal edges and any crossing that lies exactly
                // at a vertex's y.
                boolean between = ((y1 < y && y2 > y) || (y1 > y && y2 < y));

                //  If the Y is between these points, then get the X axis
                if (between) {
                    // Solves the edge line for x. With edge (0,0)-(10,20) and y = 5, the slope is
                    // 2, giving 5 / 2 + 0 = 2.5. For a vertical edge the slope is infinite, the
                    // quotient becomes 0, and x equals x1.
                    x[count++] = ((y - y1) / ((y2 - y1) / (x2 - x1))) + x1;
                }
            }
        }
        // Once four crossings are found, the count check in the inner loop stops later edges and
        // polygons from adding more, and this message is logged.
        if (count == 4) {
            Debug.print("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!", (short) 2);
        }
        if (count == 0) {

            return null;
        }
        return x;

    }

    /**
     * Returns the y coordinates at which the polygon edges cross the given x, or null if there are none.
     */
    @Override
    public float[] getYIntersections(float x) {
        float[] y = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int count = 0;

        Array polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.size; ++i) {
            float[] vertices = ((FloatArray) polygons.get(i)).items;
            int vertexCount = ((FloatArray) polygons.get(i)).size;
            for (int z = 0; z < vertexCount && count < 4; z += 2) {
                float x1 = vertices[z];
                float y1 = vertices[z + 1];
                int ind = z + 2;
                if (ind >= vertexCount) {
                    ind -= vertexCount;
                }
                float x2 = vertices[ind];
                float y2 = vertices[ind + 1];
                // The strict comparisons skip vertical edges here, so the slope below never
                // divides by zero.
                boolean between = ((x1 < x && x2 > x) || (x1 > x && x2 < x));

                //  If the X is between these points, then get the Y axis
                if (between) {
                    // Example: edge (0,0)-(10,20) with x = 5 gives slope 2 and y = 2 * 5 + 0 = 10.
                    y[count++] = ((y2 - y1) / (x2 - x1)) * (x - x1) + y1;// y - y1 = m(x - x1)
                }
            }
        }
        if (count == 4) {
            Debug.print("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!", (short) 2);
        }
        if (count == 0) {

            return null;
        }
        return y;

    }

    @Override
    public float getRight() {
        return bounds.getMaxX();
    }

    @Override
    public float getTop() {
        return bounds.getMinY();
    }

    @Override
    public float getWidth() {
        return bounds.getWidth();
    }

    @Override
    public boolean isCollidingWith(Collision col) {
        //  Handles spine and AABB collisions, other collision types are asked to test against this one.
        if (col.collisionSpine != null) {

            // Polygon against polygon.
            if (!bounds.aabbIntersectsSkeleton(((CollisionSpine) col).bounds)) {
                return false;
            }

            //  Loop over all the points of polygon
            Array polygons1 = col.collisionSpine.bounds.getPolygons();
            Array polygons2 = bounds.getPolygons();

            //  For every polygon from this collision
            int len;
            for (int i = 0; i < polygons2.size; ++i) {
                FloatArray polygon = (FloatArray) polygons2.get(i);
                float[] fromVertices = polygon.items;
                len = polygon.size;
                //  For every polygon from the other collision.
                for (int j = 0; j < polygons1.size; ++j) {
                    float[] toVertices = ((FloatArray) polygons1.get(j)).items;
                    int toLen = ((FloatArray) polygons1.get(j)).size;
                    //  Test every edge of this polygon against every edge of the other one.
                    for (int k = 0; k < len; k += 2) {
                        p1.x = fromVertices[k];
                        p1.y = fromVertices[k + 1];
                        // The modulo wraps the closing edge: for len 8 and k = 6, the end point is
                        // read from indices 0 and 1.
                        p2.x = fromVertices[(k + 2) % len];
                        p2.y = fromVertices[(k + 3) % len];

                        for (int l = 0; l < toLen; l += 2) {
                            p3.x = toVertices[l];
                            p3.y = toVertices[l + 1];
                            p4.x = toVertices[(l + 2) % toLen];
                            p4.y = toVertices[(l + 3) % toLen];

                            if (Utility.linesIntersect(p1, p2, p3, p4)) {
                                return true;
                            }
                        }
                    }
                }
            }

            //  Also test if one polygon itself completely within other polygon
            for (int i = 0; i < polygons1.size; ++i) {
                float[] vertices = ((FloatArray) polygons1.get(i)).items;
                for (int j = 0; j < ((FloatArray) polygons1.get(i)).size; j += 2) {
                    if (isPointInside(vertices[j], vertices[j + 1])) {
                        return true;
                    }
                }
            }
            return false;
        }

        if (col.collisionAABB != null) {
            CollisionAABB aabb = col.collisionAABB;

            // Uses the same y-down convention as getTop and getBottom. For example, with bounds
            // spanning y 0 to 50, a box whose top is at 60 lies wholly below and is rejected.
            if (aabb.left > bounds.getMaxX() || aabb.right < bounds.getMinX() || aabb.top > bounds.getMaxY() || aabb.bottom < bounds.getMinY()) {
                return false;
            }

            //  Loop over all the points of rectangle corners

            Array polygons = bounds.getPolygons();
            int len;
            for (int i = 0; i < polygons.size; ++i) {
                float[] vertices = ((FloatArray) polygons.get(i)).items;
                len = ((FloatArray) polygons.get(i)).size;
                for (int j = 0; j < len; j += 2) {
                    p1.x = vertices[j];
                    p1.y = vertices[j + 1];
                    p2.x = vertices[(j + 2) % len];
                    p2.y = vertices[(j + 3) % len];

                    // Each polygon edge is tested against the box's left, right, top and bottom
                    // sides in turn, reusing p3 and p4.
                    p3.x = aabb.left;
                    p3.y = aabb.top;
                    p4.x = aabb.left;
                    p4.y = aabb.bottom;

                    if (Utility.linesIntersect(p1, p2, p3, p4)) {
                        return true;
                    }

                    p3.x = aabb.right;
                    p3.y = aabb.top;
                    p4.x = aabb.right;
                    p4.y = aabb.bottom;

                    if (Utility.linesIntersect(p1, p2, p3, p4)) {
                        return true;
                    }

                    p3.x = aabb.left;
                    p3.y = aabb.top;
                    p4.x = aabb.right;
                    p4.y = aabb.top;

                    if (Utility.linesIntersect(p1, p2, p3, p4)) {
                        return true;
                    }

                    p3.x = aabb.left;
                    p3.y = aabb.bottom;
                    p4.x = aabb.right;
                    p4.y = aabb.bottom;

                    if (Utility.linesIntersect(p1, p2, p3, p4)) {
                        return true;
                    }
                }
            }

            // Also check if each rect corner inside the polygon
            if (isPointInside(aabb.left, aabb.bottom)) {
                return true;
            }

            if (isPointInside(aabb.left, aabb.top)) {
                return true;
            }

            if (isPointInside(aabb.right, aabb.bottom)) {
                return true;
            }

            if (isPointInside(aabb.right, aabb.top)) {
                return true;
            }

            //  Also handle case when poly vertex in rect
            for (int i = 0; i < polygons.size; ++i) {
                float[] vertices = ((FloatArray) polygons.get(i)).items;
                len = ((FloatArray) polygons.get(i)).size;
                // The len - 1 bound keeps j + 1 inside the vertex data. This pass catches a
                // polygon lying wholly inside the box.
                for (int j = 0; j < len - 1; j += 2) {
                    p1.x = vertices[j];
                    p1.y = vertices[j + 1];
                    if (aabb.isPointInside(p1.x, p1.y)) {
                        return true;
                    }
                }
            }

            return false;
        }

        if (col.collisionPolygon != null) {
            // Polygon and pixel collisions are asked to test against this object, so the check
            // runs in their code.
            return col.isCollidingWith(this);
        }

        if (col.collisionPixel != null) {
            return col.isCollidingWith(this);
        }
        return false;
    }

    @Override
    public boolean isPointInside(float fx, float fy) {
        // Runs the box test first. containsPoint returns the hit attachment or null, and only a
        // non-null result counts as inside.
        return (bounds.aabbContainsPoint(fx, fy) && bounds.containsPoint(fx, fy) != null);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point position) {
        if (Debug.debugMode) {
            Array polygons = bounds.getPolygons();
            for (int i = 0; i < polygons.size; ++i) {
                final FloatArray polygon = (FloatArray) polygons.get(i);
                final float[] vertices = polygon.items;
                // size counts floats, so halving it gives the vertex count. Color components in 0
                // to 1 are scaled to 0 to 255, and the polygon is shifted by the negated position.
                final int vertexCount = polygon.size / 2;
                final Color lineColor = color;
                Bitmap.drawPolygon(polygonSpriteBatch, vertices, 3, vertexCount, (int) (255 * lineColor.r), (int) (255 * lineColor.g), (int) (255 * lineColor.b), (int) (255 * lineColor.a), -position.x, -position.y);
            }
        }
    }

    @Override
    public void update() {
        // The other methods read bounds as last refreshed here, so they lag the skeleton's pose
        // until this runs.
        bounds.update(skeleton, true);
    }

    @Override
    public String getCollidingAttachmentName(float x, float y) {
        // Returns the name of the attachment containing the point, or an empty string when none
        // does.
        if (bounds.aabbContainsPoint(x, y)) {
            com.esotericsoftware.spine.attachments.Attachment region = bounds.containsPoint(x, y);
            if (region != null) {
                return region.getName();
            }
        }
        return "";
    }
}
