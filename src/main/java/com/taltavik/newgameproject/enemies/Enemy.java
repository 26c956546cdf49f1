/*
 * Common base for enemies, built on GameObject. The target fields are filled once loadTutEntities
 * runs and stay null before that, and updatePhysics hands every frame to updateBehaviour.
 * tintColor is the state that hit handling and drawing share: hit handling sets it, and
 * updateIndicator copies it onto the skeleton. Subclasses change behaviour by overriding the empty
 * hooks and updateDeath.
 */
package com.taltavik.newgameproject.enemies;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.views.ViewGameplay;

import com.badlogic.gdx.graphics.Color;

/**
 * Base of the map's enemies. Damage goes takeDamage -> onHit, which lowers the health, flashes
 * the tint (onHitBy), calls onHurt and, when the health runs out, counts the kill and calls
 * updateDeath once. The per-frame behaviour is updateBehaviour.
 */
public abstract class Enemy extends GameObject {

    /** The flash colour of a hit; the player rides blink between it and white. */
    public static final Color hurtTint = new Color(Color.FOREST);

    public boolean isBoss, isMiniBoss;
    public boolean isOnGround, showWarningLine, isSolidBody;
    /** Aimed bones follow aimTarget while set, else they turn to aimAngle. */
    public boolean trackTarget = true;
    public Entity targetEntity, aimTarget;
    /**
     * Starts white, which leaves the skeleton's colours unchanged.
     */
    public Color tintColor = new Color(1, 1, 1, 1);
    public Timer fadeOutTimer = new Timer(0.1f);
    public Timer fadeInTimer = new Timer(0.1f);

    public Enemy(int typeId, EntityMapInfo entityMapInfo) {
        super(typeId, entityMapInfo);
        enemy = this;
    }

    /** The player is the target once the map's entities exist. */
    @Override
    public void loadTutEntities() {
        super.loadTutEntities();
        // Both targets start as the same player entity; aimTarget can later be moved on its own.
        targetEntity = aimTarget = ViewGameplay.playerQuery.getPlayer();
    }

    /** In view while its hull (its position when it has none) meets the rect. */
    @Override
    public boolean isVisibleIn(Rect rect) {
        if (collision == null)
            return Utility.isEntityInRect(this, rect);
        // Overlap test of two rects with y growing downward: a hull from x 90 to 110 meets a rect
        // from 100 to 500, since 110 >= 100 and 90 <= 500.
        return collision.getRight() >= rect.getLeft() && collision.getLeft() <= rect.getRight()
                && collision.getBottom() >= rect.getTop() && collision.getTop() <= rect.getBottom();
    }

    @Override
    public void updatePhysics() {
        updateBehaviour();
    }

    /** The table's fall: gravity and the fall speed cap. */
    public void applyAttributes(ConfigrationAttributes config) {
        gravity = config.gravity;
        maxDownwardVelocity = config.maxDownwardVelocity;
    }

    public void updateBehaviour() {
    }

    public void updateTargetBones() {
    }

    public void applyDamage(Entity attacker, float damage) {
        takeDamage(attacker, damage);
    }

    /**
     * A dead enemy takes no more hits. The attacker hears of a counted hit through
     * onChildAdded(11, this), as the player rides tell theirs.
     */
    @Override
    public void onHit(Entity attacker, float damage) {
        // This early return also makes the kill block below run only once: after the clamp to 0,
        // every later hit stops here.
        if (health <= 0)
            return;
        super.onHit(attacker, damage);
        onHitBy(attacker);
        onHurt(attacker);
        if (attacker != null)
            attacker.onChildAdded(11, this);
        if (health <= 0) {
            // For example, health 5 and damage 8 leave -3, which becomes 0 before the score and
            // the death.
            health = 0;
            ScoreManager.instance.addScore(typeId, this);
            updateDeath();
        }
    }

    /** The hit flash: the tint turns to hurtTint until fadeOutTimer runs out (see updateBlend). */
    public void onHitBy(Entity attacker) {
        tintColor.set(hurtTint);
        fadeOutTimer.start();
    }

    public void onHurt(Entity attacker) {
    }

    public void updateDeath() {
        setRemoved(true);
    }

    public void updateBlend() {
        updateIndicator();
    }

    /** Shows the tint on the skeleton. */
    public void updateIndicator() {
        if (animation != null && animation.spineSkeleton != null)
            animation.spineSkeleton.skeleton.getColor().set(tintColor);
    }

    public void shake(Entity attacker) {
        shakeStrong(attacker, 4);
    }

    /** Knocks the enemy strength units away from the attacker along x. */
    public void shakeStrong(Entity attacker, int strength) {
        if (attacker != null && attacker.position != null)
            position.x += strength * (position.x < attacker.position.x ? -1 : 1);
    }

    /** Moves along path at the speed held in width, as a spawner does. */
    public void followPath() {
        // For example, velocity (1, 0), width 120 and animationTime 0.5 move the enemy 60 along x.
        velocity = path.getNextVelocity(position, velocity, width, pathType);
        position.x += velocity.x * width * animationTime;
        position.y += velocity.y * width * animationTime;
    }

    public void applyPowerUp() {
        spawnPowerUp();
    }
}
