/*
 * log does nothing unless enable has run. The tags are joined with commas and placed between the
 * prefix and the message.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.utilities.Debug;

/**
 * The analytics agent's log, written only while enabled (the "showLogs" analytics setting).
 */
public class RIAnalyticsDebug {
    public static boolean enabled;

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static void log(String message, String... tags) {
        // With no tags the join is empty, which leaves two spaces between the prefix and the
        // message.
        if (enabled)
            Debug.log("<<RIAnalytics>> " + String.join(",", tags) + " " + message);
    }
}
