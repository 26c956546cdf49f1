package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Base for all boosters. Every hook is a no-op and collidesWith returns false, so subclasses
 * override only what they use. Boosters.activateCurrent calls activate.
 */
public class BoosterParent extends GameObject{
    public BoosterParent(int type, EntityMapInfo mapInfo) {
        super(type, mapInfo);
    }

    public void activate(){}

    @Override
    public void drawEntity(PolygonSpriteBatch gl, Point cameraPoint) {

    }

    @Override
    public void update() {

    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void handleEvent(int ID, float value, String str) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onEventId(int animID) {

    }

    @Override
    public void onDestroy() {

    }
}
