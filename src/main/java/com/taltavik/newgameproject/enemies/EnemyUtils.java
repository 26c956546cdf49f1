/*
 * Finds enemies and aims at them, for the enemies and their spawners. The angle helpers all go
 * through angleToTarget. The search helpers all filter PolygonMap's game objects through
 * enemiesInRange and then pick the nearest, a random one or the healthiest.
 */
package com.taltavik.newgameproject.enemies;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Bone;

/**
 * Aiming and drawing shared by the enemies and their spawners. Angles are in degrees, counted
 * anticlockwise on screen (y grows downward), so a direction is (cos a, -sin a).
 */
public class EnemyUtils {

    public static float angleToTarget(float x, float y, Entity target) {
        // With no target the angle is 0, which points along +x.
        if (target == null)
            return 0;
        // The y difference is reversed because y grows downward: from (0, 0) to a target at (10,
        // -10) gives atan2(10, 10), which is 45 degrees, up and to the right.
        return MathUtils.atan2(y - target.position.y, target.position.x - x) * MathUtils.radiansToDegrees;
    }

    public static float getAngleToTarget(Entity from, Entity target) {
        // from must not be null; only the target is checked.
        return angleToTarget(from.position.x, from.position.y, target);
    }

    /** From the bone's world position, in the same sense as -bone.getWorldRotationX(). */
    public static float getAngleFromBone(Entity target, Bone bone) {
        return angleToTarget(bone.getWorldX(), bone.getWorldY(), target);
    }

    /** The enemy's skeleton, in its tint, and its hull in debug mode. */
    public static void paintEnemy(Enemy enemy, PolygonSpriteBatch batch, Point cameraPoint) {
        // Copies the tint onto the skeleton first so this frame's paint shows it; unlike
        // updateIndicator, this method needs animation and its skeleton to exist.
        enemy.updateIndicator();
        SpineSkeleton.paint(batch, enemy.animation.spineSkeleton.skeleton, cameraPoint);
        if (Debug.debugMode && enemy.collision != null)
            enemy.collision.paint(batch, cameraPoint);
    }

    /** The living enemies of the map within radius of the point. */
    public static ArrayList<Enemy> enemiesInRange(Point from, float radius) {
        ArrayList<Enemy> found = new ArrayList<>();
        ArrayList<GameObject> objects = PolygonMap.getInstance().getGameObjects();
        for (int i = 0; i < objects.size(); i++) {
            GameObject object = objects.get(i);
            // Compares squared distances to skip a square root: radius 50 admits enemies at a
            // squared distance of up to 2500, the boundary included.
            if (object instanceof Enemy && object.health > 0 && !object.isRemoved() && Utility.distanceSquared(from, object.position) <= radius * radius)
                found.add((Enemy) object);
        }
        return found;
    }

    /** The nearest enemy in range, or one of them at random; null when there is none. */
    public static Enemy findEnemy(Point from, float radius, boolean random) {
        ArrayList<Enemy> enemies = enemiesInRange(from, radius);
        if (enemies.isEmpty())
            return null;
        if (random)
            return enemies.get(PlatformService.randomInt(enemies.size()));
        Enemy nearest = enemies.get(0);
        for (int i = 1; i < enemies.size(); i++) {
            // Strict less-than keeps the earlier enemy in the map's order when two are tied.
            if (Utility.distanceSquared(from, enemies.get(i).position) < Utility.distanceSquared(from, nearest.position))
                nearest = enemies.get(i);
        }
        return nearest;
    }

    public static Enemy findStrongestEnemy(Point from, float radius) {
        Enemy strongest = null;
        ArrayList<Enemy> enemies = enemiesInRange(from, radius);
        for (int i = 0; i < enemies.size(); i++) {
            // A tie goes to the first enemy found; with no enemy in range the result stays null.
            if (strongest == null || enemies.get(i).health > strongest.health)
                strongest = enemies.get(i);
        }
        return strongest;
    }
}
