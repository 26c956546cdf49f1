/*
 * One view is made lazily by ensureInstance, only when the context is an activity, and added at
 * zero size, so resizeAd and setPosition must place it. loadAd remembers the spot and URL and
 * loads a local page from PromoAnimationManager's spot; hidden keeps a later load invisible until
 * unhideAd. dismissAd forgets the spot, so unhideAd no longer shows it, and blanks the page.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.admanager.promoanims.PromoSpot;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

/**
 * The transparent web view over the game in which a promo spot's animation plays. A tap opens
 * the spot's promo URL. Its methods run on the main thread.
 */
public class PromoAdView {
    public static PromoAdView instance;

    public final WebView webView;
    public String spotId;
    public String promoUrl;
    public boolean hidden;

    public PromoAdView(Activity activity) {
        webView = new WebView(activity);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript and file access let the local animation page and its files run.
        webView.getSettings().setAllowFileAccess(true);
        webView.setVisibility(View.GONE);
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerClick();
            }
        });
        activity.addContentView(webView, new FrameLayout.LayoutParams(0, 0));
    }

    public static void ensureInstance() {
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread, where the view is made; without an activity no view
                // exists and instance stays null.
                if (instance == null && ExtensionManager.context instanceof Activity)
                    instance = new PromoAdView((Activity) ExtensionManager.context);
            }
        });
    }

    /**
     * Plays the spot's downloaded page: its first .html file, else its first file.
     */
    public void loadAd(String spotId, String promoUrl) {
        this.spotId = spotId;
        this.promoUrl = promoUrl;
        PromoSpot spot = PromoAnimationManager.findSpot(spotId);
        // Stops here when the spot has no files, but spotId and promoUrl are already replaced, so
        // a tap opens the new URL.
        if (spot == null || spot.files == null || spot.files.length == 0)
            return;
        // For example [a.png, b.html, c.html] loads b.html, and [a.png, b.js] loads a.png.
        File page = spot.files[0];
        for (File file : spot.files) {
            if (file.getName().endsWith(".html")) {
                page = file;
                break;
            }
        }
        webView.loadUrl("file://" + page.getPath());
        if (!hidden)
            webView.setVisibility(View.VISIBLE);
    }

    public void resizeAd(float width, float height) {
        // Changes the layout params the view was added with; sizes are truncated to whole pixels.
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.width = (int) width;
        params.height = (int) height;
        webView.setLayoutParams(params);
    }

    public void setPosition(float x, float y) {
        webView.setX(x);
        webView.setY(y);
    }

    public void hideAd() {
        hidden = true;
        webView.setVisibility(View.GONE);
    }

    public void unhideAd() {
        hidden = false;
        // Shows nothing when no spot was loaded or it was dismissed.
        if (spotId != null)
            webView.setVisibility(View.VISIBLE);
    }

    public void dismissAd() {
        spotId = null;
        promoUrl = null;
        webView.setVisibility(View.GONE);
        webView.loadUrl("about:blank");
    }

    public void triggerClick() {
        if (promoUrl != null)
            Utility.openUrl(promoUrl);
    }
}
