/*
 * Holds a static instance and its movement for the step. Both accessors return that same field, so
 * callers must handle null.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Point;

/**
 * The object that carries the world along while it moves (its movement this step). While one is
 * active, effects and pickups are shifted against that movement; nothing in the levels makes one
 * now, so getInstance gives null.
 */
public class SimpleObject {
    public static SimpleObject instance;
    /**
     * Allocated with the object, so movement is never null on an existing instance.
     */
    public Point movement = new Point();

    public static SimpleObject getInstance() {
        return instance;
    }

    public static SimpleObject getActiveInstance() {
        return getInstance();
    }
}
