package com.taltavik.riextensions.admanager.implementations;

/**
 * The rewarded video of the Facebook Audience Network network; see FacebookAd.
 */
public class FacebookVideoAd extends FacebookAd {
}
