/*
 * The game implements this interface. Every method except onAdDismissed must be written;
 * onAdDismissed does nothing by default.
 */
package com.taltavik.riextensions.admanager;

/**
 * The game's listener for ads, set with AdManager.setAdManagerEvents.
 */
public interface AdManagerEvents {
    /** A video was watched to the end: grant its reward. */
    void onReward();

    void onAdClicked();

    /** A video was closed before its end. */
    void onVideoSkipped();

    void onAdClosed();

    void onAdShown();

    void onAdDownloadEvent(String adSpot);

    void onAdDownloadFailed(String adSpot);

    /** An interstitial was skipped without being shown. */
    default void onAdDismissed() {
    }
}
