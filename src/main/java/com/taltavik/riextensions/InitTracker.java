/*
 * Keeps one shared table from module name to the text "success" or "failed". Only markSucceeded
 * and markFailed write to it; each holds the class lock for the write and then logs the outcome.
 * The other marking methods are aliases that forward to one of these two, so every path records
 * and logs in the same way.
 */
package com.taltavik.riextensions;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * Records how the initialization of each module ended, "success" or "failed", by module name.
 */
public class InitTracker {
    public static final DictionaryKeyValue states = new DictionaryKeyValue();

    public static synchronized void markSucceeded(String module) {
        states.put(module, "success");
        Debug.log("InitTracker: " + module + " initialized");
    }

    public static synchronized void markFailed(String module) {
        states.put(module, "failed");
        Debug.log("InitTracker: " + module + " failed to initialize");
    }

    public static void markSuccess(String module) {
        markSucceeded(module);
    }

    public static void markInitialized(String module) {
        markSucceeded(module);
    }

    public static void initCompleted(String module) {
        markSucceeded(module);
    }

    public static void markFailure(String module) {
        markFailed(module);
    }

    public static void initFailed(String module) {
        markFailed(module);
    }

    /**
     * The app-initialize config has been fetched, or its fetch has ended without one.
     */
    public static void onConfigLoaded() {
        // Recorded as a success in every case, including a fetch that ended without any config.
        markSucceeded("AppInitializeConfig");
    }
}
