/*
 * Receives pad events, looks buttons up in a fixed table, and turns each stick axis into at most
 * one held direction, so the listener sees press and release pairs just as it does for buttons.
 * resetMappings fills the table at construction, and loadMappings fills it again.
 */
package com.taltavik.platform.inputmapping;

import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.controllers.Controller;

/**
 * An Xbox pad's fixed bindings: buttons and the d-pad to actions, and the left stick (axis 1 up
 * and down, axis 0 left and right, past 0.5) to the four directions. Pad bindings are not
 * remapped, so there is nothing to wait for, save or load beyond the defaults.
 */
public class XboxMapping extends InputDeviceMappingAbstract {
    /**
     * Maps a button index to an action. getKeyToAction hands out this live table, so changes made
     * through it alter the pad's bindings.
     */
    public DictionaryKeyValue<Integer, AG2Action> buttonToAction;
    /**
     * The direction each stick axis holds now, or null when centred. moveStick keeps these in step
     * with the presses sent.
     */
    public AG2Action verticalAction;
    public AG2Action horizontalAction;

    public XboxMapping() {
        buttonToAction = new DictionaryKeyValue<>();
        resetMappings();
    }

    @Override
    public void onAxisMoved(Controller controller, int axisIndex, float value, Integer ID) {
        if (axisIndex == 1) {
            // Example: axis 1 at -0.8 presses UP, and returning to -0.3 releases it. A jump
            // straight to 0.8 releases UP and then presses DOWN. A value of exactly ±0.5 counts as
            // centred.
            verticalAction = moveStick(verticalAction, value < -0.5f ? AG2Action.UP : value > 0.5f ? AG2Action.DOWN : null, ID);
        }
        if (axisIndex == 0) {
            horizontalAction = moveStick(horizontalAction, value > 0.5f ? AG2Action.RIGHT : value < -0.5f ? AG2Action.LEFT : null, ID);
        }
    }

    /** Releases the direction held on this axis and presses the new one; returns the new one. */
    public final AG2Action moveStick(AG2Action held, AG2Action now, Integer ID) {
        // Equal values send nothing, so stick movement within one zone repeats no press.
        if (held == now) return held;
        if (held != null) listener.onActionReleased(held, ID);
        if (now != null) listener.onActionPressed(now, ID);
        return now;
    }

    @Override
    public void onButtonPressed(Controller controller, int buttonIndex, Integer ID) {
        AG2Action action = buttonToAction.get(buttonIndex);
        // Unbound buttons such as BACK are ignored.
        if (action != null) listener.onActionPressed(action, ID);
    }

    @Override
    public void onButtonReleased(Controller controller, int buttonIndex, Integer ID) {
        AG2Action action = buttonToAction.get(buttonIndex);
        if (action != null) listener.onActionReleased(action, ID);
    }

    /** The names of the buttons bound to the action, comma separated. */
    @Override
    public String getBindingText(AG2Action action) {
        ArrayList<String> names = new ArrayList<>();
        // Example: for JUMP only A matches, giving "A". For UP, the d-pad index falls to the
        // default name, giving "D-PAD". An action with no button gives an empty string. Names come
        // in getAllKeys order.
        Object[] buttons = buttonToAction.getAllKeys();
        for (int i = 0; i < buttons.length; i++) {
            if (buttonToAction.get((Integer) buttons[i]) == action) names.add(buttonName((Integer) buttons[i]));
        }
        return String.join(",", names);
    }

    public static String buttonName(int button) {
        switch (button) {
            case XboxConstants.BUTTON_A: return "A";
            case XboxConstants.BUTTON_B: return "B";
            case XboxConstants.BUTTON_X: return "X";
            case XboxConstants.BUTTON_Y: return "Y";
            case XboxConstants.BUTTON_BACK: return "BACK";
            case XboxConstants.BUTTON_START: return "START";
            case XboxConstants.BUTTON_LB: return "LB";
            case XboxConstants.BUTTON_RB: return "RB";
            // Any index not listed, the d-pad ones included, reads as D-PAD.
            default: return "D-PAD";
        }
    }

    @Override
    public DictionaryKeyValue<Integer, AG2Action> getKeyToAction() {
        return buttonToAction;
    }

    @Override
    public boolean isWaitingForKey() {
        return false;
    }

    /** Keyboard keys never reach the pad's mapping. */
    @Override
    public void onMappedKeyDown(int keyCode, int ID) {
    }

    @Override
    public void onMappedKeyUp(int keyCode, int ID) {
    }

    @Override
    public void resetMappings() {
        // The table is cleared first, so bindings added through getKeyToAction do not survive a
        // reset.
        buttonToAction.clear();
        buttonToAction.put(XboxConstants.BUTTON_A, AG2Action.JUMP);
        buttonToAction.put(XboxConstants.BUTTON_X, AG2Action.SHOOT);
        buttonToAction.put(XboxConstants.BUTTON_B, AG2Action.THROW);
        buttonToAction.put(XboxConstants.BUTTON_Y, AG2Action.CYCLE_GUNS);
        buttonToAction.put(XboxConstants.BUTTON_RB, AG2Action.CHARGE_GUN);
        buttonToAction.put(XboxConstants.BUTTON_LB, AG2Action.STOP_PLAYER);
        buttonToAction.put(XboxConstants.BUTTON_START, AG2Action.PAUSE);
        buttonToAction.put(XboxConstants.DPAD_UP, AG2Action.UP);
        buttonToAction.put(XboxConstants.DPAD_DOWN, AG2Action.DOWN);
        buttonToAction.put(XboxConstants.DPAD_LEFT, AG2Action.LEFT);
        buttonToAction.put(XboxConstants.DPAD_RIGHT, AG2Action.RIGHT);
    }

    @Override
    public void loadMappings() {
        // Nothing is saved for a pad, so loading restores the defaults.
        resetMappings();
    }

    @Override
    public void saveMappings() {
    }

    @Override
    public void startRemapping(AG2Action action, GUIButtonToggle button) {
    }

    @Override
    public void stopRemapping() {
    }
}
