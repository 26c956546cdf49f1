/*
 * Copies a skeleton's current pose into a still entity that stays in the level. spawn checks that
 * there is a skeleton and a map, builds the copy, sets it half a zOrder step below its owner and
 * adds it to the map. The constructor hides every slot but the named one, but only when the name
 * matches a slot. After that only drawEntity does work: the update, physics and event hooks are
 * empty, so the pose never changes.
 */
package com.taltavik.gamemanager.permanence;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;

/**
 * What a spine "permanence" event (key 26) leaves behind: the attachment of the slot the event
 * names, frozen in its pose of that moment and kept in the level (wreckage, craters) just behind
 * the entity that fired it. A name that is no slot keeps the whole pose.
 */
public class SpinePermanenceParticle extends Entity {
    public Skeleton frozen;

    public SpinePermanenceParticle(Skeleton pose, String slotName) {
        // Working on a copy leaves the owner's skeleton free to keep animating while this pose
        // stays still.
        frozen = new Skeleton(pose);
        Slot kept = frozen.findSlot(slotName);
        // With no matching slot, findSlot returns null and every attachment stays, so the whole
        // pose is kept.
        if (kept != null) {
            for (Slot slot : frozen.getSlots()) {
                if (slot != kept) {
                    slot.setAttachment(null);
                }
            }
        }
        // World transforms are computed once here; no later call updates them, so drawing reuses
        // this result.
        frozen.updateWorldTransform();
        name = "permanence." + entityId;
        position = new Point(pose.getX(), pose.getY());
    }

    public static SpinePermanenceParticle spawn(Entity owner, SpineSkeleton skeleton, String eventName) {
        // With no skeleton or no current map there is nothing to copy or nowhere to put it, so
        // callers must accept a null result.
        if (skeleton == null || PolygonMap.getInstance() == null) {
            return null;
        }
        SpinePermanenceParticle particle = new SpinePermanenceParticle(skeleton.skeleton, eventName);
        // For example, an owner at zOrder 10 puts the remnant at 9.5, between the owner and an
        // entity at 9.
        particle.zOrder = owner.zOrder - 0.5f;
        PolygonMap.getInstance().addEntity(particle);
        return particle;
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPos) {
        SpineSkeleton.drawAt(g, frozen, cameraPos);
    }

    @Override
    public void handleEvent(int id, float time, String name) {
    }

    @Override
    public void resetSpecific() {
    }

    @Override
    public void onEventId(int id) {
    }

    @Override
    public void update() {
    }

    @Override
    public void updatePhysics() {
    }
}
