/*
 * Its text can change while shown; setVisible toggles it and dismiss ends it.
 */
package com.taltavik.riextensions.ui.dialogbox;

/**
 * A message with a spinner, shown while the game waits.
 */
public interface ProgressDialog {
    void setMessage(String message);

    void setVisible(boolean visible);

    void dismiss();
}
