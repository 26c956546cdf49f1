/*
 * Coordinates a row of tab views. Each view's position is its tabIndex minus selectedIndex, and 0
 * means the view is on screen. setSelectedIndex fires onEnter and onExit and records how far the
 * selection jumped. updateScroll then moves every position toward its target by a step scaled by
 * that distance. Rendering draws only the selected view once it has settled, and every view while
 * any is moving. Touch-down reaches all views, but drag and release reach only a view at position
 * 0.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class TabViewController {
    /**
     * Distance of the last selection jump; it scales the per-update scroll step.
     */
    public float transitionSpeed = 0;
    /**
     * Last selected index as a float; setSelectedIndex compares against it to detect a real
     * change.
     */
    public float scrollPosition;

    public ArrayList<GameView> views;
    public int selectedIndex;
    /** Set while a drag reaches the tabs, until the release. */
    public boolean dragging;

    public TabViewController(TabbedViewBase tabbedView, ArrayList<GameView> views, int selectedIndex) {
        this.views = views;
        this.selectedIndex = selectedIndex;
        scrollPosition = selectedIndex;

        for (int i = 0; i < views.size(); i++) {
            GameView view = views.get(i);

            // Views start at their settled offsets with no animation; for example, with selection
            // 1, tab 0 sits at -1 and tab 2 at 1.
            view.position = view.tabIndex - this.selectedIndex;
            view.controller = this;
        }
    }

    public boolean isCurrentViewActive() {
        GameView view = views.get(selectedIndex);
        return view.isActive();
    }

    public int getCurrentViewWidth() {
        GameView view = views.get(selectedIndex);
        return view.getWidth();
    }

    public int getCurrentViewHeight() {
        GameView view = views.get(selectedIndex);
        return view.getHeight();
    }

    public void activateCurrentView() {
        for (int i = 0; i < views.size(); i++) {
            GameView view = views.get(i);

            // Only views at exactly 0 are activated, so mid-scroll none may be.
            if (view.position == 0) {
                view.activate();
            }
        }
    }

    public void deallocate() {
        for (int i = 0; i < views.size(); i++) {
            GameView view = views.get(i);
            view.deallocate();
        }
    }

    public void refreshAll() {
        for (int i = 0; i < views.size(); i++) {
            GameView view = views.get(i);
            view.refresh();
            view.applyPosition();
        }
    }

    public void render(PolygonSpriteBatch gl) {
        GameView view = views.get(selectedIndex);
        // A settled selected view is drawn alone; otherwise every view is drawn so both the
        // leaving and arriving tabs show during the slide.
        if (view.position == 0) {
            view.render(gl, 1.0f);
        } else {
            for (int i = 0; i < views.size(); i++) {
                view = views.get(i);
                view.render(gl, 1.0f);
            }
        }
    }

    public void renderTop(PolygonSpriteBatch gl) {
        GameView view = views.get(selectedIndex);
        if (view.position == 0) {
            view.renderTop(gl);
        } else {
            for (int i = 0; i < views.size(); i++) {
                view = views.get(i);
                view.renderTop(gl);
            }
        }
    }

    public void renderBottom(PolygonSpriteBatch gl) {
        GameView view = views.get(selectedIndex);
        if (view.position == 0) {
            view.renderBottom(gl);
        } else {
            for (int i = 0; i < views.size(); i++) {
                view = views.get(i);
                view.renderBottom(gl);
            }
        }
    }

    public void dispatchTouchDown(int screenX, int screenY, int pointer) {
        for (int i = 0; i < views.size(); i++) {
            GameView view = views.get(i);
            // Touch-down goes to every view whatever its position, unlike drag and release.
            view.onTouchDown(screenX, screenY, pointer);
        }
    }

    public void dispatchTouchDragged(int screenX, int screenY, int pointer) {
        for (int i = 0; i < views.size(); i++) {
            GameView view = views.get(i);
            if (view.position == 0) {
                view.onTouchDragged(screenX, screenY, pointer);
            }
        }
    }

    public void dispatchTouchUp(int screenX, int screenY, int pointer) {
        for (int i = 0; i < views.size(); i++) {
            GameView view = views.get(i);
            if (view.position == 0) {
                view.onTouchUp(screenX, screenY, pointer);
            }
        }
    }

    public void setSelectedIndex(int selStatus) {
        selectedIndex = selStatus;
        // Reselecting the same tab does nothing. Otherwise the new view's onEnter runs before the
        // old view's onExit, and the old view is found by the previous scrollPosition.
        if (scrollPosition != selectedIndex) {
            GameView gameView = views.get(selectedIndex);
            gameView.onEnter();
            // Jumping from tab 0 to tab 2 gives speed 2, a step of 0.16 per update.
            transitionSpeed = Math.abs(scrollPosition - selectedIndex);

            gameView = views.get((int) scrollPosition);
            gameView.onExit();

            scrollPosition = selectedIndex;
        }
    }

    public boolean isCurrentViewLoaded() {
        GameView view = views.get(selectedIndex);
        return view.isLoaded();
    }

    public boolean isCurrentViewBusy() {
        // While DynamicPackScreen is active, the current view never counts as busy.
        if (DynamicPackScreen.active) return false;
        GameView view = views.get(selectedIndex);
        return view.isBusy();
    }

    public void updateScroll() {
        for (int i = 0; i < views.size(); i++) {
            GameView view = views.get(i);

            // Scaling the step by the jump distance makes jumps take about the same time: distance
            // 1 at 0.08 and distance 2 at 0.16 both need 13 updates.
            view.position = Utility.moveTowards(view.position, (view.tabIndex - selectedIndex), 0.08f * transitionSpeed);

            // applyPosition runs every update, even for views already at their target.
            view.applyPosition();
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isTransitioning() {
        // A current view that has not yet become active counts as still transitioning.
        return !isCurrentViewActive();
    }

    public boolean canSwitchTab() {
        // Switching needs the current view loaded and not busy.
        return isCurrentViewLoaded() && !isCurrentViewBusy();
    }

    public void setup() {
        refreshAll();
    }

    public void onInterrupt() {
        activateCurrentView();
    }

    public void setActiveTab(int tab) {
        setSelectedIndex(tab);
    }

    /** Moves the views toward their places and runs each view's update. */
    public void updateViews() {
        updateScroll();
        for (int i = 0; i < views.size(); i++) {
            views.get(i).update();
        }
    }

    public void onPress(int pointer, int x, int y) {
        dispatchTouchDown(x, y, pointer);
    }

    public void onDrag(int pointer, int x, int y) {
        dragging = true;
        dispatchTouchDragged(x, y, pointer);
    }

    public void onRelease(int pointer, int x, int y) {
        dragging = false;
        dispatchTouchUp(x, y, pointer);
    }

    /**
     * The tabs' content under the tab bar, their screens over it, and their overlays on top;
     * like render, a settled selected view alone and every view during a scroll.
     */
    public void drawBackground(PolygonSpriteBatch gl) {
        for (int i = 0; i < views.size(); i++) {
            // Same visibility rule as render: every view while the selected one is off-centre,
            // otherwise only the selected view.
            if (views.get(selectedIndex).position != 0 || i == selectedIndex) views.get(i).paint(gl);
        }
    }

    public void drawForeground(PolygonSpriteBatch gl) {
        for (int i = 0; i < views.size(); i++) {
            // Overlays follow the same rule as drawBackground, so a settled non-selected view
            // draws none.
            if (views.get(selectedIndex).position != 0 || i == selectedIndex) views.get(i).drawOverlays(gl);
        }
    }

    public void drawOverlay(PolygonSpriteBatch gl) {
        for (int i = 0; i < views.size(); i++) {
            // Drawn last at full alpha, with the same selected-or-scrolling rule.
            if (views.get(selectedIndex).position != 0 || i == selectedIndex) views.get(i).paintOverlay(gl, 1.0f);
        }
    }
}
