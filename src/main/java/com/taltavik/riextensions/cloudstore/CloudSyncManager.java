/*
 * Initializing only logs that cloud saving is unavailable; no sync starts and nothing is stored.
 */
package com.taltavik.riextensions.cloudstore;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Cloud saves, which need the games service sign-in (GPGSV2).
 */
public class CloudSyncManager {

    public static void initialize() {
        Debug.log("CloudSyncManager: no games service in this build");
    }
}
