package com.taltavik.gamemanager;

import e.b.a.u.j;
import e.b.a.u.s.h;
import e.b.a.y.n0.a_2;
import e.b.a.y.n0.b;

public class Camera2D {
    public float zoom = 1;
    public float cameraX = 0;

    public CamShakeSpine spineShake;

    public j camera, hudCamera;
    public b viewport, hudViewport;
    public CamTranslateShake translateShake;

    public float getZoom() {
        return zoom;
    }

    public Camera2D() {
        camera = new j(GameManager.screenWidth, GameManager.screenHeight);
        camera.f(true);
        camera.i(false);
        camera.h = -1000;
        camera.i_2 = 1000;
        hudCamera = new j(GameManager.screenWidth, GameManager.screenHeight);
        hudCamera.f(true);
        hudCamera.i(false);
        
        viewport = new a_2(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth, GameManager.screenHeight * 1.35f, camera);
        hudViewport = new a_2(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth, GameManager.screenHeight * 1.35f, hudCamera);
        camera.a.r(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0);
        hudCamera.a.r(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0);
        translateShake = new CamTranslateShake();
        spineShake = new CamShakeSpine();
    }


    public void drawShake(h spriteBatch) {
        spineShake.draw(spriteBatch);
    }

    /**
     * Zoom is stored first. During a spine shake only the shake intensity changes, because
     * applyShake reapplies zoom every frame and would overwrite a direct change.
     */
    public void setZoom(float zoom) {
        if (getZoom() == zoom)
            return;
        applyZoom(zoom);
        if (CamShakeSpine.isShaking) spineShake.setIntensity(zoom);
        else applyCameraZoom(zoom);

    }

    public void panTo(float x) {
        // Moves the camera by the change since the last pan, so cameraX stays the absolute pan
        // position, e.g. going from 100 to 160 passes -60.
        float d = cameraX - x;
        cameraX = x;
        camera.e(d);
        camera.i(false);
    }

    public final void applyZoom(float zoom) {
        this.zoom = zoom;
    }

    public void applyCameraZoom(float zoom) {
        // The camera value is the reciprocal: zoom 2 stores 0.5. A zoom of 0 gives infinity.
        camera.m = 1 / zoom;
        camera.i(false);
    }


    public void onAnimationStatus(int index, int code, String mesg) {

    }

    public void onAnimationPlayed(int index, float duration, int loopCount) {

    }


    public void update() {
        camera.i(false);
        translateShake.updateIfActive(this.camera);
        spineShake.applyShake(camera);
    }

    public static void reset() {

    }

}
