/*
 * Subclasses receive controller axis and button events and mapped key events, translate them
 * through their key-to-action table, and report the result to listener. The remapping calls start
 * and end a wait for the next input. The shown pad subclass calls listener without a null check,
 * so the listener must be set before input arrives.
 */
package com.taltavik.platform.inputmapping;

import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.controllers.Controller;

/**
 * One input device's bindings from keys or buttons to actions. Bound input is reported to the
 * listener; while waiting for a key, the next one is bound to the pending action instead.
 */
public abstract class InputDeviceMappingAbstract {
    public MappingListener listener;

    public void setListener(MappingListener listener) {
        this.listener = listener;
    }

    /**
     * ID is passed on unchanged to the listener's reports.
     */
    public abstract void onAxisMoved(Controller controller, int axisIndex, float value, Integer ID);

    public abstract void onButtonPressed(Controller controller, int buttonIndex, Integer ID);

    public abstract void onButtonReleased(Controller controller, int buttonIndex, Integer ID);

    public abstract String getBindingText(AG2Action action);

    public abstract DictionaryKeyValue<Integer, AG2Action> getKeyToAction();

    public abstract boolean isWaitingForKey();

    public abstract void onMappedKeyDown(int keyCode, int ID);

    public abstract void onMappedKeyUp(int keyCode, int ID);

    public abstract void resetMappings();

    /** Reads the bindings saved by saveMappings back. */
    public abstract void loadMappings();

    public abstract void saveMappings();

    /**
     * XboxMapping leaves startRemapping and stopRemapping empty, so for a pad they do nothing.
     */
    public abstract void startRemapping(AG2Action action, GUIButtonToggle button);

    public abstract void stopRemapping();
}
