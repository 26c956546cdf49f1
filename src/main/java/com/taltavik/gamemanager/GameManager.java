/*
 * Holds game-wide state in statics and forwards every frame, key, touch and lifecycle event to
 * currentView; while no view is set they are dropped, not queued. The constructor sets the
 * singleton and makes the camera before loading the game, so code run by loadGame can already
 * reach both. reset restores the state number, the level-change flag and the flags array, and
 * leaves the view, camera and uuid as they are.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.UUID;

/**
 * The game's state for every part to read: the game's size (1280 by 720, whatever the window) and
 * the screen's safe-area offsets, the current view, the camera and the flags. GameGDX makes one and
 * hands it every frame, touch and mapped key; it passes them to the current view.
 */
public class GameManager {
    public static GameManager instance;
    public static int screenWidth = 1280;
    public static int screenHeight = 720;
    /** Left and top safe-area insets in game pixels, 0 without a notch. */
    public static float screenOffsetX;
    public static float screenOffsetY;
    public static GameView currentView;
    public static int currentViewId = -1;
    public static Camera2D camera;
    /** Flag 16 makes a failing view change log instead of throw. */
    public static boolean[] flags = new boolean[32];
    public static String uuid;
    public static boolean levelChanged;
    public static int state;
    public int value;
    public ArrayList<Object> popups = new ArrayList<>();

    /** Makes the camera for the game's size and starts the game. */
    public GameManager() {
        // Set before loadGame, so code it runs can already reach the manager through instance.
        instance = this;
        camera = new Camera2D();
        Game.loadGame();
    }

    public static void setState(int newState) {
        state = newState;
    }

    /** Back to the state of a new game: no level change pending, state 0, flags cleared. */
    public static void reset() {
        state = 0;
        levelChanged = false;
        // A new array rather than clearing the old one, so code still holding the old array keeps
        // its values.
        flags = new boolean[32];
    }

    /** The height left for a view between the top and bottom insets. */
    public static float getViewHeight() {
        // The top inset is taken off at both ends, e.g. a 40-pixel inset gives 720 − 80 = 640.
        return screenHeight - 2 * screenOffsetY;
    }

    /** A new player id, kept in Storage under "UUID" for the next runs. */
    public static String generateUUID() {
        // Each call makes and saves a new random id, replacing any earlier one kept in Storage.
        uuid = UUID.randomUUID().toString();
        Storage.save("UUID", uuid);
        return uuid;
    }

    public ArrayList<Object> getPopups() {
        return popups;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void update() {
        // Each forwarder checks currentView, so nothing reaches a view between one view and the
        // next.
        if (currentView != null) currentView.update();
    }

    public void paint(PolygonSpriteBatch batch) {
        if (currentView != null) currentView.paint(batch);
    }

    /** A mapped key went down (codes from InputToGameMapper); ID is the player's device. */
    public void keyPressed(int key, int ID) {
        if (currentView != null) currentView.onKeyDown(key, ID);
    }

    public void keyReleased(int key, int ID) {
        if (currentView != null) currentView.onKeyUp(key, ID);
    }

    public void onBackPressed() {
        if (currentView != null) currentView.onBackPressed();
    }

    public void pointerPressed(int pointer, int x, int y) {
        if (currentView != null) currentView.onPointerDown(pointer, x, y);
    }

    public void pointerDragged(int pointer, int x, int y) {
        if (currentView != null) currentView.onPointerDragged(pointer, x, y);
    }

    public void pointerReleased(int pointer, int x, int y) {
        if (currentView != null) currentView.onPointerUp(pointer, x, y);
    }

    public void pause() {
        if (currentView != null) currentView.onAppPause();
    }

    public void resume() {
        if (currentView != null) currentView.resume();
    }
}
