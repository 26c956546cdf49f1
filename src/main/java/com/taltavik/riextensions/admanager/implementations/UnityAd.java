/*
 * Wraps the Unity Ads SDK as an Ad whose cache call blocks the calling thread. cache checks for
 * the app key and a per-spot id, initializes the SDK through UnityInitHelper, polls up to 10
 * seconds for the init flag, starts a load, and then sleeps in 500 ms steps until loading is
 * cleared. Only onLoaded, onFailed and cancel clear loading, and failed decides the result. show
 * passes the stored placementId to the SDK, and its start, click and completion callbacks reach
 * AdManager through small static forwarding helpers.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.UnityInitHelper;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import crash.reporting.log.CrashLog;

public class UnityAd extends Ad implements LifeCycleEventListener {
    /**
     * Set true when cache starts and cleared by onLoaded, onFailed or cancel; the wait loop at the
     * end of cache polls this flag.
     */
    public boolean loading = false;
    public boolean failed = false;
    public String placementId = null;
    /**
     * Static flag, cleared by init and by each show and set once the SDK reports that the ad
     * started; isReady returns it.
     */
    public static boolean adShown = false;
    public String spotName;
    /**
     * Set by cancel so that a later onDismissed does not report a dismissal to AdManager.
     */
    public boolean cancelled = false;
    public UnityAds.UnityAdsShowCompletionState completionState;
    public static void logUnity(String s) {
        Debug.log("UnityAdInterstitial>>> " + s);
    }

    public static void init() {
        logUnity("unity ad init");
        adShown = false;
    }

    public static void register() {
        init();
    }

    @Override
    public boolean cache(String spot, String placementId) {

        loading = true;

        spotName = spot;
        if (ExtensionManager.idsDict.get("unity_key") == null) {
            logUnity("unity_key not found");
            {
                return false;
            }
        }

        if (ExtensionManager.idsDict.get("unity_" + spot)
                == null) {
            logUnity("unity spot id not found");
            {
                return false;
            }
        }

        logUnity("Unity about to cache " + spot);

        try {
            // An exception here calls onFailed, and the init wait still runs. If init then
            // succeeds, the load is started, but loading is already false, so cache returns false
            // at once.
            UnityInitHelper.initialize();
        }catch (Exception e){
            onFailed();
        }

        // Wait for the SDK to finish initializing, up to the timeout
        long totalTimeMillis = 0L;
        long timeJump = 500L;
        long initTimeout = 10000L;
        boolean initialized;
        // Polls every 500 ms, up to 20 sleeps totalling 10000 ms; if init completes after 1.2 s,
        // the loop exits after the third sleep at 1500 ms.
        while (!(initialized = UnityInitHelper.initialized) && totalTimeMillis < initTimeout) {
            totalTimeMillis += timeJump;
            Utility.sleepMillis((int) timeJump);
        }
        if (!initialized) {
            reportError("InitTimedOut");
            return false;
        }

        prepare();
        this.placementId = placementId;

        UnityAds.load(placementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                markCached();
                loadedCallback(UnityAd.this);
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                // The SDK load error's ordinal is stored as the error code, and the message is
                // reported as the error.
                applyErrorCode(UnityAd.this, error.ordinal());
                setErrorMessage(UnityAd.this, message);
                logUnityMessage("onAdFailedToLoad: " + message);
                failedCallback(UnityAd.this);
            }
        });

        // This wait has no timeout of its own and ends only when a load callback or cancel clears
        // loading.
        while (loading) {
            Utility.sleepMillis(500);
        }

        if (failed) {
            logUnity("Returning false " + spot);
            return false;
        }
        logUnity("Returning True " + spot);
        return true;
    }

    /**
     * These static helpers only forward SDK listener events to the matching instance methods.
     */
    public static void loadedCallback(UnityAd adWrapper) {
        adWrapper.onLoaded();
    }

    public static void failedCallback(UnityAd adWrapper) {
        adWrapper.onFailed();
    }

    public static void shownCallback(UnityAd adWrapper) {
        adWrapper.onShown();
    }

    public static void clickCallback(UnityAd adWrapper) {
        adWrapper.onClicked();
    }

    public static void completeCallback(UnityAd adWrapper) {
        adWrapper.onCompleted();
    }

    public static void applyErrorCode(UnityAd adWrapper, float errorCode) {
        adWrapper.setErrorCode(errorCode);
    }

    public static void setErrorMessage(UnityAd adWrapper, String msg) {
        adWrapper.reportError(msg);
    }

    public static void logUnityMessage(String msg) {
        logUnity(msg);
    }

    /**
     * Also used for show failures; in every case it ends the cache wait with a failure.
     */
    public final void onFailed() {
        CrashLog.log("RI_UnityAd_onAdFailedToLoad1_" + spotName);
        loading = false;
        failed = true;
    }

    public final void onLoaded() {
        CrashLog.log("RI_UnityAd_onAdLoaded1_" + spotName);
        logUnity("unity ad loaded");
        loading = false;
        failed = false;
    }

    public final void onShown() {
        logUnity("unity ad shown");
        adShown = true;
        AdManager.notifyListenerShown();
    }

    public final void onClicked() {
        // Logs the click with the cache age, network name, spot and placement as event parameters.
        AdManager.logAdEvent(AdManager.interstitialClickedEvent,
                getCacheTimeInSec(), networkName, spotName, placementId);
    }

    public final void onCompleted() {
        logUnity("unity ad closed");
        onDismissed();
    }

    /**
     * Removes this ad from the lifecycle listeners; the dismissal is reported only when the ad was
     * not cancelled.
     */
    public void onDismissed() {
        ExtensionManager.lifeCycleListeners.remove(this);
        if (!cancelled) {
            CrashLog.log("RI_UnityAd_returnFromAd_" + spotName);
            AdManager.markAdDismissed();
        }
    }

    @Override
    public synchronized void cancel() {
        CrashLog.log("RI_UnityAd_cancelAd_" + spotName);
        cancelled = true;
        loading = false;
        failed = true;
    }

    @Override
    public boolean isReady() {
        // Blocks the calling thread for 6 seconds, then reports whether the SDK has signalled a
        // show start since the last show call.
        Utility.sleepMillis(6000);
        return adShown;
    }
    @Override
    public void show(String spot) {
        // Uses the placementId stored by the last cache and requires ExtensionManager.context to
        // be an Activity.
        adShown = false;
        CrashLog.log("RI_UnityAd_showAd_" + spotName);
        UnityAds.show((Activity) ExtensionManager.context, placementId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                failedCallback(UnityAd.this);
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                shownCallback(UnityAd.this);
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                clickCallback(UnityAd.this);
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                // Every completion state is recorded here and then treated as a close.
                completionState = state;
                completeCallback(UnityAd.this);

            }
        });
    }

    public void notifyClosed() {
        AdManager.notifyListenerDismissedAsync();
    }

    @Override
    public void onDestroy(Object activity) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    @Override
    public void onResume(Object activity) {

    }

    @Override
    public void onPause(Object activity) {

    }

    @Override
    public void onBackKey(Object activity) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
