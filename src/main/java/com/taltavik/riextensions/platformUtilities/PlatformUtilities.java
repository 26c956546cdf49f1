/*
 * Shows a dialog through DialogboxManager and forwards each button click to the static listener.
 * Every showDialog call passes a new PlatformUtilities as the button listener, so every click ends
 * up at the same shared PlatformUtilitiesListener.
 */
package com.taltavik.riextensions.platformUtilities;

import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;

public class PlatformUtilities implements DialogboxListener {

    public static boolean enabled = false;
    public static String pendingMessage = "";
    public static PlatformUtilitiesListener listener;

    public interface PlatformUtilitiesListener {
        public void onStatusMessage(int status, String message);

        public void onDialogAction(int requestId, int  buttonIndex, Runnable[] callbacks);

    }

    public static PlatformUtilitiesListener getListener() {
        return listener;
    }

    public static void showDialog(int requestId, String title, String message, String[] buttonTitles) {
        // Because listener is static, the instance created here forwards clicks to whichever
        // listener is set when the button is pressed, not the one set when the dialog was opened.
        DialogboxManager.showDialog(requestId, title, message, buttonTitles, new PlatformUtilities());
    }

    @Override
    public void onDialogboxButtonClicked(int requestId, int  buttonIndex, Runnable[] callbacks) {
        // A click that arrives while listener is null is dropped, not queued.
        if (listener != null) {
            listener.onDialogAction(requestId, buttonIndex, callbacks);
        }
    }

}
