/*
 * readConfig copies one remote flag into the static experimentEnabled, which stays false until
 * readConfig runs.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

/**
 * Reads the remote settings a level starts with: "experimentEnabled" ("true" turns on the
 * experiment's save-me and game-over screens).
 */
public class RemoteConfigReader {
    public static boolean experimentEnabled;

    public static void readConfig() {
        try {
            // Anything other than "true", ignoring case, parses to false.
            experimentEnabled = Boolean.parseBoolean(RemoteConfigManager.getValue("experimentEnabled", "false"));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception leaves the experiment off.
            experimentEnabled = false;
        }
    }
}
