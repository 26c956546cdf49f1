/*
 * Overrides onDismissed only; completionState and cancelled come from UnityAd.
 */
package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.unity3d.ads.UnityAds;

/**
 * A rewarded Unity video. When it closes, a video watched to the end pays its reward through
 * AdManager.handleAdCompletion; one closed early is reported as skipped.
 */
public class UnityVideoAd extends UnityAd {

    @Override
    public void onDismissed() {
        // A cancelled ad neither pays a reward nor reports a skip, but the parent's onDismissed
        // still runs at the end in every case.
        if (!cancelled) {
            if (completionState == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                AdManager.handleAdCompletion(this);
            } else {
                // The listener may be unset, so it is checked before the skip is reported.
                AdManagerEvents events = AdManager.getAdManagerEvents();
                if (events != null)
                    events.onVideoSkipped();
            }
        }
        super.onDismissed();
    }
}
