/*
 * Holds the world and HUD orthographic cameras with their extend viewports, plus both shake
 * effects. update refreshes the world camera, then applies the translate shake and the spine shake
 * in that order. Zoom is stored as a factor and set on the camera as its reciprocal. While a spine
 * shake runs, setZoom passes the factor to the shake so the bone scale multiplies it.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class Camera2D {
    public float zoom = 1;
    public float cameraX = 0;

    public CamShakeSpine spineShake;

    public OrthographicCamera camera, hudCamera;
    public Viewport viewport, hudViewport;
    public CamTranslateShake translateShake;

    public float getZoom() {
        return zoom;
    }

    public Camera2D() {
        camera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        // setToOrtho(true) makes y point down for both cameras.
        camera.setToOrtho(true);
        camera.update(false);
        camera.near = -1000;
        camera.far = 1000;
        hudCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        hudCamera.setToOrtho(true);
        hudCamera.update(false);
        
        // Both viewports keep at least the screen size and may show up to 1.35 times its height,
        // so taller displays see more world vertically instead of stretching.
        viewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth, GameManager.screenHeight * 1.35f, camera);
        hudViewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth, GameManager.screenHeight * 1.35f, hudCamera);
        camera.position.set(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0);
        hudCamera.position.set(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0);
        translateShake = new CamTranslateShake();
        spineShake = new CamShakeSpine();
    }


    public void drawShake(PolygonSpriteBatch spriteBatch) {
        spineShake.draw(spriteBatch);
    }

    public void setZoom(float zoom) {
        // An exact match skips the update, so repeated calls with the same value do nothing.
        if (getZoom() == zoom)
            return;
        applyZoom(zoom);
        if (CamShakeSpine.isShaking) spineShake.setIntensity(zoom);
        else applyCameraZoom(zoom);

    }

    public void panTo(float x) {
        // Translates by the old x minus the new one, so panTo(100) from 0 moves the camera by
        // -100.
        float d = cameraX - x;
        cameraX = x;
        camera.translate(d, 0);
        camera.update(false);
    }

    public final void applyZoom(float zoom) {
        this.zoom = zoom;
    }

    public void applyCameraZoom(float zoom) {
        // A factor of 2 sets camera.zoom to 0.5, which shows half the area.
        camera.zoom = 1 / zoom;
        camera.update(false);
    }


    public void onAnimationStatus(int index, int code, String mesg) {

    }

    public void onAnimationPlayed(int index, float duration, int loopCount) {

    }


    public void update() {
        camera.update(false);
        translateShake.updateIfActive(this.camera);
        spineShake.applyShake(camera);
    }

    public static void reset() {

    }

}
