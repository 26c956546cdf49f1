package com.taltavik.gamemanager;

import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;

/**
 * Drops what the engine keeps in statics for the level that ended (its named entities, spawners,
 * cinematics and camera followers), so none of it outlives the level.
 */
public class DeallocateStatic {

    public static void deallocateAll() {
        if (PolygonMap.getInstance() != null) PolygonMap.getInstance().deallocate();
        PolygonMap.entityMap.clear();
        PolygonMap.bulletSpawnerMap.clear();
        CinematicManager.deallocate();
        CameraController.listeners.clear();
        ChildParentManager.deallocate();
    }
}
