/*
 * Spawns an invisible hit box that lives only briefly. spawn places it, sizes a CollisionAABB,
 * adds it to the PolygonMap and starts its visual effect. onCollision then deals damage once per
 * object, and update removes the box on its second call.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A blast that lasts one frame: a box of collision type collisionType around a position, carrying
 * damage to whatever it touches in that frame, and the blast's effect.
 */
public class ExplosionFrame extends GameObject {
    public boolean exploded;
    public ArrayList<GameObject> hit = new ArrayList<>();

    public ExplosionFrame() {
        super(359);
    }

    public ExplosionFrame spawn(Point center, float width, float height, String collisionType, float damage, VFXData vfx, float scale) {
        position.x = center.x;
        position.y = center.y;
        this.damage = damage;
        // The box is centred on the point: centre (100, 50) with width 40 and height 20 gives left
        // 80, right 120, top 40 and bottom 60. The collider size is cast to int, so a width of
        // 40.9 becomes 40.
        boundLeft = center.x - width / 2;
        boundRight = center.x + width / 2;
        boundTop = center.y - height / 2;
        boundBottom = center.y + height / 2;
        collision = new CollisionAABB(this, (int) width, (int) height);
        collision.setCollisionType(collisionType);
        // Clearing these lets a used instance be spawned again with a fresh hit list.
        exploded = false;
        hit.clear();
        PolygonMap.getInstance().addEntity(this);
        VFXData.createVFX(vfx, center, false, 1, 0, scale, false, this, false, null);
        return this;
    }

    /**
     * Each object it touches takes its damage once.
     */
    @Override
    public boolean onCollision(GameObject other) {
        if (hit.contains(other)) {
            // Returning false for a repeat contact means only the first touch of each object
            // counts.
            return false;
        }
        hit.add(other);
        other.takeDamage(this, damage);
        return true;
    }

    @Override
    public void updatePhysics() {
        collision.update();
    }

    /**
     * Removed after its one frame.
     */
    @Override
    public void update() {
        if (exploded) {
            // The first call only sets exploded, so the box stays in the map for one full update
            // before it is removed.
            setRemoved(true);
        }
        exploded = true;
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPos) {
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
