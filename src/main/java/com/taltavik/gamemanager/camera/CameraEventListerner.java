/*
 * Called by CameraController.update() once per step, after clamping and the map view update.
 */
package com.taltavik.gamemanager.camera;

/**
 * An object that keeps its place on screen: CameraController calls it after every camera move.
 */
public interface CameraEventListerner {
    void updateCameraFollow();
}
