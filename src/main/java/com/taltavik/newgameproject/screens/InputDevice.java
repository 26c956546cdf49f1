/*
 * Pairs a libGDX Controller with a keyboard flag. The constructor stores both as given and does
 * not check that they agree.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;

/**
 * A player's input device as chosen on the device screen: a controller, or the keyboard.
 */
public class InputDevice {
    public Controller controller;
    public boolean isKeyboard;

    public InputDevice(Controller controller, boolean isKeyboard) {
        this.controller = controller;
        this.isKeyboard = isKeyboard;
    }
}
