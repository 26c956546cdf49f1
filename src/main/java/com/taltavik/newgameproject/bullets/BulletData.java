/*
 * Holds every parameter a shot is spawned with, as public fields whose defaults cover an unset
 * shot: unit scale, speed 10, one point of health and lifeTime -1. copy makes a shallow clone.
 * Numbers and flags are independent in the copy, while arrays, lists, bones and VFX data stay
 * shared with the original. set fills the ten most common fields in one call and leaves the others
 * as the previous shot left them.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.ArrayList;

import com.esotericsoftware.spine.Bone;

/**
 * Everything a bullet is spawned with. The shooter keeps one instance and fills it again before
 * every shot; a bullet copies what it needs in Bullet.configureFromData, and a ride's shot flies
 * with a copy (a custom bullet reads its data while it flies).
 */
public class BulletData implements Cloneable {
    public GameObject owner;
    public float startX, startY;
    public float dirX, dirY;
    public float scaleX = 1, scaleY = 1;
    public float rotation;
    public float speed = 10;
    public float damage;
    public float initialDamage;
    public float health = 1;
    public float playerHealth = 1;
    public float drawOrder;
    public float lifeTime = -1;
    public boolean isCritical;
    public boolean playerOwned;
    public boolean isHoming;
    public boolean isSpinning;
    public boolean isReflected;
    public boolean applyGravity;
    public boolean killOnPlayerCollision;
    public boolean useAlternateSkeleton;
    public boolean flipsWithDirection;
    public boolean followParentRotation;
    // 0 keeps the bullet's own setting, 1 makes it destroyable, anything else not.
    public int destroyableMode;
    public int animationId;
    public int variant, subtype;
    public String bulletType;
    public Bone parentBone;
    public float offsetX, offsetY, rotationOffset;
    public float targetX, targetY;
    public float homingStrength;
    public float preHomingSpeed;
    public float homingStartTime;
    public float wanderInterval;
    public float chasingTimer;
    public VFXData impactVFX, muzzleVFX;
    public ArrayList<Integer> impactSoundIds;
    public int[] impactCamShakeAnims;
    public Bone[] trailBones;
    public String trailBitmap;
    public int trailLength;
    public int trailOffset;

    public BulletData copy() {
        try {
            // Object.clone copies the fields one level deep. The exception cannot occur because
            // the class implements Cloneable, so it is only rethrown unchecked.
            return (BulletData) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The player rides fill a shot in one call: start, direction, scale, angle, damage, whether it
     * is critical and the draw order.
     */
    public void set(float x, float y, float dirX, float dirY, float scaleX, float scaleY, float rotation, float damage, boolean isCritical, float drawOrder) {
        startX = x;
        startY = y;
        this.dirX = dirX;
        this.dirY = dirY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.damage = damage;
        this.isCritical = isCritical;
        this.drawOrder = drawOrder;
    }
}
