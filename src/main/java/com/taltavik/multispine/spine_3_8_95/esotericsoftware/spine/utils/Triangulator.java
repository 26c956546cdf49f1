package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.utils;

import e.b.a.y.a_2;
import e.b.a.y.b0;
import e.b.a.y.d_2;
import e.b.a.y.f0;
import e.b.a.y.j;

/**
 * Ear-clipping triangulator with reusable work lists. One instance is not meant for overlapping
 * calls, because every result is held in a field that the next call overwrites.
 */
public class Triangulator {
    public final a_2<j> polygons = new a_2<>();
    public final a_2<f0> triangles = new a_2<>();
    public final f0 indices = new f0();
    public final d_2 concaveFlags = new d_2();
    public final f0 result = new f0();
    public final b0<j> polygonPool = new b0() {
        @Override
        public j e() {
            return new j(16);
        }
    };
    public final b0<f0> triangleListPool = new b0() {
        @Override
        public f0 e() {
            return new f0(16);
        }
    };

    public f0 triangulate(j polygon) {
        float[] vertices = polygon.a;
        // Vertices are read as x,y pairs at offset index*2, so vertexCount is polygon.b halved.
        // For example, 8 floats give 4 vertices.
        int vertexCount = polygon.b >> 1;
        f0 indices = this.indices;
        indices.c();
        short[] vertexIndices = indices.i(vertexCount);

        int i;
        for(i = 0; i < vertexCount; vertexIndices[i] = (short)i++) {
        }

        d_2 isConcaveArray = this.concaveFlags;
        boolean[] isConcave = isConcaveArray.d(vertexCount);

        // A vertex is flagged concave when its corner does not turn counterclockwise. A concave
        // vertex can never be clipped as an ear.
        for(i = 0; i < vertexCount; ++i) {
            isConcave[i] = isConcave(i, vertexCount, vertices, vertexIndices);
        }

        f0 triangles = this.result;
        triangles.c();
        // Math.max keeps the capacity non-negative for fewer than two vertices. For example, 5
        // vertices give (5-2)<<2 = 12.
        triangles.d(Math.max(0, vertexCount - 2) << 2);

        int previous;
        int current;
        int next;
        int i1;
        int previousIndex;
        int nextIndex;
        // Each pass clips exactly one vertex, so vertexCount falls by one until three remain.
        while(vertexCount > 3) {
            // The window starts at previous = last, i = 0, current = 1, so the wrap-around corner
            // is tested first.
            current = 1;
            previous = vertexCount - 1;
            i = 0;

            while (true) {
                // Leaving this block means vertex i is not an ear yet.
                earTest:
                {
                    if (!isConcave[i]) {
                        nextIndex = vertexIndices[previous] << 1;
                        i1 = vertexIndices[i] << 1;
                        previousIndex = vertexIndices[current] << 1;
                        float p1x = vertices[nextIndex];
                        float p1y = vertices[nextIndex + 1];
                        float p2x = vertices[i1];
                        float p2y = vertices[i1 + 1];
                        float p3x = vertices[previousIndex];
                        float p3y = vertices[previousIndex + 1];

                        // Only concave vertices outside the candidate triangle's own three corners
                        // can lie inside it, so only those are tested.
                        for(nextIndex = (current + 1) % vertexCount; nextIndex != previous; nextIndex = (nextIndex + 1) % vertexCount) {
                            if (isConcave[nextIndex]) {
                                i1 = vertexIndices[nextIndex] << 1;
                                float vx = vertices[i1];
                                float vy = vertices[i1 + 1];
                                // All three turns are counterclockwise-or-collinear, so a point
                                // lying on an edge also blocks the ear.
                                if (isCounterClockwise(p3x, p3y, p1x, p1y, vx, vy) && isCounterClockwise(p1x, p1y, p2x, p2y, vx, vy) && isCounterClockwise(p2x, p2y, p3x, p3y, vx, vy)) {
                                    break earTest;
                                }
                            }
                        }

                        // No concave vertex lies inside, so vertex i is an ear.
                        break;
                    }
                }

                // Once current wraps back to 0, every vertex has been tried without finding an
                // ear.
                if (current != 0) {
                    next = (current + 1) % vertexCount;
                    previous = i;
                    i = current;
                    current = next;
                    continue;
                }

                // With no ear found, step back from the last vertex to a convex one, stopping at
                // 0. Clipping it anyway keeps the loop finishing on degenerate input.
                while(isConcave[i]) {
                    if (--i <= 0) {
                        break;
                    }
                }
                break;
            }

            // The output holds original vertex numbers, not positions in the shrinking list.
            triangles.b(vertexIndices[(vertexCount + i - 1) % vertexCount]);
            triangles.b(vertexIndices[i]);
            triangles.b(vertexIndices[(i + 1) % vertexCount]);
            // Both lists change at the same position i, so isConcave[n] keeps describing
            // vertexIndices[n].
            indices.g(i);
            isConcaveArray.b(i);
            --vertexCount;
            // Only the two neighbours of the clipped vertex change angle, so only they are
            // re-tested.
            previousIndex = (vertexCount + i - 1) % vertexCount;
            // If the clipped vertex was the last position, its next neighbour is now position 0.
            // For example, with 5 vertices and i = 4, the count drops to 4 and next is 0.
            next = i == vertexCount ? 0 : i;
            isConcave[previousIndex] = isConcave(previousIndex, vertexCount, vertices, vertexIndices);
            isConcave[next] = isConcave(next, vertexCount, vertices, vertexIndices);
        }

        // The last three remaining vertices form the final triangle.
        if (vertexCount == 3) {
            triangles.b(vertexIndices[2]);
            triangles.b(vertexIndices[0]);
            triangles.b(vertexIndices[1]);
        }

        return triangles;
    }

    public static boolean isConcave(int index, int vertexCount, float[] vertices, short[] indices) {
        // Neighbours wrap around, so for index 0 the previous one is vertexCount-1.
        int previous = indices[(vertexCount + index - 1) % vertexCount] << 1;
        int current = indices[index] << 1;
        int next = indices[(index + 1) % vertexCount] << 1;
        return !isCounterClockwise(vertices[previous], vertices[previous + 1], vertices[current], vertices[current + 1], vertices[next], vertices[next + 1]);
    }

    public static boolean isCounterClockwise(float p1x, float p1y, float p2x, float p2y, float p3x, float p3y) {
        // This is twice the signed area of the triangle. A collinear result (0) counts as
        // counterclockwise.
        return p1x * (p3y - p2y) + p2x * (p1y - p3y) + p3x * (p2y - p1y) >= 0.0F;
    }

    /**
     * Joins consecutive triangles that share a first vertex into convex polygons, then absorbs
     * single triangles that close a polygon's last edge.
     */
    public a_2<j> splitConvexPolygons(j polygon, f0 indices) {
        float[] vertices = polygon.a;
        a_2<j> polygons = this.polygons;
        // The returned list is this.polygons and is rebuilt on every call.
        polygonPool.c(polygons);
        polygons.clear();
        a_2<f0> triangles = this.triangles;
        triangleListPool.c(triangles);
        triangles.clear();
        f0 triangle = triangleListPool.f();
        triangle.c();
        j polygon2 = polygonPool.f();
        polygon2.c();
        short[] indicesArray = indices.a;
        int indicesCount = indices.b;
        int lastIndex = -1;
        int orientation = 0;

        int i;
        for(i = 0; i < indicesCount; i += 3) {
            // o1..o3 are offsets into vertices (index*2). The index lists store these offsets, and
            // the merge pass compares them with each other.
            int o1 = indicesArray[i] << 1;
            int o2 = indicesArray[i + 1] << 1;
            int o3 = indicesArray[i + 2] << 1;
            float x1 = vertices[o1];
            float y1 = vertices[o1 + 1];
            float x2 = vertices[o2];
            float y2 = vertices[o2 + 1];
            float x3 = vertices[o3];
            float y3 = vertices[o3 + 1];
            boolean joinsLast = false;
            // A triangle can extend the current polygon only when it shares that polygon's
            // starting vertex.
            if (lastIndex == o1) {
                // last points at the x of the second-to-last vertex, since the last two vertices
                // take 4 floats.
                int last = polygon2.b - 4;
                float[] polygonVertices = polygon2.a;
                int o21 = orientation(polygonVertices[last], polygonVertices[last + 1], polygonVertices[last + 2], polygonVertices[last + 3], x3, y3);
                int o31 = orientation(x3, y3, polygonVertices[0], polygonVertices[1], polygonVertices[2], polygonVertices[3]);
                // Both new corners must turn the same way as the starting triangle, or the polygon
                // would stop being convex.
                if (o21 == orientation && o31 == orientation) {
                    polygon2.a(x3);
                    polygon2.a(y3);
                    triangle.a(o3);
                    joinsLast = true;
                }
            }

            if (!joinsLast) {
                // The polygon taken before the loop is still empty when the first triangle
                // arrives.
                if (polygon2.b > 0) {
                    polygons.a(polygon2);
                    triangles.a(triangle);
                } else {
                    polygonPool.b(polygon2);
                    triangleListPool.b(triangle);
                }

                polygon2 = polygonPool.f();
                polygon2.c();
                polygon2.a(x1);
                polygon2.a(y1);
                polygon2.a(x2);
                polygon2.a(y2);
                polygon2.a(x3);
                polygon2.a(y3);
                triangle = triangleListPool.f();
                triangle.c();
                triangle.a(o1);
                triangle.a(o2);
                triangle.a(o3);
                orientation = orientation(x1, y1, x2, y2, x3, y3);
                lastIndex = o1;
            }
        }

        // The last polygon built is added after the loop.
        if (polygon2.b > 0) {
            polygons.a(polygon2);
            triangles.a(triangle);
        }

        // indicesCount now holds the number of polygons.
        indicesCount = polygons.b;

        int i3;
        for(i = 0; i < indicesCount; ++i) {
            f0 outerTriangle = triangles.get(i);
            // Polygons emptied by an earlier merge are skipped.
            if (outerTriangle.b != 0) {
                short outer1 = outerTriangle.f(0);
                short outerLast = outerTriangle.f(outerTriangle.b - 1);
                j outerPolygon = polygons.get(i);
                int last = outerPolygon.b - 4;
                float[] outerPoints = outerPolygon.a;
                // ox1/oy1 is the second-to-last vertex, x2/y2 the last, x3/y3 the first and
                // ox3/oy3 the second.
                float ox1 = outerPoints[last];
                float oy1 = outerPoints[last + 1];
                float x2 = outerPoints[last + 2];
                float y2 = outerPoints[last + 3];
                float x3 = outerPoints[0];
                float y3 = outerPoints[1];
                float ox3 = outerPoints[2];
                float oy3 = outerPoints[3];
                orientation = orientation(ox1, oy1, x2, y2, x3, y3);

                for(i3 = 0; i3 < indicesCount; ++i3) {
                    if (i3 != i) {
                        f0 otherTriangle = triangles.get(i3);
                        if (otherTriangle.b == 3) {
                            short o1 = otherTriangle.f(0);
                            short o2 = otherTriangle.f(1);
                            short o3 = otherTriangle.f(2);
                            j otherPolygon = polygons.get(i3);
                            float ox2 = otherPolygon.e(otherPolygon.b - 2);
                            float oy2 = otherPolygon.e(otherPolygon.b - 1);
                            // The other triangle must start on this polygon's first vertex and
                            // carry its last vertex second, so the two share the closing edge.
                            if (o1 == outer1 && o2 == outerLast) {
                                int o12 = orientation(ox1, oy1, x2, y2, ox2, oy2);
                                int o22 = orientation(ox2, oy2, x3, y3, ox3, oy3);
                                if (o12 == orientation && o22 == orientation) {
                                    // The absorbed polygon is left empty and removed after the
                                    // merge pass.
                                    otherPolygon.c();
                                    otherTriangle.c();
                                    outerPolygon.a(ox2);
                                    outerPolygon.a(oy2);
                                    outerTriangle.a(o3);
                                    // The last two vertices shift forward to include the vertex
                                    // just appended.
                                    ox1 = x2;
                                    oy1 = y2;
                                    // Scan the other polygons again after a merge.
                                    i3 = 0;
                                    x2 = ox2;
                                    y2 = oy2;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Removing from the end keeps the positions still to be visited unchanged. Both lists lose
        // the same position, so each polygon stays paired with its index list.
        for(i = polygons.b - 1; i >= 0; --i) {
            j outerPolygon = polygons.get(i);
            if (outerPolygon.b == 0) {
                polygons.k(i);
                polygonPool.b(outerPolygon);
                f0 outerTriangle = triangles.k(i);
                triangleListPool.b(outerTriangle);
            }
        }

        return polygons;
    }

    public static int orientation(float x1, float y1, float x2, float y2, float x3, float y3) {
        float px = x2 - x1;
        float py = y2 - y1;
        // Returns 1 for clockwise or collinear points and -1 for counterclockwise. For
        // (0,0),(1,0),(0,1) the sum is -1, giving -1.
        return x3 * py - y3 * px + px * y1 - x1 * py >= 0.0F ? 1 : -1;
    }
}
