/*
 * Passes "AdMob" to the base, so every failed load names this network.
 */
package com.taltavik.riextensions.admanager.implementations;

/**
 * The AdMob network of the waterfall; its SDK is not part of this build.
 */
public class AdmobAd extends UnavailableNetworkAd {

    public AdmobAd() {
        super("AdMob");
    }
}
