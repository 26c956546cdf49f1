/*
 * Per-entity clock for one cinematic. start() zeroes the time and rewinds every timeline, and
 * update() adds each frame's delta while running. isFinished() compares the time with the latest
 * key of its timelines, which are indexed by property.
 */
package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

import com.badlogic.gdx.Gdx;

/**
 * One entity's part in a cinematic: its timelines by property and the time since start, which
 * update() advances while it runs. The entity applies the timelines (Entity.updateTimeLineEvents).
 */
public class EntityTimeLineManager {
    public Cinematic cinematic;
    public Entity entity;
    public DictionaryKeyValue<String, CinematicTimeLine> timeLines = new DictionaryKeyValue<>();
    public float time;
    public boolean running;

    public EntityTimeLineManager(Cinematic cinematic) {
        this.cinematic = cinematic;
    }

    public void addTimeLine(CinematicTimeLine timeLine) {
        timeLine.manager = this;
        // A second timeline for the same property replaces the first.
        timeLines.put(timeLine.property, timeLine);
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public void start() {
        reset();
        running = true;
    }

    public void update() {
        if (running) {
            // Frame time is capped at 0.1 s, so a 0.5 s hitch moves the clock only 0.1 s; without
            // a graphics context a fixed 1/60 s is used.
            time += Gdx.graphics != null ? Math.min(Gdx.graphics.getDeltaTime(), 0.1f) : 1 / 60f;
        }
    }

    public boolean isFinished() {
        // Not tied to running: a manager with no timelines has duration 0 and is finished from the
        // start.
        return time >= getDuration();
    }

    public float getDuration() {
        float duration = 0;
        Iterator<CinematicTimeLine> it = timeLines.elements();
        while (it.moveNext()) {
            duration = Math.max(duration, it.current().getDuration());
        }
        return duration;
    }

    public void reset() {
        time = 0;
        Iterator<CinematicTimeLine> it = timeLines.elements();
        while (it.moveNext()) {
            it.current().reset();
        }
    }

    public void deallocate() {
        // Time and timelines are kept.
        running = false;
        entity = null;
    }
}
