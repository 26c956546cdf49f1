/*
 * A do-nothing parent entity, made once on first request and then shared, whose update, draw,
 * event, reset and release hooks all do nothing, so calls made on a parentless entity's parent
 * have no effect.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The parent of every entity that has none (typeId -1), so parent never has to be checked for
 * null. One instance is shared; it is its own parent and is never released.
 */
public class InvalidEntity extends Entity {
    public static InvalidEntity instance;

    public InvalidEntity() {
        typeId = -1;
        name = "InvalidEntity";
    }

    public static InvalidEntity getInstance() {
        // Made on the first call; every later call returns that same object.
        if (instance == null) {
            instance = new InvalidEntity();
        }
        return instance;
    }

    /** Called from Entity's constructor, before the shared instance exists. */
    @Override
    public void clearParent() {
        // Pointing parent at itself needs no shared instance, so this works even while instance is
        // still null.
        parent = this;
    }

    @Override
    public void release() {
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
    public void drawEntity(PolygonSpriteBatch g, Point cameraPos) {
    }

    @Override
    public void updatePhysics() {
    }
}
