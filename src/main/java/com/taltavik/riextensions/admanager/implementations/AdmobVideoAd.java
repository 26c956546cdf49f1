package com.taltavik.riextensions.admanager.implementations;

/**
 * The rewarded video of the AdMob network; see AdmobAd.
 */
public class AdmobVideoAd extends AdmobAd {
}
