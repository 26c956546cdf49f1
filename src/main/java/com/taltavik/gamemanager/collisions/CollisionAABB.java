/*
 * Box shape whose edges update() recomputes from the owner's position, offset and absolute scale;
 * width and height are stored at scale 1. The owner-only constructor measures them once, in the
 * owner's pose at that moment. A box built from four coordinates has no owner and never moves.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.GameObject;

import com.esotericsoftware.spine.SkeletonBounds;

/**
 * An axis-aligned box centred on its owner's position (plus offsetX, offsetY), scaled with it.
 * Its size is given, or else taken from the owner's skeleton bounding boxes, or else from the
 * owner's bounds. minDepth and maxDepth give the depth range the box covers.
 */
public class CollisionAABB extends Collision {
    public float left;
    public float right;
    public float top;
    public float bottom;
    public float width;
    public float height;
    public float offsetX;
    public float offsetY;
    public int minDepth;
    public int maxDepth;

    public CollisionAABB(GameObject owner) {
        collisionAABB = this;
        gameObject = owner;
        // Measuring comes first so update() has a size to place.
        measureOwner();
        update();
    }

    public CollisionAABB(GameObject owner, int width, int height) {
        collisionAABB = this;
        gameObject = owner;
        // Offsets stay 0, so the box is centred on the owner.
        this.width = width;
        this.height = height;
        update();
    }

    /** A box at fixed world coordinates, with no owner. */
    public CollisionAABB(float left, float top, float right, float bottom) {
        collisionAABB = this;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.width = right - left;
        this.height = bottom - top;
    }

    /**
     * Size and offset from the owner's skeleton bounding boxes in its current pose; an owner
     * without them gives its bounds.
     */
    public void measureOwner() {
        GameObject owner = gameObject;
        if (owner.animation != null && owner.animation.spineSkeleton != null) {
            SkeletonBounds bounds = new SkeletonBounds();
            // The skeleton is moved to the owner and posed so the bounding boxes are read where
            // the owner stands.
            owner.animation.spineSkeleton.skeleton.setPosition(owner.position.x, owner.position.y);
            owner.animation.spineSkeleton.skeleton.updateWorldTransform();
            // true asks SkeletonBounds to also compute the combined min and max used below.
            bounds.update(owner.animation.spineSkeleton.skeleton, true);
            if (bounds.getPolygons().size > 0) {
                // Dividing by the scale stores the unscaled size that update() multiplies back:
                // bounds 60 wide at scaleX -2 store 30, and update() gives 30 times 2, which is 60
                // again. A zero scale is read as 1 to avoid dividing by zero.
                width = bounds.getWidth() / Math.abs(owner.getScaleX() == 0 ? 1 : owner.getScaleX());
                height = bounds.getHeight() / Math.abs(owner.getScaleY() == 0 ? 1 : owner.getScaleY());
                offsetX = (bounds.getMinX() + bounds.getMaxX()) / 2 - owner.position.x;
                offsetY = (bounds.getMinY() + bounds.getMaxY()) / 2 - owner.position.y;
                return;
            }
        }
        // Fallback: absolute bound differences, so reversed bounds still give a positive size;
        // offsets are left as they were.
        width = Math.abs(owner.boundRight - owner.boundLeft);
        height = Math.abs(owner.boundBottom - owner.boundTop);
    }

    @Override
    public void update() {
        // Without an owner the edges keep their last values.
        if (gameObject == null || gameObject.position == null) {
            return;
        }
        // Width 40, scaleX -1.5, position x 100 and offsetX 10 give halfWidth 30, left 80 and
        // right 140.
        float halfWidth = width * Math.abs(gameObject.getScaleX()) / 2;
        float halfHeight = height * Math.abs(gameObject.getScaleY()) / 2;
        float x = gameObject.position.x + offsetX;
        float y = gameObject.position.y + offsetY;
        left = x - halfWidth;
        right = x + halfWidth;
        top = y - halfHeight;
        bottom = y + halfHeight;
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
    public boolean isPointInside(float x, float y) {
        // Points on the edges count as inside.
        return x >= left && x <= right && y >= top && y <= bottom;
    }
}
