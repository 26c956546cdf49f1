/*
 * Passes "Facebook Audience Network" to the base, so each failed load's message names this
 * network.
 */
package com.taltavik.riextensions.admanager.implementations;

/**
 * The Facebook Audience Network network of the waterfall; its SDK is not part of this build.
 */
public class FacebookAd extends UnavailableNetworkAd {

    public FacebookAd() {
        super("Facebook Audience Network");
    }
}
