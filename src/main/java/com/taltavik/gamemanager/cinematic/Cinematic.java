/*
 * A map entity that drives a group of entities through their timelines. Each added entity holds an
 * EntityTimeLineManager keyed by this cinematic's entity id. activate() and deactivate() start and
 * stop them all, and update() ends the cinematic once every manager reports finished.
 * CinematicManager.current records which one plays.
 */
package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A scripted scene of the level: timelines for some of its entities (see CinematicTimeLine),
 * played together. activate() starts it on each entity, which then follows its timelines instead
 * of its physics; when the longest one ends, or on deactivate(), the entities go back to their own
 * updates. With linkedEntityName set, its actions go to that entity.
 */
public class Cinematic extends Entity {
    public String linkedEntityName;
    public ArrayList<Entity> entities = new ArrayList<>();
    public boolean active;
    public boolean skippable = true;
    public boolean autoStart;

    public Cinematic(String name) {
        this.name = name;
        alwaysUpdate = true;
        // Construction registers the cinematic with CinematicManager, so every instance is in its
        // list.
        CinematicManager.add(this);
    }

    /** Gives entity its timelines in this cinematic. */
    public void addEntity(Entity entity, EntityTimeLineManager manager) {
        entities.add(entity);
        // The manager is stored under this cinematic's entity id, which isFinished() uses to find
        // it again.
        entity.addTimeLine(getEntityId(), manager);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public void activate() {
        active = true;
        CinematicManager.current = this;
        // Iterating over a copied array keeps the loop steady if startCinematic adds or removes
        // entities.
        Object[] snapshot = entities.toArray();
        for (Object entity : snapshot) {
            ((Entity) entity).startCinematic(this);
        }
    }

    public void deactivate() {
        // The guard makes a second deactivate, such as a skip after the natural end, do nothing,
        // so entities are stopped only once.
        if (!active) {
            return;
        }
        active = false;
        // Clears current only when it is this one, so stopping an older cinematic leaves a newer
        // one playing.
        if (CinematicManager.current == this) {
            CinematicManager.current = null;
        }
        Object[] snapshot = entities.toArray();
        for (Object entity : snapshot) {
            ((Entity) entity).stopCinematic(this);
        }
    }

    public void reset() {
        Object[] snapshot = entities.toArray();
        for (Object entity : snapshot) {
            ((Entity) entity).resetCinematic(this);
        }
    }

    public boolean isFinished() {
        // Entities without a manager for this cinematic count as finished; with no entities at
        // all, an active cinematic ends on its next update.
        for (int i = 0; i < entities.size(); i++) {
            EntityTimeLineManager manager = entities.get(i).timeLineManagers.get(getEntityId());
            if (manager != null && !manager.isFinished()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void update() {
        if (active && isFinished()) {
            deactivate();
        }
    }

    @Override
    public void onSceneReady() {
        if (autoStart) {
            activate();
        }
    }

    public static Cinematic find(String name) {
        Entity entity = PolygonMap.entityMap.get(name);
        // Null when the name is unknown or names an entity that is not a cinematic.
        return entity instanceof Cinematic ? (Cinematic) entity : null;
    }

    @Override
    public void handleEvent(int id, float time, String name) {
    }

    @Override
    public void resetSpecific() {
        reset();
    }

    @Override
    public void onEventId(int id) {
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPos) {
    }

    @Override
    public void updatePhysics() {
    }
}
