/*
 * Counts the live members of a map-defined group and ends the group when that count reaches zero.
 * onSceneReady runs once the level's objects exist: it looks each member name up in the map's
 * entity table, points the found member's wave at this object and counts it, then gives the HUD a
 * fresh wave banner. After that, members report only through onChildAdded. Message 606 adds one to
 * the count and 607 takes one away. The 607 that brings the count to zero or below removes the
 * wave and plays the banner's end animation.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDWaveInfo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A group of map entities (the attribute "members", names separated by commas). Each member's
 * wave is set to it once the level's objects exist; a member tells it with message 606 that it
 * joined and 607 that it is done (Entity.notifyWave, when it leaves the level). The HUD's wave
 * banner shows it while it lasts; when the last member is done the wave is removed and the banner
 * plays its end.
 */
public class Wave extends Entity {
    /**
     * The number of members not yet done: those found by name in onSceneReady, plus one for each
     * 606.
     */
    public int activeMembers;

    public Wave(EntityMapInfo info) {
        super(info);
    }

    @Override
    public void onSceneReady() {
        // Names are trimmed, so spaces after the commas are allowed, and a name the map does not
        // know is skipped and not counted.
        for (String name : mapInfo.attributes.getOrDefault("members", "").split(",")) {
            Entity member = PolygonMap.entityMap.get(name.trim());
            if (member != null) {
                member.wave = this;
                activeMembers++;
            }
        }
        // Each wave that becomes ready replaces the HUD's banner object, so the banner belongs to
        // the most recent one.
        HUDManager.waveInfo = new HUDWaveInfo();
        // the wave's time, which the banner reads when the wave is cleared: a wave has no limit
        HUDManager.waveInfo.waveTimer = new Timer(0);
        HUDManager.waveInfo.nextWave();
    }

    @Override
    public void onChildAdded(int message, Entity sender) {
        if (message == 606) {
            activeMembers++;
        } else if (message == 607 && --activeMembers <= 0) {
            setRemoved(true);
            HUDManager.waveInfo.waveSkeleton.setAnimation(Constants.HUD_WAVE_COUNT.endIn, 1);
        }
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
