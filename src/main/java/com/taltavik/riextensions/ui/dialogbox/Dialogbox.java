/*
 * show is the only operation, so a box cannot be closed through this type.
 */
package com.taltavik.riextensions.ui.dialogbox;

/**
 * A message with buttons, shown over the game.
 */
public interface Dialogbox {
    void show();
}
