/*
 * Narrows a skeleton's bounding boxes to the single box around all of them, read from the
 * SkeletonBounds AABB, and records the owning game object. Containment, outline and rings all use
 * that rectangle, so the inherited isCollidingWith works on just four edges.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

import com.esotericsoftware.spine.Skeleton;

/**
 * A skeleton's bounding boxes tested as one box: the box around all of them, for objects whose
 * outline changes with the animation but need no polygon-exact test.
 */
public class CollisionSpineAABB extends CollisionSpine {

    public CollisionSpineAABB(Skeleton skeleton, GameObject owner) {
        super(skeleton);
        gameObject = owner;
    }

    @Override
    public boolean isPointInside(float x, float y) {
        return x >= getLeft() && x <= getRight() && y >= getTop() && y <= getBottom();
    }

    @Override
    public Point[] getOutline() {
        // The corners run clockwise from the top-left, with y growing downward.
        return new Point[]{new Point(getLeft(), getTop()), new Point(getRight(), getTop()), new Point(getRight(), getBottom()), new Point(getLeft(), getBottom())};
    }

    @Override
    public Point[][] getRings() {
        return new Point[][]{getOutline()};
    }
}
