/*
 * One instance is created lazily under the class lock and reused; showProgress resets the text and
 * the bar to 0 before showing, so each download starts from an empty bar.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

/**
 * The one download progress bar, in percent, that file downloads show while they run.
 */
public class AndroidProgressDialogBox extends ProgressDialogAndroid {
    public static AndroidProgressDialogBox instance;

    public AndroidProgressDialogBox() {
        // The horizontal style gives a bar that can show a percentage.
        super(android.app.ProgressDialog.STYLE_HORIZONTAL);
    }

    public static synchronized AndroidProgressDialogBox getInstance() {
        if (instance == null)
            instance = new AndroidProgressDialogBox();
        return instance;
    }

    public static void showProgress() {
        getInstance().setMessage("Downloading...");
        getInstance().setProgress(0);
        getInstance().setVisible(true);
    }

    public static void hideProgress() {
        getInstance().setVisible(false);
    }
}
