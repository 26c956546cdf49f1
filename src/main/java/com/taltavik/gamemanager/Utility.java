package com.taltavik.gamemanager;

import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.platform.GameGDX;

import com.badlogic.gdx.Gdx;

/**
 * The game's maths and string helpers. The ones shared with the extension layer live in
 * GameManagerUtility and are reached through this class too. Angles are in degrees; rotations
 * turn clockwise on the y-down screen, as GameManagerUtility.rotateX and rotateY do.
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
        return (float) Math.sqrt(distanceSquared(a, b));
    }

    public static float getDistance(Point a, Point b) {
        return distance(a, b);
    }

    public static float distanceSquared(Point a, Point b) {
        return (b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y);
    }

    /** In [0, 360): -90 gives 270. */
    public static float normalizeAngle(float angle) {
        angle %= 360;
        return angle < 0 ? angle + 360 : angle;
    }

    /** The shortest turn from a to b, in (-180, 180]: 350 to 10 gives 20. */
    public static float angleDifference(float a, float b) {
        float diff = normalizeAngle(b - a);
        return diff > 180 ? diff - 360 : diff;
    }

    /** The direction from (x1, y1) to (x2, y2). */
    public static float angleBetween(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    public static float atan(float value) {
        return (float) Math.toDegrees(Math.atan(value));
    }

    /** Steps from current toward target by at most maxStep, without passing it. */
    public static float moveTowards(float current, float target, float maxStep) {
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
        float dax = a2.x - a1.x, day = a2.y - a1.y, dbx = b2.x - b1.x, dby = b2.y - b1.y;
        float denominator = dax * dby - day * dbx;
        if (denominator == 0) {
            return null;
        }
        float t = ((b1.x - a1.x) * dby - (b1.y - a1.y) * dbx) / denominator;
        float u = ((b1.x - a1.x) * day - (b1.y - a1.y) * dax) / denominator;
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return null;
        }
        return new Point(a1.x + t * dax, a1.y + t * day);
    }
}
