/*
 * Holds one collision polygon as an origin plus relative points, with cached world bounds and
 * behaviour flags parsed from its map properties. The constructor copies the shape, stores the
 * given bounds as they are and parses the properties. update() must run after the points or origin
 * change, because the bounds feed the early rejects of isPointInside and isCollidingWith. Vertices
 * are always read through getX and getY, which wrap the index so edge loops can read point i + 1
 * without a bounds check. The scan-line queries return crossings in edge order, unsorted, and
 * return null rather than an empty array.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A polygon of the level (ground, walls, hazards) or of a beam: points are relative to origin,
 * left/right/top/bottom are its world bounds. What standing on or touching it does is read from
 * the map properties of the same names (isOneWay, isDeadly, damage ...). polyType is a bit of
 * SOLID, PLATFORM, CEILING or WATER, which the masks of PolygonMap.findPolyOfType test.
 * lastHitX and lastHitY keep the point at which PolygonMap last found it.
 */
public class CollisionPoly extends Collision {
    public static final int SOLID = 1;
    public static final int PLATFORM = 2;
    public static final int CEILING = 4;
    public static final int WATER = 8;
    /**
     * Equals 3, the same bits groundMask starts with.
     */
    public static final int TYPE_GROUND = SOLID | PLATFORM;
    /** What blocks a moving object sideways. */
    public static int collisionMask = SOLID;
    /** What an object can stand on. */
    public static int groundMask = SOLID | PLATFORM;

    public String name;
    public float[] origin;
    public Point[] points;
    public float left;
    public float right;
    public float top;
    public float bottom;
    public DictionaryKeyValue<String, String> properties;
    public int polyType;
    public float damage;
    public boolean isOneWay, isTrigger, isNonBlocking, isDeadly, isDamaging, isFireDamage, isSideDamaging, isCeilingPassable, isSoft, isPassable, isCeiling, isDisabled,
            isBreakable, isDeathZone, isWater, isSpecialDamage, isHazard, isPassThrough, passThrough, isSolid, isSlope, isFlipped;
    public int startIndex;
    public float lastHitX;
    public float lastHitY;
    /** The entities that stood on it this frame; PolygonMap empties the list every frame. */
    public ArrayList<Entity> standingEntities = new ArrayList<>();

    /**
     * position and shape are copied, so changing the caller's arrays later does not move the
     * polygon. left to bottom are stored unchecked; only update() derives them from the points.
     */
    public CollisionPoly(String name, float[] position, float[][] shape, float left, float right, float top, float bottom, DictionaryKeyValue<String, String> properties) {
        // Points the inherited collisionPolygon field at this object itself.
        collisionPolygon = this;
        this.name = name;
        this.origin = new float[]{position[0], position[1]};
        this.points = new Point[shape.length];
        for (int i = 0; i < shape.length; i++) {
            points[i] = new Point(shape[i][0], shape[i][1]);
        }
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        // A null map becomes an empty one, so readProperties finds every key missing and falls
        // back to its defaults: SOLID, damage 0 and all flags false.
        this.properties = properties != null ? properties : new DictionaryKeyValue<>();
        readProperties();
    }

    public void readProperties() {
        // A non-numeric polyType or damage makes parseInt or parseFloat throw, which ends
        // construction.
        polyType = Integer.parseInt(properties.getOrDefault("polyType", "" + SOLID));
        damage = Float.parseFloat(properties.getOrDefault("damage", "0"));
        // The type bits also set flags: polyType "6" (PLATFORM | CEILING) gives isOneWay and
        // isCeiling true and isWater false, even when those keys are absent.
        isOneWay = flag("isOneWay") || (polyType & PLATFORM) != 0;
        isCeiling = flag("isCeiling") || (polyType & CEILING) != 0;
        isWater = flag("isWater") || (polyType & WATER) != 0;
        isSolid = flag("isSolid");
        isTrigger = flag("isTrigger");
        isNonBlocking = flag("isNonBlocking");
        isDeadly = flag("isDeadly");
        isDeathZone = flag("isDeathZone");
        isDamaging = flag("isDamaging");
        isHazard = flag("isHazard");
        isFireDamage = flag("isFireDamage");
        isSpecialDamage = flag("isSpecialDamage");
        isSideDamaging = flag("isSideDamaging");
        isCeilingPassable = flag("isCeilingPassable");
        isSoft = flag("isSoft");
        isPassable = flag("isPassable");
        isPassThrough = flag("isPassThrough");
        passThrough = flag("passThrough");
        isDisabled = flag("isDisabled");
        isBreakable = flag("isBreakable");
        isSlope = flag("isSlope");
        isFlipped = flag("isFlipped");
    }

    public boolean flag(String key) {
        // Boolean.parseBoolean gives true only for "true" in any letter case; "1", "yes" and a
        // missing key all read as false.
        return Boolean.parseBoolean(properties.getOrDefault(key, "false"));
    }

    public float getX(int index) {
        // The modulo makes index points.length name point 0, so with four points getX(4) closes
        // the edge from point 3 back to point 0.
        return origin[0] + points[index % points.length].x;
    }

    public float getY(int index) {
        return origin[1] + points[index % points.length].y;
    }

    /** Recomputes the world bounds from the points; beams call it after moving them. */
    @Override
    public void update() {
        // Starting left and top at the largest float and right and bottom at the most negative
        // lets the first point set all four. With no points the bounds stay inverted, and
        // isPointInside then rejects every point.
        left = top = Float.MAX_VALUE;
        right = bottom = -Float.MAX_VALUE;
        for (int i = 0; i < points.length; i++) {
            left = Math.min(left, getX(i));
            right = Math.max(right, getX(i));
            top = Math.min(top, getY(i));
            bottom = Math.max(bottom, getY(i));
        }
    }

    @Override
    public float getLeft() {
        return left;
    }

    @Override
    public float getRight() {
        return right;
    }

    @Override
    public float getTop() {
        return top;
    }

    @Override
    public float getBottom() {
        return bottom;
    }

    @Override
    public Point[] getOutline() {
        Point[] outline = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            outline[i] = new Point(getX(i), getY(i));
        }
        return outline;
    }

    /** Even-odd test against the edges. */
    @Override
    public boolean isPointInside(float x, float y) {
        // This reject is only as fresh as the last update() or the constructor's values.
        if (x < left || x > right || y < top || y > bottom) {
            return false;
        }
        boolean inside = false;
        // j trails i by one and starts at the last point, so every edge, including the closing
        // one, is tested once.
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            float xi = getX(i), yi = getY(i), xj = getX(j), yj = getY(j);
            // Casts a ray to the right and flips on each edge it crosses; the straddle test skips
            // horizontal edges, so yj - yi is never zero. For a square from 0,0 to 10,10 and the
            // point 5,5, only the right edge at x 10 lies past x, giving one flip: inside.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    public boolean isCollidingWith(Collision other) {
        if (!boundsOverlap(other)) {
            return false;
        }
        Point[] mine = getOutline();
        Point[] theirs = other.getOutline();
        // Tests this outline against every ring of other, so a shape made of several boxes is
        // checked box by box rather than through edges that join its boxes.
        for (Point[] ring : other.getRings()) {
            if (crosses(mine, ring)) {
                return true;
            }
        }
        // When no edges cross, the shapes overlap only if one holds the other whole, so testing
        // one vertex each way suffices.
        return isPointInside(theirs[0].x, theirs[0].y) || other.isPointInside(mine[0].x, mine[0].y);
    }

    /** The x values where the edges cross the line at y, or null if none. */
    @Override
    public float[] getXIntersections(float y) {
        float[] xs = new float[points.length];
        int count = 0;
        for (int i = 0; i < points.length; i++) {
            float x1 = getX(i), y1 = getY(i), x2 = getX(i + 1), y2 = getY(i + 1);
            // The half-open test counts an edge when one end is at or below y and the other is
            // above it. A vertex on the line is therefore counted once, and horizontal edges never
            // divide by zero. A square from 0,0 to 10,10 at y 5 gives {10, 0}, in edge order.
            if ((y1 <= y && y2 > y) || (y1 > y && y2 <= y)) {
                xs[count++] = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
            }
        }
        return count == 0 ? null : java.util.Arrays.copyOf(xs, count);
    }

    /** The y values where the edges cross the line at x, or null if none. */
    @Override
    public float[] getYIntersections(float x) {
        float[] slopePoints = getSlopePointsAt(x);
        if (slopePoints == null) {
            return null;
        }
        // Keeps only the y values at even indices and drops the angles.
        float[] ys = new float[slopePoints.length / 2];
        for (int i = 0; i < ys.length; i++) {
            ys[i] = slopePoints[i * 2];
        }
        return ys;
    }

    public float[] getYsAt(float x) {
        return getYIntersections(x);
    }

    public float[] getXsAt(float y) {
        return getXIntersections(y);
    }

    /**
     * For each edge crossing the line at x: the y of the crossing followed by the edge's angle in
     * degrees (0 for flat ground), so y values sit at even indices.
     */
    public float[] getSlopePointsAt(float x) {
        float[] values = new float[points.length * 2];
        int count = 0;
        for (int i = 0; i < points.length; i++) {
            float x1 = getX(i), y1 = getY(i), x2 = getX(i + 1), y2 = getY(i + 1);
            // Uses the same half-open rule along x, so vertical edges are skipped and never divide
            // by zero.
            if ((x1 <= x && x2 > x) || (x1 > x && x2 <= x)) {
                values[count++] = y1 + (x - x1) * (y2 - y1) / (x2 - x1);
                // atan2 follows the edge as it is wound, so direction matters. Here y grows
                // downward, since top is the smallest y: an edge from 0,0 to 10,10 gives 45, the
                // same edge wound the other way gives -135, and flat ground wound right to left
                // gives 180.
                values[count++] = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
            }
        }
        return count == 0 ? null : java.util.Arrays.copyOf(values, count);
    }

    /** The points where the edges of this polygon cross those of other. */
    public ArrayList<Point> getIntersectionPoints(Collision other) {
        ArrayList<Point> result = new ArrayList<>();
        Point[] theirs = other.getOutline();
        // Walks the other outline's edges with wrap-around, the last point joining the first, and
        // gathers what getIntersections returns for each edge against this polygon.
        for (int j = 0; j < theirs.length; j++) {
            result.addAll(getIntersections(theirs[j], theirs[(j + 1) % theirs.length]));
        }
        return result;
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPos) {
        // Draws the world outline shifted by the negative camera position, using the inherited
        // color scaled to 0..255 with full alpha.
        Bitmap.drawPolygonPoints(g, getOutline(), 2, points.length, (int) (255 * color.r), (int) (255 * color.g), (int) (255 * color.b), 255, -cameraPos.x, -cameraPos.y, true);
    }
}
