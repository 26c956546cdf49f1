/*
 * Adds collision, gravity and damage handling on top of Entity. takeDamage checks isImmune and
 * canTakeDamage before handing over to onHit, which subclasses override to react. applyGravity
 * steps velocity by animationTime. setActive fires onActivate only on a change from off to on.
 * updateBounds copies the collision box into Entity's bounds, and release frees the collision
 * before Entity's own release.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.newgameproject.EntityMapInfo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * An entity that takes part in collisions. PolygonMap keeps it in gameObjects and in its grid,
 * and CollisionManager hands it each object its collision shape touches through
 * onCollision(GameObject). Its gameObject field points at itself; an effect that must stay out
 * of collisions sets that field to null.
 * Subclasses override Entity's hooks under Entity's names (drawEntity, handleEvent, onEventId,
 * postUpdate, onReset, onDestroyed, onDisabled, isVisibleIn, isRenderable, moveWithParent,
 * refreshChildren, detachChildren); here each does nothing until overridden.
 */
public abstract class GameObject extends Entity {
    public Collision collision;
    /** Added to velocity.y every frame by applyGravity; the fall speed stops at maxDownwardVelocity. */
    public float gravity;
    public float maxDownwardVelocity;
    public boolean isImmune;
    /** Sizes the square box of the bullets this object fires (side factor × 35 + 65). */
    public float bulletSizeFactor;
    public boolean canTakeDamage = true;
    /** Set by a booster that has hit this object, so one booster hits it only once. */
    public boolean hitByBooster;
    /** Set once PolygonMap has queued the object's deferred draw (see PolygonMap.paintLater). */
    public boolean paintDeferred;
    /** The object's speed along its path or heading (steps are velocity times width). */
    public float width;
    /** A launched object's jump: its height and its sideways speed. */
    public float jumpHeight;
    public float jumpSpeed;
    /** Set while the object stands on ground (see CollisionPoly), cleared when it leaves it. */
    public boolean isDirty;
    /** What kind of object of its class this is (a file id, a bullet or ride kind). */
    public int entityKind;
    /** Solid objects block others that touch them. */
    public boolean isSolid;
    /** Beams and bullets pass through an object with collisionDisabled. */
    public boolean collisionDisabled;

    /**
     * Entity's constructor runs first, so typeId and gameObject are still unset while it runs.
     */
    public GameObject(int typeId) {
        super();
        this.typeId = typeId;
        gameObject = this;
    }

    public GameObject(int typeId, EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        this.typeId = typeId;
        gameObject = this;
    }

    /**
     * Called by CollisionManager for each object whose collision touches this one's, in both
     * directions. The return value tells whether the contact was handled.
     */
    public boolean onCollision(GameObject other) {
        // The default handles nothing, so a contact is ignored unless a subclass overrides this.
        return false;
    }

    /** Takes damage from source unless the object is immune or can't take damage. */
    public void takeDamage(Entity source, float damage) {
        // Either flag blocks all damage, so onHit is not reached at all.
        if (isImmune || !canTakeDamage) {
            return;
        }
        onHit(source, damage);
    }

    /** Lowers health by damage; subclasses react to hits here. */
    public void onHit(Entity source, float damage) {
        // No floor is applied, e.g. 10 health hit for 25 becomes −15.
        health -= damage;
    }

    /** Pulls the object down by gravity, its fall speed capped at maxDownwardVelocity. */
    public void applyGravity() {
        // E.g. gravity 0.5 and animationTime 2 add 1 per call. With maxDownwardVelocity 8, a speed
        // of 7.6 becomes 8.6 and is cut to 8.
        velocity.y += gravity * animationTime;
        // A cap of 0 or below disables the limit; a positive y is the falling direction here.
        if (maxDownwardVelocity > 0 && velocity.y > maxDownwardVelocity) {
            velocity.y = maxDownwardVelocity;
        }
    }

    public void setRemove(boolean removed) {
        setRemoved(removed);
    }

    public void resetVelocity() {
        velocity.set(0, 0);
    }

    /** The bounds from the collision's box; PolygonMap calls it every frame before culling. */
    public void updateBounds() {
        // Without a collision the previous bounds stay as they were.
        if (collision != null) {
            boundLeft = collision.getLeft();
            boundRight = collision.getRight();
            boundTop = collision.getTop();
            boundBottom = collision.getBottom();
        }
    }

    /** The collision's outline, in debug mode. */
    public void drawDebugBox(PolygonSpriteBatch g, Point cameraPos) {
        // Drawn only in debug mode and only when there is a collision, relative to the camera
        // position.
        if (Debug.debugMode && collision != null) {
            collision.paint(g, cameraPos);
        }
    }

    /** Turns the object on (onActivate runs) or off. */
    public void setActive(boolean active) {
        boolean wasActive = isActive;
        isActive = active;
        // onActivate runs only on a change from off to on, not when the object is set active
        // twice.
        if (active && !wasActive) {
            onActivate();
        }
    }

    public void onActivate() {
    }

    /** Shows what the object puts on the HUD while it is in use. */
    public void showHud() {
    }

    @Override
    public void handleEvent(int id, float time, String name) {
    }

    @Override
    public void resetSpecific() {
        // Resetting through Entity lands in onReset, the hook subclasses override.
        onReset();
    }

    @Override
    public void onEventId(int id) {
    }

    @Override
    public void update() {
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPos) {
    }

    @Override
    public void updatePhysics() {
    }

    @Override
    public void release() {
        // Freed before Entity's release and then nulled, so a second release skips it.
        if (collision != null) {
            collision.deallocate();
        }
        collision = null;
        super.release();
    }
}
