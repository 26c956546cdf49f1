/*
 * Adds a triggered flag to a Spine event, which Model3DSkeleton.clearEvents resets.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.esotericsoftware.spine.Event;

public class Event3D extends Event {

    protected Event3D() {
        super(0f, null);
    }

    public boolean triggered;
}
