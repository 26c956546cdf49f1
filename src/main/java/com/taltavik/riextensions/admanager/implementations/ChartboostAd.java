package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.Debug;

/**
 * The Chartboost network of the waterfall. Its SDK is not part of this build, so every load fails
 * with that reason and the waterfall goes on to the next network.
 */
public class ChartboostAd extends Ad {

    public static void register() {
        Debug.log("ChartboostAd: the Chartboost SDK is not in this build");
    }

    @Override
    public boolean cache(String spot, String adUnitId) {
        prepare();
        reportError("Chartboost SDK is not in this build");
        return false;
    }

    @Override
    public void show(String spot) {
        AdManager.markAdDismissed();
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
