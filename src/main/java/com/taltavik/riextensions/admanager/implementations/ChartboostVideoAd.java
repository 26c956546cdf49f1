package com.taltavik.riextensions.admanager.implementations;

/**
 * The rewarded video of the Chartboost network; see ChartboostAd.
 */
public class ChartboostVideoAd extends ChartboostAd {
}
