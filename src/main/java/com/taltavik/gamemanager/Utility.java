/*
 * Gathers thin wrappers over GameManagerUtility and java.lang.Math, along with a few helpers of
 * its own. Many methods are aliases that forward to one implementation, such as rotatePointX,
 * getRotatedPointX and rotateX, so they give identical results. The real work is in the
 * cosine/sine rotation pair, angle normalising and differencing, segment intersection and
 * nearest-value search. A few helpers read shared state: PolygonMap.cameraRect and
 * GameGDX.renderThreadId.
 */
package com.taltavik.gamemanager;

import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.platform.GameGDX;

import com.badlogic.gdx.Gdx;

/**
 * The game's maths and string helpers. The ones shared with the extension layer live in
 * GameManagerUtility and are reached through this class too. Angles are in degrees; rotations
 * turn counter-clockwise as seen on the y-down screen ((1, 0) turned by 90 gives (0, -1)), as
 * GameManagerUtility.rotateX and rotateY do.
 */
public class Utility extends GameManagerUtility {

    public static float cos(float degrees) {
        return cosDeg(degrees);
    }

    public static float sin(float degrees) {
        return sinDeg(degrees);
    }

    /** (x, y) turned by angle about (pivotX, pivotY); the y part comes from rotatePointY. */
    public static float rotatePointX(float pivotX, float pivotY, float x, float y, float angle) {
        // Passing a scale of 1 on both axes turns the inherited rotate-and-scale form into a pure
        // rotation.
        return rotateX(pivotX, pivotY, x, y, angle, 1, 1);
    }

    public static float rotatePointY(float pivotX, float pivotY, float x, float y, float angle) {
        return rotateY(pivotX, pivotY, x, y, angle, 1, 1);
    }

    public static float rotateX(float pivotX, float pivotY, float x, float y, float angle) {
        return rotatePointX(pivotX, pivotY, x, y, angle);
    }

    public static float rotateY(float pivotX, float pivotY, float x, float y, float angle) {
        return rotatePointY(pivotX, pivotY, x, y, angle);
    }

    /** The same turn with its cosine and sine worked out already. */
    public static float rotateX(float pivotX, float pivotY, float x, float y, float cos, float sin) {
        // cos and sin must belong to the same angle. For (1, 0) about (0, 0) at 90 degrees, cos is
        // 0 and sin is 1, giving x 0 and y -1, which matches the turn in the class comment.
        return pivotX + (x - pivotX) * cos + (y - pivotY) * sin;
    }

    public static float rotateY(float pivotX, float pivotY, float x, float y, float cos, float sin) {
        return pivotY - (x - pivotX) * sin + (y - pivotY) * cos;
    }

    public static float getRotatedPointX(float pivotX, float pivotY, float x, float y, float angle) {
        return rotatePointX(pivotX, pivotY, x, y, angle);
    }

    public static float getRotatedPointY(float pivotX, float pivotY, float x, float y, float angle) {
        return rotatePointY(pivotX, pivotY, x, y, angle);
    }

    /** The offset from the pivot scaled, then turned: (0, 0, 10, 0, 0, 2, 2) gives 20. */
    public static float transformPointX(float pivotX, float pivotY, float x, float y, float angle, float scaleX, float scaleY) {
        return rotateX(pivotX, pivotY, x, y, angle, scaleX, scaleY);
    }

    public static float transformPointY(float pivotX, float pivotY, float x, float y, float angle, float scaleX, float scaleY) {
        return rotateY(pivotX, pivotY, x, y, angle, scaleX, scaleY);
    }

    public static float rotatedX(float pivotX, float pivotY, float x, float y, float angle, float scaleX, float scaleY) {
        return rotateX(pivotX, pivotY, x, y, angle, scaleX, scaleY);
    }

    public static float rotatedY(float pivotX, float pivotY, float x, float y, float angle, float scaleX, float scaleY) {
        return rotateY(pivotX, pivotY, x, y, angle, scaleX, scaleY);
    }

    /** Runs at once on the render thread, else posts it there. */
    public static void runOnRenderThread(Runnable runnable) {
        // When the call is posted, the runnable runs later on the render thread, so it has not run
        // yet when this returns.
        if (Thread.currentThread().getId() == GameGDX.renderThreadId)
            runnable.run();
        else
            Gdx.app.postRunnable(runnable);
    }

    public static String[] splitString(String str, String delimiter) {
        return splitByDelimiter(str, delimiter);
    }

    public static boolean contains(String str, String part) {
        return str.contains(part);
    }

    public static float distance(Point a, Point b) {
        // Points (0, 0) and (3, 4) give the square root of 25, which is 5.
        return (float) Math.sqrt(distanceSquared(a, b));
    }

    public static float getDistance(Point a, Point b) {
        return distance(a, b);
    }

    public static float distanceSquared(Point a, Point b) {
        // Comparing these squared values orders distances without taking a square root.
        return (b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y);
    }

    /** In [0, 360): -90 gives 270. */
    public static float normalizeAngle(float angle) {
        // Java's % keeps the sign of the dividend, so -90 % 360 is -90 and the +360 brings it to
        // 270. 725 gives 5.
        angle %= 360;
        return angle < 0 ? angle + 360 : angle;
    }

    /** The shortest turn from a to b, in (-180, 180]: 350 to 10 gives 20. */
    public static float angleDifference(float a, float b) {
        float diff = normalizeAngle(b - a);
        // From 350 to 10, b - a is -340, which normalises to 20 and is kept. From 10 to 350 the
        // difference is 340, which gives -20. A difference of exactly 180 stays 180.
        return diff > 180 ? diff - 360 : diff;
    }

    /** The direction from (x1, y1) to (x2, y2). */
    public static float angleBetween(float x1, float y1, float x2, float y2) {
        // The result is in [-180, 180], and a point below the start, with larger y, gives a
        // positive angle: (0, 0) to (0, 10) gives 90.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    public static float atan(float value) {
        return (float) Math.toDegrees(Math.atan(value));
    }

    /** Steps from current toward target by at most maxStep, without passing it. */
    public static float moveTowards(float current, float target, float maxStep) {
        // With target 10 and maxStep 3, a current of 0 moves to 3, while a current of 9 lands on
        // 10.
        if (Math.abs(target - current) <= maxStep)
            return target;
        return current + Math.signum(target - current) * maxStep;
    }

    /** Goes the fraction of the way from current to target: (0, 10, 0.5) gives 5. */
    public static float approach(float current, float target, float fraction) {
        return lerp(current, target, fraction);
    }

    /** 1234567 gives "1,234,567". */
    public static String formatNumber(int number) {
        // The English locale fixes the comma as the grouping mark whatever the device locale is,
        // and -1234 becomes "-1,234".
        return String.format(java.util.Locale.ENGLISH, "%,d", number);
    }

    /** An asset path with '/' separators. */
    public static String getPath(String path) {
        return path.replace('\\', '/');
    }

    /** True when segment a1-a2 and segment b1-b2 cross or touch. */
    public static boolean linesIntersect(Point a1, Point a2, Point b1, Point b2) {
        return segmentIntersection(a1, a2, b1, b2) != null;
    }

    /** The point where segment a1-a2 crosses segment b1-b2, or null when they don't (parallel ones never do). */
    public static Point segmentIntersection(Point a1, Point a2, Point b1, Point b2) {
        // t is the position along a and u the position along b, each from 0 at the start to 1 at
        // the end. The denominator is the cross product of the two directions and is 0 for
        // parallel or collinear segments, so overlapping collinear segments also give null.
        float dax = a2.x - a1.x, day = a2.y - a1.y, dbx = b2.x - b1.x, dby = b2.y - b1.y;
        float denominator = dax * dby - day * dbx;
        if (denominator == 0) {
            return null;
        }
        float t = ((b1.x - a1.x) * dby - (b1.y - a1.y) * dbx) / denominator;
        float u = ((b1.x - a1.x) * day - (b1.y - a1.y) * dax) / denominator;
        // The ends count as inside. For a from (0, 0) to (10, 0) and b from (5, -5) to (5, 5), t
        // and u are both 0.5, giving the point (5, 0).
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return null;
        }
        return new Point(a1.x + t * dax, a1.y + t * day);
    }

    /** The same turn as rotateX(pivotX, pivotY, x, y, cos, sin). */
    public static float getRotatedX(float pivotX, float pivotY, float x, float y, float cos, float sin) {
        return rotateX(pivotX, pivotY, x, y, cos, sin);
    }

    public static float getRotatedY(float pivotX, float pivotY, float x, float y, float cos, float sin) {
        return rotateY(pivotX, pivotY, x, y, cos, sin);
    }

    public static float rotateXAbout(float pivotX, float pivotY, float x, float y, float cos, float sin) {
        return rotateX(pivotX, pivotY, x, y, cos, sin);
    }

    public static float rotateYAbout(float pivotX, float pivotY, float x, float y, float cos, float sin) {
        return rotateY(pivotX, pivotY, x, y, cos, sin);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    /** The distance between two values on one axis. */
    public static float distance(float a, float b) {
        return Math.abs(b - a);
    }

    /** The direction from a to b in degrees. */
    public static float angleBetween(Point a, Point b) {
        return angleBetween(a.x, a.y, b.x, b.y);
    }

    public static float angle(Point a, Point b) {
        return angleBetween(a, b);
    }

    /** The angle of a slope dy over dx, in degrees. */
    public static float angleFromDeltas(float dx, float dy) {
        // The arguments come as dx, dy but go to atan2 as dy, dx: (1, 1) gives 45.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    public static float atanDegrees(float value) {
        return atan(value);
    }

    public static float angleDiff(float a, float b) {
        return angleDifference(a, b);
    }

    /** angle turned by step, in [0, 360). */
    public static float addAngle(float angle, float step) {
        return normalizeAngle(angle + step);
    }

    public static float rotateTowards(float angle, float step) {
        return addAngle(angle, step);
    }

    /** From a toward b by the fraction t, the short way round: (350, 10, 0.5) gives 360. */
    public static float lerpAngle(float a, float b, float t) {
        // The result is not brought back into [0, 360]: from 10 toward 340 with t 1, the
        // difference is -30, which gives -20.
        return a + angleDifference(a, b) * t;
    }

    /** The fraction t of the way from value to 0. */
    public static float lerpToZero(float value, float t) {
        return lerp(value, 0, t);
    }

    public static float approach(float value, float t) {
        return lerpToZero(value, t);
    }

    public static float increment(float value, float step) {
        return value + step;
    }

    public static float signum(float value) {
        return Math.signum(value);
    }

    /** value, but no greater than limit. */
    public static float clamp(float limit, float value) {
        // Only an upper bound applies: clamp(5, 8) gives 5 and clamp(5, -3) gives -3.
        return Math.min(limit, value);
    }

    public static float max(float a, float b, float c, float d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }

    public static float min(float a, float b, float c, float d) {
        return Math.min(Math.min(a, b), Math.min(c, d));
    }

    public static float maxOf(float a, float b, float c, float d) {
        return max(a, b, c, d);
    }

    public static float minOf(float a, float b, float c, float d) {
        return min(a, b, c, d);
    }

    /** The value nearest to target; target itself when values is null or empty. */
    public static float closestValue(float[] values, float target) {
        if (values == null || values.length == 0) {
            return target;
        }
        float best = values[0];
        for (float value : values) {
            // The strict < keeps the earlier value on a tie: values {4, 6} with target 5 give 4.
            if (Math.abs(value - target) < Math.abs(best - target)) {
                best = value;
            }
        }
        return best;
    }

    public static float getClosest(float[] values, float target) {
        return closestValue(values, target);
    }

    /**
     * This clamp snaps target to the nearest listed value instead of bounding it.
     */
    public static float clamp(float[] values, float target) {
        return closestValue(values, target);
    }

    public static float findNearest(float[] values, float target) {
        return closestValue(values, target);
    }

    /** In pairs (value, extra): the even index whose value is nearest to target. */
    public static int closestPointIndex(float[] pairs, float target) {
        // An empty array gives 0, and a tie keeps the earlier pair. For {0, a, 10, b, 4, c} with
        // target 5, the result is index 4.
        int best = 0;
        for (int i = 0; i < pairs.length; i += 2) {
            if (Math.abs(pairs[i] - target) < Math.abs(pairs[best] - target)) {
                best = i;
            }
        }
        return best;
    }

    /** The unit vector from a toward b (zero when they meet). */
    public static Point getDirection(Point from, Point to) {
        float length = distance(from, to);
        if (length == 0) {
            return new Point();
        }
        // From (0, 0) to (3, 4) the length is 5, which gives (0.6, 0.8).
        return new Point((to.x - from.x) / length, (to.y - from.y) / length);
    }

    public static Point lineIntersection(Point a1, Point a2, Point b1, Point b2) {
        return segmentIntersection(a1, a2, b1, b2);
    }

    /** A random point of the camera's view. */
    public static Point getRandomPoint() {
        // The rectangle is read at call time. Math.random is below 1, so the right and bottom
        // edges themselves are never returned.
        Rect view = PolygonMap.cameraRect;
        return new Point(view.left + (float) Math.random() * (view.right - view.left), view.top + (float) Math.random() * (view.bottom - view.top));
    }

    /** True when the entity's position lies in rect. */
    public static boolean isEntityInRect(Entity entity, Rect rect) {
        // entity.position must not be null here.
        return rect.contains(entity.position.x, entity.position.y);
    }

    /** Touches reach the views in game coordinates already (GameGDX); this only makes them floats. */
    public static float screenToGameX(int x) {
        return x;
    }

    public static float screenToGameY(int y) {
        return y;
    }

    /** A frame folder as SpriteVFX.loadFrames takes it, ending with '/'. */
    public static String loadFrameArray(String folder) {
        String path = getPath(folder);
        // "fx\\boom" becomes "fx/boom/", and a path that already ends with '/' is left as it is.
        return path.endsWith("/") ? path : path + "/";
    }

    public static int hash(int a, int b) {
        // (1, 2) gives 33. Int arithmetic wraps on overflow, and different pairs can share a
        // value: (0, 31) and (1, 0) both give 31.
        return 31 * a + b;
    }

    /** True for a price or count that can be shown: 0 or more. */
    public static boolean validateNumber(int value) {
        return value >= 0;
    }
}
