/*
 * Fields are set once by the constructor and read by show, which builds and displays a new dialog
 * on every call and keeps the latest in dialog. A press hands requestId and the button's index to
 * the listener with no callbacks, and the alert closes as Android alert buttons do. The box
 * ignores back and outside taps, so only a button closes it.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.Dialogbox;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;

/**
 * A Dialogbox as an Android alert dialog: the first, second and third button titles become its
 * positive, negative and neutral buttons. Create and show it on the main thread.
 */
public class AndroidDialogbox implements Dialogbox {
    public final int requestId;
    public final String title;
    public final String body;
    public final String[] buttonTitles;
    public final DialogboxListener listener;
    public AlertDialog dialog;

    public AndroidDialogbox(int requestId, String title, String body, String[] buttonTitles, DialogboxListener listener) {
        this.requestId = requestId;
        this.title = title;
        this.body = body;
        this.buttonTitles = buttonTitles;
        this.listener = listener;
    }

    @Override
    public void show() {
        // ExtensionManager.context is cast, so it must hold a Context.
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) ExtensionManager.context);
        builder.setTitle(title);
        builder.setMessage(body);
        builder.setCancelable(false);
        // At most three buttons are used; titles past the third are ignored, and a null array
        // gives a dialog without buttons.
        for (int i = 0; buttonTitles != null && i < buttonTitles.length && i < 3; i++) {
            // Copied into a final local so each listener keeps its own button number.
            final int index = i;
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (listener != null)
                        listener.onDialogboxButtonClicked(requestId, index, null);
                }
            };
            if (i == 0)
                builder.setPositiveButton(buttonTitles[i], onClick);
            else if (i == 1)
                builder.setNegativeButton(buttonTitles[i], onClick);
            else
                builder.setNeutralButton(buttonTitles[i], onClick);
        }
        dialog = builder.create();
        dialog.show();
    }
}
