/*
 * These are the indexes the game reads from a pad. XboxMapping binds all of them except BACK and
 * names them in buttonName; indexes not listed here, such as 5 or 7, are not bound by default.
 */
package com.taltavik.platform.inputmapping;

/**
 * Button indexes of an Xbox pad as gdx-controllers reports them (the SDL game controller order).
 */
public class XboxConstants {
    public static final int BUTTON_A = 0;
    public static final int BUTTON_B = 1;
    public static final int BUTTON_X = 2;
    public static final int BUTTON_Y = 3;
    public static final int BUTTON_BACK = 4;
    public static final int BUTTON_START = 6;
    public static final int BUTTON_LB = 9;
    public static final int BUTTON_RB = 10;
    public static final int DPAD_UP = 11;
    public static final int DPAD_DOWN = 12;
    public static final int DPAD_LEFT = 13;
    public static final int DPAD_RIGHT = 14;
}
