/*
 * JavaScript bridge for the consent page. getConsentFromWebView stores the answer in
 * ExtensionManager.isGdprRegion and saves and logs it through GDPR. It then either runs the
 * post-init tasks (first-time dialog) or, when opened from the privacy options and the answer
 * changed, shows a restart dialog. Its button recreates the activity after a one-second delay.
 */
package com.taltavik.riextensions.privacy;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.Dialogbox;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.Utility;

public class WebViewInterface implements DialogboxListener {
    public Dialogbox restartDialog;
    /**
     * consentSubmitted makes every call after the first one from the page do nothing.
     */
    public boolean showRestartPrompt, consentSubmitted;
    public WebView webView;

    public WebViewInterface(WebView webView, boolean showRestartPrompt){
        this.webView = webView;
        this.showRestartPrompt = showRestartPrompt;
        consentSubmitted = false;
    }

    @Override
    public void onDialogboxButtonClicked(int requestId, int  buttonIndex, Runnable[] callbacks) {
        // Any button on the restart dialog ends here. A new thread waits 1000 ms, then recreates
        // the activity on the main thread; an interrupt just ends the wait early.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) { }
                Utility.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity)ExtensionManager.context).recreate();
                    }
                });
            }
        });
        t.start();
    }
    public void showRestartDialog(){
        //Call dialog to confirm the screen

        restartDialog = new AndroidDialogbox(1, "Game Restart", "Game needs to restart to apply settings.",
                new String[]{"Restart"}, this);
        restartDialog.show();
    }

    @JavascriptInterface
    public void getConsentFromWebView(boolean privacyAccepted) {
        if(!consentSubmitted) {
            consentSubmitted = true;
            // Worked before isGdprRegion is overwritten: stored true, page sends false and
            // showRestartPrompt is true gives restart true; the same answer gives no prompt.
            boolean restart = (ExtensionManager.isGdprRegion != privacyAccepted) && showRestartPrompt;

            ExtensionManager.isGdprRegion = privacyAccepted;

            GDPR.logPrivacyDialogResult();
            try {
                // With showRestartPrompt the post-init tasks are not run here. Without it they
                // always run, whatever the answer.
                if(showRestartPrompt) {
                    if(restart)
                        showRestartDialog();
                } else {
                    Utility.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ExtensionManager.runPostInitTasks(ExtensionManager.context, ExtensionManager.idsDict);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even if the branch above threw, and closes the dialog last stored by
            // PermissionManager.
            PermissionManager.dialog.dismiss();
        }
    }

    @JavascriptInterface
    public void openInWebView(String url, boolean showToolbar) {
    }

    @JavascriptInterface
    public void openInBrowser(String url) {
        Utility.openUrl(url);
    }
}
