/*
 * Moves an entity along a polyline held as a flat coordinate array. changePath looks the points up
 * in the current PolygonMap and gives the entity a new PathWay. Then, each frame, getNextVelocity
 * steers toward targetIndex and calls advance once that point is reached. advance moves
 * targetIndex by direction and, at an end, wraps, turns back or sets finished according to the
 * path type; changeDirection and restart change that walk state.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * An entity's walk along one of the level's paths (PolygonMap.paths: world points x0, y0, x1,
 * y1 ...). getNextVelocity gives the unit direction to the next point and moves on once that
 * point is within one step. Path types as Entity.pathType: 0 loop, 1 ping-pong, 2 once.
 */
public class PathWay {
    public String name;
    public float[] points;
    public int targetIndex;
    public int direction = 1;
    public boolean finished;

    public PathWay(String name, float[] points, int startIndex) {
        this.name = name;
        this.points = points;
        // Clamps to a valid point: with 3 points, 5 becomes 2 and -1 becomes 0.
        this.targetIndex = Math.max(0, Math.min(startIndex, points.length / 2 - 1));
    }

    /**
     * Gives entity the path named pathName, starting at point startIndex (-1: the point nearest
     * to the entity). An unknown name leaves the entity's path as it was.
     */
    public static void changePath(Entity entity, String pathName, int startIndex) {
        PolygonMap map = PolygonMap.getInstance();
        float[] points = map != null ? map.paths.get(pathName) : null;
        // Fewer than two numbers make no point at all, so such a path counts as not found.
        if (points == null || points.length < 2) {
            Debug.logLevel("Path not found: " + pathName, (short) 2);
            return;
        }
        if (startIndex < 0) {
            startIndex = nearestIndex(points, entity.position.x, entity.position.y);
        }
        if (entity.path != null) {
            // The old path's points are dropped before it is replaced; the array itself stays in
            // map.paths.
            entity.path.deallocate();
        }
        entity.path = new PathWay(pathName, points, startIndex);
        entity.onPathCreated(entity.path);
    }

    public static int nearestIndex(float[] points, float x, float y) {
        int best = 0;
        float bestDistance = Float.MAX_VALUE;
        // Compares squared distances and keeps the first point on a tie; for [0,0, 10,0] and an
        // entity at (7,0) it gives 1.
        for (int i = 0; i + 1 < points.length; i += 2) {
            float distance = (points[i] - x) * (points[i] - x) + (points[i + 1] - y) * (points[i + 1] - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i / 2;
            }
        }
        return best;
    }

    public int getPointCount() {
        return points.length / 2;
    }

    /**
     * The unit direction from position to the current target point, zero once a "once" path has
     * ended. When the target is no further than speed, the next point becomes the target.
     */
    public Point getNextVelocity(Point position, Point velocity, float speed, int pathType) {
        // Writes into velocity when one is given, so the caller's point is overwritten and
        // returned.
        Point result = velocity != null ? velocity : new Point();
        if (finished || getPointCount() < 2) {
            result.set(0, 0);
            return result;
        }
        float dx = points[targetIndex * 2] - position.x;
        float dy = points[targetIndex * 2 + 1] - position.y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // The small floor lets a zero speed still pass a point it stands exactly on. Example: at
        // (0,0) with target (3,4) the distance is 5, so a speed of 6 moves the target on and the
        // direction is worked out toward the new target.
        if (distance <= Math.max(speed, 0.0001f)) {
            advance(pathType);
            if (finished) {
                result.set(0, 0);
                return result;
            }
            dx = points[targetIndex * 2] - position.x;
            dy = points[targetIndex * 2 + 1] - position.y;
            distance = (float) Math.sqrt(dx * dx + dy * dy);
        }
        if (distance == 0) {
            result.set(0, 0);
        } else {
            result.set(dx / distance, dy / distance);
        }
        return result;
    }

    public void advance(int pathType) {
        // At the ends of the path, with 4 points and direction 1, target 3 goes to 0 on a loop,
        // goes to 2 on ping-pong with direction now -1, and finishes on any other type.
        int next = targetIndex + direction;
        if (next >= 0 && next < getPointCount()) {
            targetIndex = next;
        } else if (pathType == 0) {
            targetIndex = direction > 0 ? 0 : getPointCount() - 1;
        } else if (pathType == 1) {
            direction = -direction;
            targetIndex += direction;
        } else {
            finished = true;
        }
    }

    /** "forward", "backward" or "reverse" (turn about). */
    public void changeDirection(String value) {
        if (value.equalsIgnoreCase("forward")) {
            direction = 1;
        } else if (value.equalsIgnoreCase("backward")) {
            direction = -1;
        } else {
            direction = -direction;
        }
    }

    public void restart() {
        targetIndex = 0;
        direction = 1;
        finished = false;
    }

    public void paint(PolygonSpriteBatch g, Point cameraPos) {
        Bitmap.drawPolyline(g, points, 2, getPointCount(), 0, 200, 255, 255, -cameraPos.x, -cameraPos.y);
    }

    public void deallocate() {
        points = null;
    }
}
