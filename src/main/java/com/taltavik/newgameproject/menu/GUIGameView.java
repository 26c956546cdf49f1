/*
 * A view shell that forwards drawing, updates, keys and pointers to its current sub view, and
 * skips all of them while there is none. Entry waits: the first update sets entered and calls
 * onEnter, and from then on setSubView enters each new sub view at once. Changing or disposing the
 * sub view deallocates the old one.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A view whose content is a sub view (set up by initContent), with the open popup dialogs in
 * openPopups (GameManager's list). It enters on its first update, and hands drawing, updates and
 * input to the sub view.
 */
public abstract class GUIGameView extends GameView {
    public static GUIGameView instance;
    public GuiSubGameView subView;
    /**
     * Taken when the view is built, so GameManager.instance must already exist at that point.
     */
    public ArrayList<Object> openPopups = GameManager.instance.getPopups();
    public boolean entered;

    public GUIGameView(int viewId) {
        super("GUIGameView", viewId);
        // instance is set before initContent, and initContent runs before the subclass's own field
        // initializers, so overrides see those fields at their default values.
        instance = this;
        initContent();
    }

    public void initContent() {
    }

    public void setSubView(GuiSubGameView newSubView) {
        GuiSubGameView oldSubView = subView;
        subView = newSubView;
        onSubViewChanged(oldSubView);
        // Before entry, the new sub view waits for the onEnter call that the first update makes.
        if (entered && newSubView != null) newSubView.onEnter();
    }

    public void onSubViewChanged(GuiSubGameView oldSubGameView) {
        // An override that skips this call leaves the old sub view undeallocated.
        if (oldSubGameView != null) oldSubGameView.deallocate();
    }

    @Override
    public void onEnter() {
        if (subView != null) subView.onEnter();
    }

    @Override
    public void update() {
        if (!entered) {
            entered = true;
            onEnter();
        }
        if (subView != null) subView.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // Subclasses override render, not paint.
        render(batch);
    }

    public void render(PolygonSpriteBatch batch) {
        if (subView != null) subView.paint(batch);
    }

    @Override
    public void onKeyDown(int key, int character) {
        if (subView != null) subView.onKeyDown(key, character);
    }

    @Override
    public void onKeyUp(int key, int character) {
        if (subView != null) subView.onKeyUp(key, character);
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
        if (subView != null) subView.onPointerDown(pointer, x, y);
    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {
        if (subView != null) subView.onPointerDragged(pointer, x, y);
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        if (subView != null) subView.onPointerUp(pointer, x, y);
    }

    /** Lets go of any input the view holds (a pressed key, a held pointer). */
    public void releaseInput() {
    }

    public void disposeResources() {
        if (subView != null) subView.deallocate();
        subView = null;
    }

    @Override
    public void deallocate() {
        releaseInput();
        disposeResources();
        instance = null;
    }
}
