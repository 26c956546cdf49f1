package com.taltavik.riextensions.admanager.implementations;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.platformUtilities.PlatformUtilities;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONObject;

public class ServerSideAdWebViewActivity extends Activity {
    /**
     * Delay in milliseconds for the auto-close Runnable, read from the "timer" extra; both
     * launchers in this code pass 99999, about 100 seconds.
     */
    public int timer;
    public String url;
    public WebView webView;
    public Handler handler;
    public Runnable closeRunnable;
    /**
     * Checked at the end of onResume even when init failed; if set, the ad is closed there and the
     * flag is cleared.
     */
    public  boolean pendingClose;
    /**
     * Set only by the outer catch in onCreate; it makes onPause and onResume skip the WebView and
     * handler, and makes closeAd stop after reporting the dismissal.
     */
    public boolean initFailed = false;


    /**
     * Static bridge so the anonymous WebViewClient and the inner JS interface can log through the
     * outer activity's printLog.
     */
    public static void logMessage(ServerSideAdWebViewActivity activity, String msg) {
        activity.printLog(msg);
    }

    public final void printLog(String s) {
        System.out.println("<SERVER_AD>" + s);
    }

    /**
     * Calls setSystemUiVisibility by reflection; any failure, including a null webView, is only
     * logged. It runs once in onCreate and again each time the window regains focus.
     */
    public final void setImmersiveMode() {
        try {
            // 5894: immersive sticky full screen with hidden navigation
            Method setSystemUiVisibility = View.class.getMethod("setSystemUiVisibility", new Class[]{Integer.TYPE});
            setSystemUiVisibility.invoke(this.webView, new Object[]{Integer.valueOf(5894)});
        } catch (Exception e) {
            Debug.log("Can't set immersive mode");
        }
    }
    public void closeAd()
    {
        // The dismissal is reported before the initFailed check, so AdManager is told even when
        // setup failed and finish is skipped.
        AdManager.markAdDismissed();
        if (initFailed)
            return;
        onClosed();
        finish();
    }
    @Override
    public void onBackPressed()
    {
        // The default back handling finishes the activity; closeAd then reports the dismissal and
        // runs the onClosed hook.
        super.onBackPressed();

        closeAd();
    }
    /**
     * Returns a blank 10x10 ARGB bitmap as the default video poster, so video elements show that
     * bitmap instead of the WebView's own default poster.
     */
    public class WebChromeClientCustomPoster extends WebChromeClient {
        private WebChromeClientCustomPoster() {
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "JavascriptInterface"})
    @TargetApi(17)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup lands in the outer catch, which sets initFailed and may leave
        // webView, handler and closeRunnable null.
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.server_side_ad_web_view);
            // If the extras are missing, closeAd finishes the activity but setup carries on; with
            // url still null, the contains check below throws and the outer catch sets initFailed.
            try {
                this.url = this.getIntent().getExtras().getString("url");
                this.timer = this.getIntent().getExtras().getInt("timer");
            } catch (Exception e) {
                e.printStackTrace();
                closeAd();
            }
            this.webView = (WebView) this.findViewById(R.id.web_view);
            this.setImmersiveMode();
            this.webView.getSettings().setJavaScriptEnabled(true);
            // JavaScript sees this object as window.WebView and can call only its
            // @JavascriptInterface methods.
            this.webView.addJavascriptInterface(new MyJSInterface(), "WebView");
            this.webView.getSettings().setDomStorageEnabled(true);
            this.webView.getSettings().setAllowFileAccess(true);
            this.webView.setWebChromeClient(new WebChromeClientCustomPoster());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Lets ad video autoplay without a tap; the setting exists only from API 17, hence
                // the version check.
                this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            // Cached resources are used whenever present, even when stale, and the network is used
            // only on a cache miss.
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // The client only logs page starts and errors; it does not override navigation, so the
            // WebView's default navigation handling applies.
            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    logMessage(ServerSideAdWebViewActivity.this, "Page Started :" + url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    logMessage(ServerSideAdWebViewActivity.this, "Error : " + error);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    logMessage(ServerSideAdWebViewActivity.this, "HTTP Error : " + errorResponse);
                }
            });
            if (this.url.contains("serverAdLocal")) {
                this.url = "file://" + this.url;
            }
            printLog("webView.loadUrl() : " + this.url);
            this.webView.loadUrl(this.url);
            // Built in onCreate, on the main thread, so closeRunnable runs on the main thread when
            // it fires.
            this.handler = new Handler();
            this.closeRunnable = new Runnable() {
                @Override
                public void run() {
                    ServerSideAdWebViewActivity.this.closeAd();
                }
            };
        } catch (Exception e) {
            initFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Releases the WebView and nulls the field; the null check lets this run after a setup that
     * failed before webView was found.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            if(webView != null)
            {
                webView.clearCache(false);
                webView.destroyDrawingCache();
                webView.destroy();
                webView = null;
            }
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
        }
    }
    @Override
    public void onPause() {
        // Pausing the WebView and removing the pending close means the countdown does not run
        // while the activity is in the background.
        super.onPause();
        if(initFailed)
            return;
        webView.onPause();
        handler.removeCallbacks(closeRunnable);
    }

    @Override
    @TargetApi(17)
    public void onResume() {
        // Each resume reloads the page and schedules a fresh close timer, so the timer restarts
        // from zero after every pause.
        super.onResume();

        if(!initFailed)
        {
            webView.onResume();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            handler.postDelayed(closeRunnable, timer);
        }

        if(pendingClose)
        {
            closeAd();
            pendingClose = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            setImmersiveMode();
        }
    }
    public class MyJSInterface {

        @JavascriptInterface
        public void logAnalyticsEvent(String eventName, String eventData) {
            Debug.log("<ServerSideAdWebView> " + eventName);
            Debug.log("<ServerSideAdWebView> " + eventData);

            DictionaryKeyValue eventFrame = new DictionaryKeyValue();
            parseParams(eventData, eventFrame);

            AnalyticsManager.logEvent("" + eventName, eventFrame, false);
        }

        /**
         * Each top-level key is trimmed and each value is stored as its string form, so {" level
         * ":3,"ok":true} gives "level"->"3" and "ok"->"true", and nested objects are stored as
         * JSON text. If parsing fails, the stack trace is printed and the map keeps only the pairs
         * added before the failure.
         */
        public final void parseParams(String paramsJson, DictionaryKeyValue valuesMap) {
            try {
                JSONObject paramJSON = new JSONObject(paramsJson);
                Iterator iter = paramJSON.keys();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    Debug.log("<ServerSideAdWebView> putting param key " + ("" + key).trim());
                    Debug.log("<ServerSideAdWebView> putting param value " + paramJSON.get(key));

                    valuesMap.put(("" + key).trim(), "" + paramJSON.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void openURL(String url) {
            Utility.openUrl(url);
        }

        @JavascriptInterface
        public void openURLInWebView(String url) {
            try {
                Intent intent = new Intent((Activity) ExtensionManager.context, ServerSideAdWebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("timer", 99999);
                ((Activity) ExtensionManager.context).startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void cancel() {
            logMessage(ServerSideAdWebViewActivity.this, "CANCEL CLICKED");
            closeAd();
        }

        @JavascriptInterface
        public void videoClicked(String url) {
            logMessage(ServerSideAdWebViewActivity.this, "VIDEO CLICKED");
            openURL(url);
        }

        @JavascriptInterface
        public void videoEnded() {
            logMessage(ServerSideAdWebViewActivity.this, "Video Ended");
        }

        @JavascriptInterface
        public void showMessage(String title, String message, String[] buttons){
            try{
                PlatformUtilities.showDialog(1,title,message,buttons);
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Hook run by closeAd just before finish; it does nothing here.
     */
    public final void onClosed(){}
}
