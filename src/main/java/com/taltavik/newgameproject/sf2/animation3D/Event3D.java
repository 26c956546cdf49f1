package com.taltavik.newgameproject.sf2.animation3D;

import e.c.a.g;

public class Event3D extends g {

    protected Event3D() {
        super(0f, null);
    }

    /**
     * Cleared by Model3DSkeleton.clearEvents whenever a new animation starts.
     */
    public boolean triggered;
}
