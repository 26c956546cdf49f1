/*
 * Keeps one lazily created instance and reuses it; initialize only creates it, and startTracking
 * only writes a log line, so these calls may come in any order and track nothing.
 */
package com.taltavik.riextensions.appsflyer;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Install attribution. Its SDK and service are not part of this build, so nothing is tracked.
 */
public class AppsFlyerManager {
    public static AppsFlyerManager instance;

    /**
     * Created on the first call and shared by every later caller.
     */
    public static AppsFlyerManager getInstance() {
        if (instance == null)
            instance = new AppsFlyerManager();
        return instance;
    }

    public static void initialize() {
        getInstance();
    }

    public void startTracking() {
        Debug.log("AppsFlyerManager: no attribution service in this build");
    }
}
