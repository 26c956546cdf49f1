package com.taltavik.gamemanager;

import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.sf2.tabbedViews.TabViewController;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * The base of every view (GameManager.currentView, the tabs of a tabbed view, and the overlay view
 * of ExtensionGDX). The hooks do nothing until a view overrides them; the hooks under other names
 * that callers use pass on to them. viewId is the number Game.createView made the view for.
 */
public abstract class GameView implements GameViewInterface {
    public String name;
    public int viewId = -1;
    /** The view asked for by switchTo, created on the render thread by onViewChange. */
    public int nextViewId = -1;
    /** A tab's offset in tabs from the selected one, its controller, and its index. */
    public float position;
    public TabViewController controller;
    public int tabIndex;
    public int tabPosition;

    public GameView() {
    }

    public GameView(String name) {
        this.name = name;
    }

    public GameView(String name, int viewId) {
        this(name);
        this.viewId = viewId;
    }

    public int getID() {
        return viewId;
    }

    public int getId() {
        return getID();
    }

    /** Asks for the view viewId; the change happens on the render thread. */
    public void switchTo(int viewId) {
        nextViewId = viewId;
        // A tab asks through its own view; the change is read from the current view.
        if (GameManager.currentView != null) GameManager.currentView.nextViewId = viewId;
        ChangeViewOnThread.changeView(viewId);
    }

    /** Replaces this view by the one switchTo asked for. */
    public void onViewChange() {
        Game.changeView(nextViewId);
    }

    public void update() {
    }

    /** Views that draw in renderWorld and drawOverlays (the gameplay view) are drawn through those. */
    public void paint(PolygonSpriteBatch batch) {
        renderWorld(batch, 1f);
        drawOverlays(batch);
    }

    public void renderWorld(PolygonSpriteBatch batch, float alpha) {
    }

    public void paintOverlay(PolygonSpriteBatch batch, float alpha) {
    }

    public void drawOverlays(PolygonSpriteBatch batch) {
    }

    public void renderTop(PolygonSpriteBatch batch) {
    }

    public void renderBottom(PolygonSpriteBatch batch) {
    }

    public void onUpdateMap(ModelBatch batch) {
    }

    public void onKeyDown(int key, int character) {
    }

    public void onKeyUp(int key, int character) {
    }

    public void onKeyIgnored(int key, int character) {
    }

    public void onPointerDown(int pointer, int x, int y) {
    }

    public void onPointerDragged(int pointer, int x, int y) {
    }

    public void onPointerUp(int pointer, int x, int y) {
    }

    public void onTouchDrag(int x, int y) {
    }

    public void onBackPressed() {
    }

    /** Shows a screen over the view. */
    public void pushScreen(Screen screen) {
    }

    public void onAppPause() {
    }

    public void resume() {
    }

    public void onBackground() {
    }

    public void onScreenActivated() {
    }

    public void deactivate() {
    }

    public void onControllerDisconnected() {
    }

    public void focusEntityByName(int selectedOption, String type) {
    }

    public void onDialogResult(int dialogId, int buttonIndex, String[] options) {
    }

    public void onTextInput(int requestId, String text) {
    }

    public void onAdDownloaded(String adSpot) {
    }

    public void onAdDownloadFailed(String adSpot) {
    }

    /** A code for controller navigation; -1 for none. */
    public int getNavigationCode() {
        return -1;
    }

    public int getScreenType() {
        return 0;
    }

    public void initialize() {
    }

    public void refresh() {
    }

    public void applyPosition() {
    }

    public boolean isActive() {
        return position == 0;
    }

    public boolean isLoaded() {
        return true;
    }

    public boolean isBusy() {
        return false;
    }

    public boolean hasNotification() {
        return false;
    }

    public int getWidth() {
        return GameManager.screenWidth;
    }

    /** A tab's x offset on screen: its position in tabs from the selected one times the width. */
    public float getPositionX() {
        return position * getWidth();
    }

    public float getViewX() {
        return getPositionX();
    }

    /** An action a panel asks of its view by name (e.g. "addCoinsButton"). */
    public void performAction(String action) {
    }

    /** The player can't pay for what the place named asked for: the shop opens. */
    public void showInsufficientCoins(String place) {
        openShop(place);
    }

    /** Opens the shop from the place named. */
    public void openShop(String place) {
    }

    public int getHeight() {
        return GameManager.screenHeight;
    }

    public abstract void deallocate();

    /** Frees the screens the view shows over itself. */
    public void disposeScreens() {
    }

    public void render(PolygonSpriteBatch batch, float alpha) {
        renderWorld(batch, alpha);
    }

    public void activate() {
        onScreenActivated();
    }

    public void onActivated() {
        onScreenActivated();
    }

    public void onEnter() {
        onScreenActivated();
    }

    public void onExit() {
        deactivate();
    }

    public void onTouchDown(int x, int y, int pointer) {
        onPointerDown(pointer, x, y);
    }

    public void onTouchDragged(int x, int y, int pointer) {
        onPointerDragged(pointer, x, y);
    }

    public void onTouchUp(int x, int y, int pointer) {
        onPointerUp(pointer, x, y);
    }

    /** ExtensionGDX's overlay view: true when the touch was taken. */
    public boolean onTouchDown(int pointer, float x, float y) {
        onPointerDown(pointer, (int) x, (int) y);
        return false;
    }

    public boolean onTouchUp(int pointer, float x, float y) {
        onPointerUp(pointer, (int) x, (int) y);
        return false;
    }

    public boolean onKeyDown(int keyCode) {
        onKeyDown(keyCode, 0);
        return false;
    }

    public boolean onKeyUp(int keyCode) {
        onKeyUp(keyCode, 0);
        return false;
    }

    public boolean isKeyPressed(int keyCode) {
        return false;
    }
}
