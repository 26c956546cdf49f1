/*
 * started keeps a second initialize from starting the SDK again, and initialized tells callers
 * that the SDK reported ready. A reported failure clears started, so a later initialize tries once
 * more.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

/**
 * Starts the Unity Ads SDK once, with the game id "unity_key" of ExtensionManager.idsDict;
 * initialized turns true when the SDK reports it is ready.
 */
public class UnityInitHelper {
    public static volatile boolean initialized;
    public static boolean started;

    /**
     * synchronized, so two threads cannot both pass the started check.
     */
    public static synchronized void initialize() {
        if (started)
            return;
        // Set before the SDK call, so a call that arrives while the first is still pending returns
        // at once.
        started = true;
        UnityAds.initialize((Context) ExtensionManager.context, "" + ExtensionManager.idsDict.get("unity_key"), false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                initialized = true;
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                started = false;
                Debug.log("Unity Ads initialization failed: " + message);
            }
        });
    }
}
