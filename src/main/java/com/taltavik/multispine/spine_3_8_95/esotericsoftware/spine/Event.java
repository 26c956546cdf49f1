/*
 * Holds an event's time and data, both set at construction, and rejects null data. The int, float
 * and string fields can change afterwards. The getter b() returns field c, and c() returns field
 * b.
 */
package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine;

public class Event {
    public final float e;
    public final EventData a;

    public int b;
    public float c;
    public String d;

    public Event (float time, EventData data) {
        if (data == null) throw new IllegalArgumentException("data cannot be null.");
        this.e = time;
        this.a = data;
    }

    public EventData a () {
        return a;
    }

    public float b () {
        return c;
    }

    public int c () {
        return b;
    }

    public String d () {
        return d;
    }

    public void e (float floatValue) {
        this.c = floatValue;
    }

    @Override
    public String toString () {
        return a.a;
    }
}
