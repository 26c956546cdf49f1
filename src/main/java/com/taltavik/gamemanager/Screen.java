/*
 * Gives every screen an empty set of hooks and a set of entry points that only forward to them. A
 * subclass overrides the hooks and leaves the entry points alone. initialize runs load and then
 * activate, which calls onEnter and then onShow. deinitialize reverses this with onHide and then
 * onExit. dispose runs disposeResources, release and deallocate, in that order. A screen also
 * receives its skeletons' animation events through AnimationEventListener.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.AnimationEventListener;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The base of every screen shown over a view (pause, game over, level clear, loading, shop). The
 * hooks do nothing until a screen overrides them; the names the views call (activate, paint,
 * onPointerDown, dispose, ...) run them.
 */
public class Screen implements AnimationEventListener {
    /**
     * Used to build the default name when none is given.
     */
    public int id;
    public GameView gameView;
    public String name;

    public Screen(int id, GameView gameView, String name) {
        this.id = id;
        this.gameView = gameView;
        this.name = name;
    }

    public Screen(int id, GameView gameView) {
        // An id of 4 gives the name "Screen4".
        this(id, gameView, "Screen" + id);
    }

    public void load() {
    }

    /** Events of the screen's skeletons (screens hand themselves to their SpineSkeletons). */
    @Override
    public void onAnimationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public void onAnimationComplete(int animationId) {
    }

    /**
     * Runs before onShow on every activate, so setup the first frame needs belongs here.
     */
    public void onEnter() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onExit() {
    }

    public void update() {
    }

    public void render(PolygonSpriteBatch batch) {
    }

    public void renderOverlay(PolygonSpriteBatch batch) {
    }

    public void pointerPressed(int pointer, int x, int y) {
    }

    public void pointerDragged(int pointer, int x, int y) {
    }

    public void pointerReleased(int pointer, int x, int y) {
    }

    public void keyPressed(int key) {
    }

    public void keyReleased(int key) {
    }

    public void onBack() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void onMessage(String message) {
    }

    public void onCommand(int commandId, int value, String[] data) {
    }

    public void disposeResources() {
    }

    public void release() {
    }

    public void deallocate() {
    }

    /** Loads the screen and makes it the one showing. */
    public void initialize() {
        load();
        activate();
    }

    /** Undoes initialize: the screen stops showing (it can be initialized again). */
    public void deinitialize() {
        deactivate();
    }

    public void activate() {
        onEnter();
        onShow();
    }

    /** Loads the screen and shows it (a loading screen draws what load reads). */
    public void start() {
        initialize();
    }

    /**
     * Reverses activate in mirror order: hide first, then exit.
     */
    public void deactivate() {
        onHide();
        onExit();
    }

    /**
     * Nothing guards these three calls, so calling dispose twice runs each hook twice.
     */
    public void dispose() {
        disposeResources();
        release();
        deallocate();
    }

    /** The screen and its overlay, for callers that draw a screen in one call. */
    public void paint(PolygonSpriteBatch batch) {
        render(batch);
        renderOverlay(batch);
    }

    public void drawOverlays(PolygonSpriteBatch batch) {
        renderOverlay(batch);
    }

    public void onPointerDown(int pointer, int x, int y) {
        pointerPressed(pointer, x, y);
    }

    public void onPointerDragged(int pointer, int x, int y) {
        pointerDragged(pointer, x, y);
    }

    public void onPointerUp(int pointer, int x, int y) {
        pointerReleased(pointer, x, y);
    }

    /**
     * A drag with no pointer number is reported as pointer 0.
     */
    public void onTouchDrag(int x, int y) {
        pointerDragged(0, x, y);
    }

    public void onKeyUp(int key) {
        keyReleased(key);
    }

    public void onBackPressed() {
        onBack();
    }

    /**
     * Only pause has a forwarding name; the resume hook is called directly.
     */
    public void onAppPause() {
        pause();
    }

    /**
     * dialogId arrives as commandId and buttonIndex as value.
     */
    public void onDialogResult(int dialogId, int buttonIndex, String[] data) {
        onCommand(dialogId, buttonIndex, data);
    }

    /**
     * The entity name is passed on as the message text.
     */
    public void focusEntity(String name) {
        onMessage(name);
    }
}
