/*
 * Builds one toggle per AG2Action in enum order, so toggle i always stands for values()[i];
 * refreshControls, onPointerUp and the input mapper all rely on that index match. The static
 * instance lets the mapper refresh the labels without holding the view. It is set in the
 * constructor and cleared in deallocate, so refreshControls does nothing once the view is gone. A
 * touched row is latched selected and handed to startRemapping. Leaving the view saves the
 * bindings and cancels any wait still open.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.AG2Action;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * View 523: one row per game action with the keyboard keys bound to it. Touching a row waits for
 * the next key (the keyboard mapping takes it, stores it and calls refreshControls); back returns
 * to the view that opened this one.
 */
public class ViewControlsMapping extends GameView {
    public static ViewControlsMapping instance;
    public GUIButtonToggle[] toggles;

    public ViewControlsMapping() {
        super("ControlsMapping", 523);
        // This must be set before refreshControls below, which reads instance and would otherwise
        // return early.
        instance = this;
        AG2Action[] actions = AG2Action.values();
        toggles = new GUIButtonToggle[actions.length];
        // The rows share the screen height less 100. With height 720 and 10 actions, each row gets
        // 62, is placed at y 60 + 62i + 31 and is drawn 56 tall, leaving a 6-pixel gap.
        int rowHeight = (GameManager.screenHeight - 100) / actions.length;
        for (int i = 0; i < actions.length; i++) {
            toggles[i] = new GUIButtonToggle(i, actions[i].name(), GameManager.screenWidth / 2, 60 + rowHeight * i + rowHeight / 2, 600, rowHeight - 6);
        }
        refreshControls();
    }

    /** Shows each action's current keys again (after a key was bound). */
    public static void refreshControls() {
        // If the view, the platform or the mapper is missing, the labels are left untouched
        // instead of failing.
        if (instance == null || GameGDX.instance == null || GameGDX.instance.inputMapper == null) {
            return;
        }
        AG2Action[] actions = AG2Action.values();
        for (int i = 0; i < actions.length; i++) {
            instance.toggles[i].value = GameGDX.instance.inputMapper.getKeyboardBinding(actions[i]);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        Bitmap.drawRect(batch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 20, 20, 30, 255);
        Bitmap.drawString(batch, "Controls", 40, 20, 255, 255, 255, 255);
        for (GUIButtonToggle toggle : toggles) {
            toggle.render(batch);
        }
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        for (int i = 0; i < toggles.length; i++) {
            if (toggles[i].containsPoint(x, y)) {
                // Every toggle is cleared first, so only one row ever shows as waiting.
                for (GUIButtonToggle toggle : toggles) {
                    toggle.deselect();
                }
                toggles[i].select();
                // The toggle itself goes to the mapper, which ends the wait. The index picks the
                // action because the toggles follow enum order.
                GameGDX.instance.inputMapper.startRemapping(AG2Action.values()[i], toggles[i]);
                // Stopping at the first hit means overlapping rows cannot start two waits.
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Goes back to the last view recorded on StackOfViewsEntered.
        switchTo(StackOfViewsEntered.pop());
    }

    /** Leaving the view keeps the keys bound here for the next runs. */
    @Override
    public void deallocate() {
        GameGDX.instance.inputMapper.saveKeyboardMappings();
        for (GUIButtonToggle toggle : toggles) {
            // A row that is still selected means no key came, so the pending remap is cancelled.
            if (toggle.isSelected()) {
                GameGDX.instance.inputMapper.stopRemapping();
            }
        }
        // Cleared so that a later refreshControls call finds no view and returns.
        instance = null;
    }
}
