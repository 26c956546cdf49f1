/*
 * Draws two opaque black bars of barHeight across the full screen width, one starting at y 0 and
 * one ending at the screen height.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A camera shot that takes the screen from the HUD while ViewGameplay.cameraTarget holds it: it
 * draws black bars of barHeight over the top and the bottom of the screen.
 */
public class CameraObject {
    public float barHeight;

    public CameraObject(float barHeight) {
        this.barHeight = barHeight;
    }

    public void paintOverlay(PolygonSpriteBatch g) {
        Bitmap.fillRect(g, 0, 0, GameManager.screenWidth, barHeight, 0, 0, 0, 255);
        // For a screen 720 high and bars of 80, the second bar starts at 640.
        Bitmap.fillRect(g, 0, GameManager.screenHeight - barHeight, GameManager.screenWidth, barHeight, 0, 0, 0, 255);
    }
}
