/*
 * Stand-in for the Unity Ads SDK (an AAR, not served as a jar; its ad server can't be had). It
 * loads and shows nothing: a placement loads only after a test's own call to fill(), and a shown
 * ad completes (is rewarded) only after a test's own call to completeNextShow(); otherwise it is
 * reported skipped. Callbacks run on the calling thread.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    static final Set<String> filled = new HashSet<>();
    static final Set<String> loaded = new HashSet<>();
    static boolean completeNextShow;
    static boolean initialized;

    /** For tests: the next load of this placement fills. */
    public static void fill(String placementId) {
        filled.add(placementId);
    }

    /** For tests: the next shown ad is watched to the end. */
    public static void completeNextShow() {
        completeNextShow = true;
    }

    /** For tests: forgets fills, loads and grants. */
    public static void clear() {
        filled.clear();
        loaded.clear();
        completeNextShow = false;
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        // The context, game ID and test mode are ignored and this always succeeds, where real
        // initialization can report failure.
        initialized = true;
        if (listener != null)
            listener.onInitializationComplete();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        if (filled.remove(placementId)) {
            loaded.add(placementId);
            listener.onUnityAdsAdLoaded(placementId);
        } else {
            listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill for placement " + placementId);
        }
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        if (!loaded.remove(placementId)) {
            listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not ready");
            return;
        }
        listener.onUnityAdsShowStart(placementId);
        UnityAdsShowCompletionState state = completeNextShow ? UnityAdsShowCompletionState.COMPLETED : UnityAdsShowCompletionState.SKIPPED;
        completeNextShow = false;
        listener.onUnityAdsShowComplete(placementId, state);
    }

    public enum UnityAdsInitializationError {INTERNAL_ERROR}

    public enum UnityAdsLoadError {INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT}

    /**
     * This has fewer values than the real enum, which also has codes such as NO_CONNECTION and
     * ALREADY_SHOWING.
     */
    public enum UnityAdsShowError {NOT_INITIALIZED, NOT_READY, INTERNAL_ERROR}

    public enum UnityAdsShowCompletionState {SKIPPED, COMPLETED}
}
