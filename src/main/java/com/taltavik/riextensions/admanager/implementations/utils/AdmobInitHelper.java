/*
 * init only logs one line and starts nothing, so each call just repeats that line.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Would start the AdMob SDK, which is not part of this build.
 */
public class AdmobInitHelper {

    public static void init() {
        Debug.log("AdmobInitHelper: the AdMob SDK is not in this build");
    }
}
