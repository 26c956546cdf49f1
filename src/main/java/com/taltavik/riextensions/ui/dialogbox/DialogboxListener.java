/*
 * requestId tells which dialog was answered; callbacks may be null, as AndroidDialogbox passes.
 */
package com.taltavik.riextensions.ui.dialogbox;

/**
 * Told which button of a dialog box was pressed, by its index in the button titles.
 */
public interface DialogboxListener {
    void onDialogboxButtonClicked(int requestId, int buttonIndex, Runnable[] callbacks);
}
