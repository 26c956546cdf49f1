/*
 * Builds and shows the consent dialog. It holds a WebView loaded from htmlContent or the bundled
 * permission.html, with a WebViewInterface exposed to the page's JavaScript as "Android". The
 * dialog is kept in a static field so that WebViewInterface can dismiss it once an answer is
 * submitted.
 */
package com.taltavik.riextensions.privacy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

public class PermissionManager {
    public static String htmlContent;
    public static Dialog dialog;
    /**
     * Passing true means a changed answer leads to the restart prompt instead of the post-init
     * tasks.
     */
    public static void showPrivacyOptions(boolean restartRequired) {
        showPermissionDialog(restartRequired);
    }

    public static void showPermissionDialog(final boolean restartRequired) {
        // The shown event is logged on the calling thread before the UI work is posted.
        GDPR.logPrivacyDialogShown();
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LayoutInflater li = LayoutInflater.from((Context) ExtensionManager.context);
                    View dialogview = li.inflate(R.layout.a, null);

                    WebView webView = (WebView) dialogview.findViewById(R.id.b);
                    // JavaScript must be enabled for the page to call the "Android" bridge; the
                    // restart flag travels to the bridge object.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.addJavascriptInterface(new WebViewInterface(webView, restartRequired), "Android");
                    if(htmlContent == null)
                        webView.loadUrl("file:///android_asset/permission.html");
                    else
                        webView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "UTF-8", null);

                    dialog = new Dialog((Context) ExtensionManager.context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Back presses and outside taps do not close the dialog; only
                    // getConsentFromWebView dismisses it.
                    dialog.setCancelable(false);
                    dialog.setContentView(dialogview);
                    dialog.show();

                    // Set after show(); this client only logs load errors.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                            Debug.log("WebView error occured");
                        }
                    });


                } catch (Exception e) {
                    // A failure here is only printed, so no dialog appears and this path never
                    // reaches the post-init tasks.
                    e.printStackTrace();

                }
            }
        });
    }
}
