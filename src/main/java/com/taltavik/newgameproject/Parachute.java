/*
 * A map entity that drifts down. updatePhysics applies the parachute's low gravity, resolves
 * collisions against solid and platform polygons, then moves and advances its skeleton to the
 * resulting position. update checks each frame whether the child named by activeWithChild is still
 * attached and not removed, and removes the parachute otherwise. The skeleton resources are static
 * and shared by every parachute, and the first animation in them loops.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The parachute an entity comes down on (Entity.spawnParachute): it falls slowly by its
 * "gravity" and "maxDownwardVelocity" until it lands on the ground, carries its child with it,
 * and is removed once the entity named by "activeWithChild" is no longer its child.
 */
public class Parachute extends GameObject {
    public static SkeletonResources parachuteResources;
    public String childName;

    public Parachute(EntityMapInfo info) {
        super(351, info);
        // The resources field is static, so every parachute shares the same skeleton data.
        parachuteResources = BitmapCacher.loadSkeleton(parachuteResources, "Images/GameObjects/parachute");
        gravity = Float.parseFloat(info.attributes.getOrDefault("gravity", "0.05"));
        maxDownwardVelocity = Float.parseFloat(info.attributes.getOrDefault("maxDownwardVelocity", "2"));
        // Without activeWithChild, childName is null. equals(null) is then false for every child,
        // so the parachute removes itself at its first update.
        childName = info.attributes.get("activeWithChild");
        SkeletonAnimation skeletonAnimation = new SkeletonAnimation(this, parachuteResources);
        animation = skeletonAnimation;
        // The first animation listed in the skeleton data is looked up by name and played looped
        // (true).
        skeletonAnimation.setAnimation(PlatformService.getId(parachuteResources.skeletonData.getAnimations().get(0).getName()), true, -1);
    }

    public final boolean hasChild() {
        if (children == null) {
            return false;
        }
        for (int i = 0; i < children.size(); i++) {
            Entity child = children.get(i);
            // Unnamed children are skipped, and a child with the matching name counts only while
            // it is not removed.
            if (child.name != null && child.name.equals(childName) && !child.isRemoved()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updatePhysics() {
        // Gravity goes before collision resolution so the fall is clamped at the ground. The
        // skeleton is placed after both, so it draws at this step's final position.
        GameObjectUtils.applyGravity(this);
        GameObjectUtils.resolveCollisions(this, CollisionPoly.SOLID | CollisionPoly.PLATFORM);
        animation.spineSkeleton.setPosition(position.x, position.y);
        animation.update();
    }

    @Override
    public void update() {
        if (!hasChild()) {
            setRemoved(true);
        }
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPos) {
        SpineSkeleton.drawAt(g, animation.spineSkeleton.skeleton, cameraPos);
    }

    @Override
    public void handleEvent(int eventId, float time, String eventName) {
    }

    @Override
    public void onEventId(int eventId) {
    }

    @Override
    public void resetSpecific() {
    }
}
