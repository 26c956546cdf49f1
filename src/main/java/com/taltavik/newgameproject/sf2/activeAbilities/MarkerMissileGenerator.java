/*
 * A lazily created singleton around a static ObjectPool of marker missiles. release hands a
 * missile back to the pool, and deallocate disposes the pool and sets it to null.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.ObjectPool;

public class MarkerMissileGenerator {

    public static MarkerMissileGenerator instance;
    public static ObjectPool pool;

    public static MarkerMissileGenerator getInstance() {
        if (instance == null) {
            instance = new MarkerMissileGenerator();
        }
        return instance;
    }

    public void release(MarkerMissle markerMissle) {
        pool.returnObject(markerMissle);
    }

    public void deallocate() {
        if (pool != null) {
            // Setting the pool to null after dispose means a second deallocate call skips dispose.
            pool.dispose();
        }
        pool = null;
    }
}
