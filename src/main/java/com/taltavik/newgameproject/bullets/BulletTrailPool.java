/*
 * Recycles BitmapTrail objects through a static free list that is created on first use. obtain
 * takes the last free trail or makes a new one, and release puts a trail back.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.platform.ArrayList;

/**
 * Trails handed to bullets and taken back when they go. The pool holds at most MAX_TRAILS; when
 * none is free, obtain returns null and the bullet flies without one.
 */
public class BulletTrailPool {
    public static final int MAX_TRAILS = 200;
    public static ArrayList<BitmapTrail> freeTrails;
    /**
     * Trails handed out and not yet released; new trails are made only while this is below
     * MAX_TRAILS.
     */
    public static int trailsInUse;

    public static void createPool() {
        freeTrails = new ArrayList<>();
        trailsInUse = 0;
    }

    public static BitmapTrail obtain(BulletTrailMetaData metaData, Entity owner) {
        if (freeTrails == null)
            createPool();
        BitmapTrail trail;
        if (!freeTrails.isEmpty())
            trail = freeTrails.remove(freeTrails.size() - 1);
        else if (trailsInUse < MAX_TRAILS)
            trail = new BitmapTrail();
        else
            return null;
        trailsInUse++;
        trail.init(metaData, owner);
        return trail;
    }

    public static void release(BitmapTrail trail) {
        // A trail already on the free list is ignored, so releasing it twice neither lists it
        // twice nor lowers trailsInUse twice.
        if (trail == null || freeTrails == null || freeTrails.contains(trail))
            return;
        // Only the owner is cleared. Points and metadata stay until the next obtain calls init.
        trail.owner = null;
        freeTrails.add(trail);
        trailsInUse--;
    }
}
