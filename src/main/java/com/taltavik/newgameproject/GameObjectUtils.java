/*
 * Moves objects by their velocity times animationTime and snaps them onto ground polygons.
 * resolveCollisions already calls updatePosition, so calling both in one step moves the object
 * twice.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionPoly;

/**
 * Falling and landing for objects that have no physics of their own (bombs, power-ups,
 * parachutes). Steps are scaled by the object's animationTime.
 */
public class GameObjectUtils {

    public static void applyGravity(GameObject object) {
        object.applyGravity();
    }

    public static void updatePosition(GameObject object) {
        // A velocity of 4 at animationTime 0.5 moves the object 2 units.
        object.position.x += object.velocity.x * object.animationTime;
        object.position.y += object.velocity.y * object.animationTime;
    }

    /**
     * Moves the object by its velocity; if its position then lies in a map polygon of the given
     * types, it is put on that polygon's top edge, stopped, and marked landed (isDirty).
     */
    public static void resolveCollisions(GameObject object, int typeMask) {
        updatePosition(object);
        CollisionPoly ground = PolygonMap.getInstance().getPolyAtMasked(object.position.x, object.position.y, typeMask);
        if (ground == null) {
            return;
        }
        float[] edges = ground.getYIntersections(object.position.x);
        if (edges != null) {
            // The smallest crossing y is the one chosen: crossings {120, 80} put the object at 80.
            float top = edges[0];
            for (float edge : edges) {
                top = Math.min(top, edge);
            }
            object.position.y = top;
        }
        // This runs even when there are no crossings, so the object stops where it is.
        object.velocity.y = 0;
        object.isDirty = true;
    }
}
