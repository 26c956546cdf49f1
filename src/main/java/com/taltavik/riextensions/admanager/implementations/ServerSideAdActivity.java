/*
 * The launching intent carries clickUrl, spot, cacheTimeInSeconds and timer, and the image comes
 * from the static ServersideAd.sharedBitmap. onCreate builds the view, starts the close timer and
 * reports the ad as shown. A tap logs the click and reports it. Back and the timer both end in
 * closeAd, which does its work only once.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Shows a ServersideAd's image full screen. A tap opens its click URL; back, or the end of the
 * timer in milliseconds, closes it, and AdManager is told the ad was dismissed.
 */
public class ServerSideAdActivity extends Activity {
    public String clickUrl;
    public String spot;
    public float cacheTimeInSeconds;
    public Handler handler;
    /**
     * Set by the first closeAd, so the dismissal is reported once even when back and the timer
     * both fire.
     */
    public boolean closed;

    public final Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            closeAd();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clickUrl = getIntent().getStringExtra("clickUrl");
        spot = getIntent().getStringExtra("spot");
        cacheTimeInSeconds = getIntent().getFloatExtra("cacheTimeInSeconds", 0);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(ServersideAd.sharedBitmap);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged and reported before the URL opens, and the ad stays open;
                // only back or the timer closes it.
                AdManager.logAdEvent(AdManager.interstitialClickedEvent, cacheTimeInSeconds, "ServersideAd", spot, "NA");
                AdManager.notifyListenerClicked();
                Utility.openUrl(clickUrl);
            }
        });
        setContentView(image);
        handler = new Handler();
        // The "timer" extra is the delay in milliseconds before closeAd; without it, the default
        // in this call is used.
        handler.postDelayed(closeRunnable, getIntent().getIntExtra("timer", 99999));
        AdManager.notifyListenerShown();
    }

    @Override
    public void onBackPressed() {
        closeAd();
    }

    public void closeAd() {
        if (closed)
            return;
        closed = true;
        // Stops a pending timer, so after a back press it cannot fire again once the activity has
        // finished.
        handler.removeCallbacks(closeRunnable);
        AdManager.markAdDismissed();
        finish();
    }
}
