/*
 * Sign-in always fails at once: connect logs and then reports the failure through GPGS, while
 * initialize only sets a flag and disconnect does nothing.
 */
package com.taltavik.riextensions.cloudstore;

import com.taltavik.riextensions.gpgs.GPGS;
import com.taltavik.riextensions.utilities.Debug;

/**
 * Sign-in to the games service. The service is not part of this build, so signing in fails.
 */
public class GPGSV2 {
    /**
     * Set by initialize and never cleared in this class.
     */
    public static boolean initialized;

    public static void initialize() {
        initialized = true;
    }

    public static void connect() {
        Debug.log("GPGSV2: no games service in this build");
        GPGS.notifyConnectionFailed();
    }

    public static void disconnect() {
    }
}
