/*
 * Splits a simple polygon, given as packed x,y floats, into triangles by ear clipping, and can
 * then regroup those triangles into convex polygons. triangulate flags each vertex as concave or
 * not and repeatedly clips a non-concave vertex whose triangle holds no concave vertex,
 * recomputing only the two neighbours' flags after each clip. splitConvexPolygons takes that index
 * list and first grows fans of triangles that share a first corner, then merges leftover single
 * triangles across shared edges while the turn direction stays the same. The fields are buffers
 * reused by every call, so a returned array is only valid until the next call on this instance.
 */
package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.utils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.ShortArray;
import com.badlogic.gdx.utils.FloatArray;

public class Triangulator {
    /**
     * Output of splitConvexPolygons; its entries come from polygonPool and go back to it at the
     * start of the next call.
     */
    public final Array<FloatArray> polygons = new Array<>();
    /**
     * Parallel to polygons: entry n lists the float offsets (vertex index times two) of the
     * corners of polygon n.
     */
    public final Array<ShortArray> triangles = new Array<>();
    /**
     * Vertex indices still in the polygon during triangulate; each clipped vertex is removed from
     * it.
     */
    public final ShortArray indices = new ShortArray();
    /**
     * Parallel to indices: true where the turn at that vertex fails isCounterClockwise.
     */
    public final BooleanArray concaveFlags = new BooleanArray();
    /**
     * Returned by triangulate as flat index triples and cleared at the start of each call.
     */
    public final ShortArray result = new ShortArray();
    public final Pool<FloatArray> polygonPool = new Pool() {
        @Override
        public FloatArray newObject() {
            return new FloatArray(16);
        }
    };
    public final Pool<ShortArray> triangleListPool = new Pool() {
        @Override
        public ShortArray newObject() {
            return new ShortArray(16);
        }
    };

    public ShortArray triangulate(FloatArray polygon) {
        float[] vertices = polygon.items;
        // Vertices are read as x,y pairs at offset index*2, so vertexCount is polygon.size halved.
        // For example, 8 floats give 4 vertices.
        int vertexCount = polygon.size >> 1;
        ShortArray indices = this.indices;
        indices.clear();
        // setSize returns the backing array, which is then filled with 0..vertexCount-1 so each
        // slot starts at its own vertex.
        short[] vertexIndices = indices.setSize(vertexCount);

        int i;
        for(i = 0; i < vertexCount; vertexIndices[i] = (short)i++) {
        }

        BooleanArray isConcaveArray = this.concaveFlags;
        boolean[] isConcave = isConcaveArray.setSize(vertexCount);

        for(i = 0; i < vertexCount; ++i) {
            isConcave[i] = isConcave(i, vertexCount, vertices, vertexIndices);
        }

        ShortArray triangles = this.result;
        triangles.clear();
        // Reserves four shorts per expected triangle, more than the three needed; 5 vertices
        // reserve 12. Fewer than 3 vertices reserve 0 and give an empty result.
        triangles.ensureCapacity(Math.max(0, vertexCount - 2) << 2);

        int previous;
        int current;
        int next;
        int i1;
        int previousIndex;
        int nextIndex;
        // Each pass clips one vertex, so the loop runs vertexCount - 3 times before the last
        // triangle.
        while(vertexCount > 3) {
            current = 1;
            previous = vertexCount - 1;
            i = 0;

            while (true) {
                // Leaving this block means vertex i is not an ear yet.
                earTest:
                {
                    if (!isConcave[i]) {
                        // nextIndex and previousIndex here hold the float offsets of the previous
                        // and current vertices, forming the triangle p1, p2, p3 around i.
                        nextIndex = vertexIndices[previous] << 1;
                        i1 = vertexIndices[i] << 1;
                        previousIndex = vertexIndices[current] << 1;
                        float p1x = vertices[nextIndex];
                        float p1y = vertices[nextIndex + 1];
                        float p2x = vertices[i1];
                        float p2y = vertices[i1 + 1];
                        float p3x = vertices[previousIndex];
                        float p3y = vertices[previousIndex + 1];

                        // Only vertices outside the candidate triangle are tested, from the one
                        // after current round to previous, and only concave ones can lie inside
                        // it.
                        for(nextIndex = (current + 1) % vertexCount; nextIndex != previous; nextIndex = (nextIndex + 1) % vertexCount) {
                            if (isConcave[nextIndex]) {
                                i1 = vertexIndices[nextIndex] << 1;
                                float vx = vertices[i1];
                                float vy = vertices[i1 + 1];
                                // All three edge tests passing puts the concave vertex inside or
                                // on the triangle, so i is not an ear.
                                if (isCounterClockwise(p3x, p3y, p1x, p1y, vx, vy) && isCounterClockwise(p1x, p1y, p2x, p2y, vx, vy) && isCounterClockwise(p2x, p2y, p3x, p3y, vx, vy)) {
                                    break earTest;
                                }
                            }
                        }

                        // No concave vertex lies inside, so i is an ear and the search ends.
                        break;
                    }
                }

                // Moves the window one vertex on; current wraps to 0 only after every vertex has
                // been tried as i.
                if (current != 0) {
                    next = (current + 1) % vertexCount;
                    previous = i;
                    i = current;
                    current = next;
                    continue;
                }

                // No ear was found: step back from the last vertex to the nearest non-concave one,
                // stopping at vertex 0, and clip it anyway so the loop still shrinks.
                while(isConcave[i]) {
                    if (--i <= 0) {
                        break;
                    }
                }
                break;
            }

            triangles.add(vertexIndices[(vertexCount + i - 1) % vertexCount]);
            triangles.add(vertexIndices[i]);
            triangles.add(vertexIndices[(i + 1) % vertexCount]);
            // removeIndex shifts later entries down inside the same backing arrays, so
            // vertexIndices and isConcave stay aligned without being fetched again.
            indices.removeIndex(i);
            isConcaveArray.removeIndex(i);
            --vertexCount;
            // After removal the old next neighbour sits at i, or at 0 when i was the last slot;
            // with 5 vertices and i = 4 the count drops to 4, next is 0 and previousIndex is 3.
            previousIndex = (vertexCount + i - 1) % vertexCount;
            next = i == vertexCount ? 0 : i;
            // Only these two vertices changed neighbours, so only their flags need recomputing.
            isConcave[previousIndex] = isConcave(previousIndex, vertexCount, vertices, vertexIndices);
            isConcave[next] = isConcave(next, vertexCount, vertices, vertexIndices);
        }

        // The three remaining vertices form the last triangle, written in the same previous,
        // middle, next order with slot 0 as the middle.
        if (vertexCount == 3) {
            triangles.add(vertexIndices[2]);
            triangles.add(vertexIndices[0]);
            triangles.add(vertexIndices[1]);
        }

        return triangles;
    }

    /**
     * Wraps at both ends: with 4 vertices, index 0 takes slot 3 as previous, and index 3 takes
     * slot 0 as next.
     */
    public static boolean isConcave(int index, int vertexCount, float[] vertices, short[] indices) {
        int previous = indices[(vertexCount + index - 1) % vertexCount] << 1;
        int current = indices[index] << 1;
        int next = indices[(index + 1) % vertexCount] << 1;
        return !isCounterClockwise(vertices[previous], vertices[previous + 1], vertices[current], vertices[current + 1], vertices[next], vertices[next + 1]);
    }

    /**
     * Collinear points give 0 and count as true; for (0,0),(1,0),(1,1) the sum is -1, so the
     * result is false.
     */
    public static boolean isCounterClockwise(float p1x, float p1y, float p2x, float p2y, float p3x, float p3y) {
        return p1x * (p3y - p2y) + p2x * (p1y - p3y) + p3x * (p2y - p1y) >= 0.0F;
    }

    /**
     * Reads indices as triples of vertex indices into polygon, as triangulate returns them; the
     * returned list and its entries are recycled on the next call.
     */
    public Array<FloatArray> splitConvexPolygons(FloatArray polygon, ShortArray indices) {
        float[] vertices = polygon.items;
        Array<FloatArray> polygons = this.polygons;
        polygonPool.freeAll(polygons);
        polygons.clear();
        Array<ShortArray> triangles = this.triangles;
        triangleListPool.freeAll(triangles);
        triangles.clear();
        ShortArray triangle = triangleListPool.obtain();
        triangle.clear();
        FloatArray polygon2 = polygonPool.obtain();
        polygon2.clear();
        short[] indicesArray = indices.items;
        int indicesCount = indices.size;
        // -1 means no fan is open; afterwards it holds the first offset of the open fan's first
        // triangle.
        int lastIndex = -1;
        int orientation = 0;

        int i;
        for(i = 0; i < indicesCount; i += 3) {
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
            // A triangle extends the open fan only when its first corner is the fan's first
            // corner.
            if (lastIndex == o1) {
                int last = polygon2.size - 4;
                float[] polygonVertices = polygon2.items;
                // o21 checks the turn from the fan's last edge to the new point, o31 the turn from
                // the new point over the first edge; both must match the fan's orientation so the
                // grown polygon stays convex.
                int o21 = orientation(polygonVertices[last], polygonVertices[last + 1], polygonVertices[last + 2], polygonVertices[last + 3], x3, y3);
                int o31 = orientation(x3, y3, polygonVertices[0], polygonVertices[1], polygonVertices[2], polygonVertices[3]);
                if (o21 == orientation && o31 == orientation) {
                    polygon2.add(x3);
                    polygon2.add(y3);
                    triangle.add(o3);
                    joinsLast = true;
                }
            }

            if (!joinsLast) {
                // On the first triangle this finds the initially obtained empty arrays and returns
                // them to the pools instead of emitting them.
                if (polygon2.size > 0) {
                    polygons.add(polygon2);
                    triangles.add(triangle);
                } else {
                    polygonPool.free(polygon2);
                    triangleListPool.free(triangle);
                }

                polygon2 = polygonPool.obtain();
                polygon2.clear();
                polygon2.add(x1);
                polygon2.add(y1);
                polygon2.add(x2);
                polygon2.add(y2);
                polygon2.add(x3);
                polygon2.add(y3);
                triangle = triangleListPool.obtain();
                triangle.clear();
                triangle.add(o1);
                triangle.add(o2);
                triangle.add(o3);
                orientation = orientation(x1, y1, x2, y2, x3, y3);
                lastIndex = o1;
            }
        }

        // Emits the last open fan, which the loop itself never flushes.
        if (polygon2.size > 0) {
            polygons.add(polygon2);
            triangles.add(triangle);
        }

        indicesCount = polygons.size;

        int i3;
        // Second pass: tries to grow each polygon by a leftover single triangle that shares its
        // closing edge, from its first corner to its last.
        for(i = 0; i < indicesCount; ++i) {
            ShortArray outerTriangle = triangles.get(i);
            if (outerTriangle.size != 0) {
                short outer1 = outerTriangle.get(0);
                short outerLast = outerTriangle.get(outerTriangle.size - 1);
                FloatArray outerPolygon = polygons.get(i);
                int last = outerPolygon.size - 4;
                float[] outerPoints = outerPolygon.items;
                // ox1..y2 are the last two corners and x3..oy3 the first two, so the checks cover
                // the corners on both sides of the closing edge.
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
                        ShortArray otherTriangle = triangles.get(i3);
                        // Only unmerged triangles qualify; absorbed ones were cleared to size 0
                        // and are skipped.
                        if (otherTriangle.size == 3) {
                            short o1 = otherTriangle.get(0);
                            short o2 = otherTriangle.get(1);
                            short o3 = otherTriangle.get(2);
                            FloatArray otherPolygon = polygons.get(i3);
                            float ox2 = otherPolygon.get(otherPolygon.size - 2);
                            float oy2 = otherPolygon.get(otherPolygon.size - 1);
                            if (o1 == outer1 && o2 == outerLast) {
                                int o12 = orientation(ox1, oy1, x2, y2, ox2, oy2);
                                int o22 = orientation(ox2, oy2, x3, y3, ox3, oy3);
                                // The other triangle's third corner is added only when both new
                                // turns match the outer winding; the absorbed triangle is emptied
                                // and removed below.
                                if (o12 == orientation && o22 == orientation) {
                                    otherPolygon.clear();
                                    otherTriangle.clear();
                                    outerPolygon.add(ox2);
                                    outerPolygon.add(oy2);
                                    outerTriangle.add(o3);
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

        // Iterates backwards so removeIndex does not shift entries still to be visited.
        for(i = polygons.size - 1; i >= 0; --i) {
            FloatArray outerPolygon = polygons.get(i);
            if (outerPolygon.size == 0) {
                polygons.removeIndex(i);
                polygonPool.free(outerPolygon);
                ShortArray outerTriangle = triangles.removeIndex(i);
                triangleListPool.free(outerTriangle);
            }
        }

        return polygons;
    }

    /**
     * Returns 1 or -1 from the sign of the side-of-line value, with collinear points giving 1; for
     * (0,0),(1,0),(0,1) the value is -1, so the result is -1.
     */
    public static int orientation(float x1, float y1, float x2, float y2, float x3, float y3) {
        float px = x2 - x1;
        float py = y2 - y1;
        return x3 * py - y3 * px + px * y1 - x1 * py >= 0.0F ? 1 : -1;
    }
}
