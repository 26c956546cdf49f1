/*
 * One animated property. Numeric keys are sampled by linear interpolation at the owning manager's
 * time; when events is set, text keys fire in order as the time passes them. times must ascend and
 * match values or events in length.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;

/**
 * The keys of one property of an entity over a cinematic's time: "x", "y", "rotation", "scale"
 * (values between keys are interpolated linearly) or "event" (each key's text, "action,part,...",
 * goes to the entity's onCinematicEvent once its time is reached).
 */
public class CinematicTimeLine {
    public String property;
    public float[] times;
    public float[] values;
    public String[] events;
    public EntityTimeLineManager manager;
    /** The index of the next event key to fire. */
    public int nextEvent;

    public CinematicTimeLine(String property, float[] times, float[] values, String[] events) {
        this.property = property;
        this.times = times;
        this.values = values;
        this.events = events;
    }

    /** Sets the entity's property to its value at the manager's time, or fires the events passed. */
    public void apply(Entity entity) {
        float time = manager.time;
        if (events != null) {
            // Every key passed since the last apply fires in this call, in order, so a long frame
            // can fire several; passed keys do not fire again until reset().
            while (nextEvent < times.length && times[nextEvent] <= time) {
                String[] separated = events[nextEvent].split(",");
                // onTimeLineKey is told before the entity handles the action.
                entity.onTimeLineKey(this, times[nextEvent], manager.cinematic);
                entity.onCinematicEvent(separated[0], separated);
                nextEvent++;
            }
            // Event timelines change no property.
            return;
        }
        float value = valueAt(time);
        switch (property) {
            case "x":
                entity.position.x = value;
                break;
            case "y":
                entity.position.y = value;
                break;
            case "rotation":
                entity.rotation = value;
                break;
            case "scale":
                entity.setScale(value, value);
                break;
            // Other property names are ignored.
            default:
                break;
        }
    }

    public float valueAt(float time) {
        if (time <= times[0]) {
            return values[0];
        }
        for (int i = 1; i < times.length; i++) {
            if (time <= times[i]) {
                // Reaching index i means time > times[i-1], so ascending times give a positive
                // divisor; times {0, 2} with values {10, 30} at time 0.5 give alpha 0.25 and 15.
                float alpha = (time - times[i - 1]) / (times[i] - times[i - 1]);
                return values[i - 1] + (values[i] - values[i - 1]) * alpha;
            }
        }
        // Past the last key the last value holds.
        return values[values.length - 1];
    }

    public float getDuration() {
        return times.length == 0 ? 0 : times[times.length - 1];
    }

    public void reset() {
        // Only the event index needs rewinding; values are recomputed from the time.
        nextEvent = 0;
    }
}
