/*
 * Keeps the panel manager's config object in a static for other code to read; it is null until
 * setPanelManagerConfig runs.
 */
package com.taltavik;

import org.json.JSONObject;

/**
 * Holds the panel manager settings that the app-initialize config hands on.
 */
public class SpotManager {
    public static JSONObject panelManagerConfig;

    public static void setPanelManagerConfig(JSONObject config) {
        panelManagerConfig = config;
    }
}
