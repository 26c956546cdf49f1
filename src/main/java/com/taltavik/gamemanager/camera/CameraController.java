/*
 * Static camera state, driven once per frame by update(). Position eases toward the focus entity
 * and is clamped so the view stays inside PolygonMap's limits. The map is then given the resulting
 * left, top, right and bottom, and every listener is called. init() must run before update() does
 * anything; setTarget and its aliases only change the target and flag a transition. Edges come
 * from position and the zoomed screen size, with y growing downward, so top is smaller than
 * bottom.
 */
package com.taltavik.gamemanager.camera;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Camera2D;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The gameplay camera: position is the centre of the view in world coordinates, which follows the
 * focus object by followSpeed of the distance each frame and stays inside the map's limits. The
 * view is the game's size times the camera's zoom. After each move it tells its listeners and
 * hands PolygonMap the view (cameraPosition and its rects).
 */
public class CameraController {
    public static Camera2D camera;
    public static PolygonMap polygonMap;
    public static Entity focusObject;
    public static Point position = new Point();
    /**
     * Fraction of the remaining distance covered per update: at 0.1 a gap of 100 becomes 90 after
     * one frame and about 35 after ten, so the camera eases in and never lands exactly.
     */
    public static float followSpeed = 0.1f;
    public static boolean enabled = true;
    public static boolean frozen;
    public static boolean paused;
    public static boolean initialized;
    /** Set while the camera travels to a new focus object, cleared once it arrives. */
    public static boolean transitioning;
    public static ArrayList<CameraEventListerner> listeners = new ArrayList<>();

    /** Starts following the focus object from where it is; fromCheckpoint only logs. */
    public static void init(boolean fromCheckpoint) {
        camera = GameManager.camera;
        polygonMap = PolygonMap.getInstance();
        // Without a focus entity the camera keeps its previous position, which deallocate() does
        // not reset.
        if (focusObject != null && focusObject.position != null) {
            position.set(focusObject.position.x, focusObject.position.y);
        }
        transitioning = false;
        initialized = true;
        // Clamping comes before updateMapView so the map is handed an in-bounds view.
        clampToMap();
        Debug.log("Camera initialized" + (fromCheckpoint ? " at checkpoint" : ""));
        updateMapView();
    }

    public static void setTarget(Entity entity) {
        // A transition starts only after init() and only for a different entity, so setting the
        // same focus again, or setting one before init, leaves transitioning false.
        if (entity != focusObject && initialized) {
            transitioning = true;
        }
        focusObject = entity;
    }

    public static void setFocusObject(Entity entity) {
        setTarget(entity);
    }

    public static void setFocus(Entity entity) {
        setTarget(entity);
    }

    public static void follow(Entity entity) {
        setTarget(entity);
    }

    /** The focus object, or the invalid entity when there is none. */
    public static Entity getFocusObject() {
        return focusObject != null ? focusObject : InvalidEntity.getInstance();
    }

    public static void addListener(CameraEventListerner listener) {
        // A listener added twice is kept once, so it is called once per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(CameraEventListerner listener) {
        listeners.remove(listener);
    }

    public static void update() {
        // While blocked, neither the map view nor the listeners are refreshed.
        if (!initialized || !enabled || frozen || paused) {
            return;
        }
        if (focusObject != null && focusObject.position != null) {
            float dx = focusObject.position.x - position.x;
            float dy = focusObject.position.y - position.y;
            position.x += dx * followSpeed;
            position.y += dy * followSpeed;
            // The check uses the gap before this step, so transitioning clears on the frame the
            // gap first falls below one unit on both axes.
            if (Math.abs(dx) < 1 && Math.abs(dy) < 1) {
                transitioning = false;
            }
        }
        clampToMap();
        updateMapView();
        // Listeners run last so they see the clamped position and the map's new view.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).updateCameraFollow();
        }
    }

    /** Keeps the view inside the map's limits where the map has them. */
    public static void clampToMap() {
        PolygonMap map = PolygonMap.getInstance();
        if (map == null || map.limits == null) {
            return;
        }
        float halfWidth = getWidth() / 2, halfHeight = getHeight() / 2;
        // An axis is clamped only when the map is wider, or taller, than the view: limits 0..2000
        // and a view 800 wide keep x within 400..1600, while a map narrower than the view leaves x
        // free.
        if (map.limits.right - map.limits.left > 2 * halfWidth) {
            position.x = Math.max(map.limits.left + halfWidth, Math.min(map.limits.right - halfWidth, position.x));
        }
        if (map.limits.bottom - map.limits.top > 2 * halfHeight) {
            position.y = Math.max(map.limits.top + halfHeight, Math.min(map.limits.bottom - halfHeight, position.y));
        }
    }

    public static void updateMapView() {
        PolygonMap map = PolygonMap.getInstance();
        if (map != null) {
            map.setView(getLeft(), getTop(), getRight(), getBottom());
        }
    }

    public static float getZoom() {
        // Without a camera the zoom is taken as 1, so the view is the screen size.
        return camera != null ? camera.getZoom() : 1;
    }

    /**
     * An 800-pixel-wide screen at zoom 1.5 gives a view 1200 units wide.
     */
    public static float getWidth() {
        return GameManager.screenWidth * getZoom();
    }

    public static float getHeight() {
        return GameManager.screenHeight * getZoom();
    }

    public static float getCenterX() {
        return position.x;
    }

    public static float getCenterY() {
        return position.y;
    }

    public static float getLeft() {
        return position.x - getWidth() / 2;
    }

    public static float getRight() {
        return position.x + getWidth() / 2;
    }

    public static float getTop() {
        return position.y - getHeight() / 2;
    }

    public static float getBottom() {
        return position.y + getHeight() / 2;
    }

    /**
     * These aliases all give the view's top-left corner.
     */
    public static float getMinX() {
        return getLeft();
    }

    public static float getMinY() {
        return getTop();
    }

    public static float getCameraX() {
        return getLeft();
    }

    public static float getCameraY() {
        return getTop();
    }

    public static float getTopY() {
        return getTop();
    }

    public static float getPositionY() {
        return getTop();
    }

    public static boolean isFrozen() {
        return frozen;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isActive() {
        return initialized && enabled;
    }

    public static boolean isTransitioning() {
        return transitioning;
    }

    public static boolean isPanning() {
        return transitioning;
    }

    /** The focus point and the view's centre, in debug mode. */
    public static void paintDebug(PolygonSpriteBatch g) {
        if (Debug.debugMode && initialized) {
            // Draws an 8 by 8 square in screen coordinates at the screen's centre, not at a world
            // position.
            Bitmap.drawRect(g, GameManager.screenWidth / 2f - 4, GameManager.screenHeight / 2f - 4, 8, 8, 255, 0, 0, 255);
        }
    }

    public static void deallocate() {
        // The camera, position, followSpeed and enabled survive; init() has to run again before
        // update() moves anything.
        listeners.clear();
        focusObject = null;
        polygonMap = null;
        initialized = false;
        transitioning = false;
        frozen = false;
        paused = false;
    }
}
