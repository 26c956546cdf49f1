/*
 * Passes "Chartboost" to the base, so each failed load's message names this network.
 */
package com.taltavik.riextensions.admanager.implementations;

/**
 * The Chartboost network of the waterfall; its SDK is not part of this build.
 */
public class ChartboostAd extends UnavailableNetworkAd {

    public ChartboostAd() {
        super("Chartboost");
    }
}
