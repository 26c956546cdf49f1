/*
 * Initializing only writes a log line; no saved game is read or written.
 */
package com.taltavik.riextensions.cloudstore;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Saved games in the cloud, which need the games service sign-in (GPGSV2).
 */
public class GoogleGameSyncV2 {

    public static void initialize() {
        Debug.log("GoogleGameSyncV2: no games service in this build");
    }
}
