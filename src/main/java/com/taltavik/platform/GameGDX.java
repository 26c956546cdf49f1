/*
 * Runs the game inside libGDX. create wires, in order, the batch, the extension layer with a
 * GameClient, the platform services, the GameManager and the input mapper. Each render clears the
 * screen, advances input timers and the extension layer, updates the game unless a loading thread
 * runs, then draws the view and the overlays in one batch. Touches are first converted to game
 * coordinates in toGame and offered to the extension layer, and the game gets whatever the layer
 * does not consume. Key and pad events are routed through inputMapper.
 */
package com.taltavik.platform;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.platform.inputmapping.UserToInputMapper;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector3;

/**
 * The libGDX application: makes the batch, the GameManager (which starts the game) and the input
 * routing, then every frame updates and draws the current view with the extension layer's
 * overlays on top. Touches are turned into game coordinates (1280 by 720) before they go on; keys
 * and pad input go through UserToInputMapper.
 */
public class GameGDX extends ApplicationAdapter implements InputProcessor, ControllerListener {
    /**
     * Set in the constructor and again in create; the text-input callback reaches the game through
     * it.
     */
    public static GameGDX instance;
    /**
     * Both ids are taken in create; render refreshes renderThreadId each frame.
     */
    public static long renderThreadId;
    public static long mainThreadId;
    /** Pixels drawn and bitmap pixels used this frame, while DebugScreenDisplay tracks them. */
    public static double drawnArea;
    public static double bitmapArea;
    public static int initializedCount;
    public static boolean controllerSupported = true;
    public static boolean controllerConnected;
    /** The bottom safe-area inset in game pixels. */
    public static float bottomInset;

    /** The device's services, from the launcher. */
    public PlatformUtilities application;
    public GameManager gameManager;
    public UserToInputMapper inputMapper;
    public PolygonSpriteBatch polygonBatch;
    public PolygonRenderer polygonRenderer;
    public Thread loadingThread;
    public boolean blockViewChange;
    public boolean isPaused;
    public int pointerX;
    public int pointerY;
    public long startTime;
    public Vector3 touchPoint = new Vector3();

    public GameGDX(PlatformUtilities application) {
        this.application = application;
        instance = this;
    }

    @Override
    public void create() {
        instance = this;
        renderThreadId = mainThreadId = Thread.currentThread().getId();
        startTime = System.currentTimeMillis();
        polygonBatch = new PolygonSpriteBatch();
        polygonRenderer = new PolygonRenderer();
        // The client is installed before ExtensionGDX.initialize so the layer can call back into
        // the game while it initializes.
        ExtensionGDX.clientInterface = new GameClient(this);
        ExtensionGDX.initialize();
        PlatformService.initServices();
        application.initialize();
        // Runs before GameManager is built, since views create Bitmaps in their constructors (as
        // ViewSplash does).
        Bitmap.staticInit();
        gameManager = new GameManager();
        inputMapper = new UserToInputMapper(gameManager);
        inputMapper.loadKeyboardMappings();
        Gdx.input.setInputProcessor(this);
        // Catches libGDX key code 4 (Android BACK) so it arrives in keyDown instead of leaving the
        // app.
        Gdx.input.setCatchKey(4, true);
        Controllers.addListener(this);
        // Picks up pads already plugged in at start; later changes come through connected and
        // disconnected.
        controllerConnected = Controllers.getControllers().size > 0;
    }

    @Override
    public void resize(int width, int height) {
        GameManager.camera.viewport.update(width, height);
        GameManager.camera.hudViewport.update(width, height);
        // Safe-area insets arrive in screen pixels and are scaled to game pixels; for example a
        // 90-pixel left inset on a 2400-wide screen with a 1280-wide game gives 48.
        GameManager.screenOffsetX = Gdx.graphics.getSafeInsetLeft() * GameManager.screenWidth / (float) width;
        GameManager.screenOffsetY = Gdx.graphics.getSafeInsetTop() * GameManager.screenHeight / (float) height;
        bottomInset = Gdx.graphics.getSafeInsetBottom() * GameManager.screenHeight / (float) height;
    }

    @Override
    public void render() {
        renderThreadId = Thread.currentThread().getId();
        // The debug area counters start from zero every frame.
        drawnArea = 0;
        bitmapArea = 0;
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Input repeat timers and the extension layer advance before the game updates; the
        // extension layer gets the milliseconds since create.
        inputMapper.updateRepeatTimers();
        ExtensionGDX.onUpdate(System.currentTimeMillis() - startTime);
        // While the loading thread runs the view's updates, the render thread only draws.
        if (loadingThread == null) gameManager.update();
        GameManager.camera.hudCamera.update();
        polygonBatch.setProjectionMatrix(GameManager.camera.hudCamera.combined);
        polygonBatch.begin();
        // The view is drawn first and the extension overlays after it, so the overlays sit on top,
        // all inside one batch.
        gameManager.paint(polygonBatch);
        ExtensionGDX.drawWithBlend(polygonBatch);
        polygonBatch.end();
    }

    @Override
    public void pause() {
        isPaused = true;
        gameManager.pause();
    }

    @Override
    public void resume() {
        isPaused = false;
        gameManager.resume();
    }

    @Override
    public void dispose() {
        // Only the batch is released here.
        polygonBatch.dispose();
    }

    /** The player's answer to PlatformUtilities.showTextInputDialog, null when cancelled. */
    public void onTextInput(int requestId, String text) {
        if (GameManager.currentView != null) GameManager.currentView.onTextInput(requestId, text);
    }

    public int getPointerX() {
        return pointerX;
    }

    public int getPointerY() {
        return pointerY;
    }

    /**
     * Back to play input for a new view or level: no menu's UI mode (only A and BACK reaching the
     * game), and no block a screen left behind (the save-me offer blocks it until a revive).
     */
    public void resetInput() {
        InputToGameMapper.setRemapping(false);
        InputToGameMapper.setEnabled(true);
    }

    /** Screen pixels to game coordinates. */
    public final void toGame(int screenX, int screenY) {
        // unproject applies the HUD viewport's scaling and letterbox offset, so the stored pointer
        // position is in game units whatever the window size.
        touchPoint.set(screenX, screenY, 0);
        GameManager.camera.hudViewport.unproject(touchPoint);
        pointerX = (int) touchPoint.x;
        pointerY = (int) touchPoint.y;
    }

    @Override
    public boolean keyDown(int keycode) {
        // The extension layer may consume a key; key releases are never offered to it and always
        // reach the mapper.
        if (ExtensionGDX.onKeyDown(keycode)) return true;
        inputMapper.onKeyDown(keycode);
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        inputMapper.onKeyUp(keycode);
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        // Typed characters are not used; only key codes are.
        return false;
    }

    /** The extension layer's panels get a touch first; the game gets what they leave. */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        toGame(screenX, screenY);
        if (ExtensionGDX.onTouchDown(pointer, pointerX, pointerY)) return true;
        gameManager.pointerPressed(pointer, pointerX, pointerY);
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        toGame(screenX, screenY);
        if (ExtensionGDX.onTouchUp(pointer, pointerX, pointerY)) return true;
        gameManager.pointerReleased(pointer, pointerX, pointerY);
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        toGame(screenX, screenY);
        // Drags go straight to the game without being offered to the extension layer.
        gameManager.pointerDragged(pointer, pointerX, pointerY);
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        toGame(screenX, screenY);
        // A mouse move only updates the pointer position read through getPointerX and getPointerY.
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void connected(Controller controller) {
        controllerConnected = true;
    }

    @Override
    public void disconnected(Controller controller) {
        // Recounted rather than cleared, since another pad may still be connected.
        controllerConnected = Controllers.getControllers().size > 0;
        if (GameManager.currentView != null) GameManager.currentView.onControllerDisconnected();
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        inputMapper.onButtonPressed(controller, buttonCode);
        return true;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        inputMapper.onButtonReleased(controller, buttonCode);
        return true;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        inputMapper.onAxisMoved(controller, axisCode, value);
        return true;
    }
}
