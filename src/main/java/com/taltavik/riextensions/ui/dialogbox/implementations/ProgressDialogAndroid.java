/*
 * Each method posts its work to the main thread through Utility.runOnMainThread, so the dialog may
 * change after the call returns. The constructor posts the dialog's creation as well, and the
 * other methods rely on that post having run before theirs, since they use dialog without a null
 * check.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.utilities.Utility;

/**
 * A ProgressDialog as Android's progress dialog, in the given style (0 spinner, 1 bar). It may
 * be used from any thread; the dialog is changed on the main thread.
 */
public class ProgressDialogAndroid implements ProgressDialog {
    public android.app.ProgressDialog dialog;

    public ProgressDialogAndroid(final int style) {
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dialog = new android.app.ProgressDialog((Context) ExtensionManager.context);
                dialog.setProgressStyle(style);
                // Not cancelable, so back does not close it; only dismiss or setVisible(false) do.
                dialog.setCancelable(false);
            }
        });
    }

    @Override
    public void setMessage(final String message) {
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(message);
            }
        });
    }

    @Override
    public void setVisible(final boolean visible) {
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // hide keeps the dialog for a later show, unlike dismiss.
                if (visible)
                    dialog.show();
                else
                    dialog.hide();
            }
        });
    }

    @Override
    public void dismiss() {
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Passed to the dialog as is; with the bar's default maximum of 100, 40 shows as 40 percent.
     */
    public void setProgress(final int percent) {
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dialog.setProgress(percent);
            }
        });
    }
}
