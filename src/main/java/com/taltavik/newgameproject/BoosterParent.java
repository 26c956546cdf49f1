package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.player.Player;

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

    /** Whether this booster's time still runs; boosters without one answer false. */
    public boolean isRunning() {
        return false;
    }

    /** Another booster of this one's kind on the player whose time still runs, or null. */
    public final BoosterParent otherRunning(Player player) {
        for (BoosterParent booster : player.boosters) {
            if (booster != this && booster.getClass() == getClass() && booster.isRunning()) {
                return booster;
            }
        }
        return null;
    }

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
