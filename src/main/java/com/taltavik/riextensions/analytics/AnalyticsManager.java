/*
 * logEvent is the one path to the agent. The consent check comes first; then the parameters become
 * a text map, which is logged, shown as a toast when asked, and handed to RIAnalyticsAgent. The
 * JSON, permission and purchase methods only build a DictionaryKeyValue and call logEvent, so
 * consent covers them all. initialize starts the agent, and onExit asks it to upload what it has
 * cached.
 */
package com.taltavik.riextensions.analytics;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The extensions' and the game's analytics: events go to the RI analytics agent, which batches
 * them and uploads them to the analytics server. Nothing is sent without the user's consent.
 */
public class AnalyticsManager {
    /**
     * true by default. After setUserConsent(false), every event is dropped before it is logged
     * anywhere, even locally.
     */
    public static boolean userConsent = true;
    public static boolean showEventLogToast;
    public static boolean debugMode;

    public static void onCreate() {
        // The agent is shut down here; initialize is what starts it.
        RIAnalyticsAgent.shutdown();
    }

    public static void initialize() {
        RIAnalyticsAgent.initialize();
    }

    public static void onExit() {
        // Asks the agent to upload the events it has cached so far.
        RIAnalyticsAgent.uploadCachedData();
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static void setShowEventLogToast(boolean show) {
        showEventLogToast = show;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * The values are sent as text. timed is kept for the callers' form; an event has no duration
     * here.
     */
    public static void logEvent(String eventName, DictionaryKeyValue params, boolean timed) {
        if (!userConsent)
            return;
        Map<String, String> parameters = new HashMap<>();
        if (params != null) {
            // Keys and values become text through "" +, so a null value arrives as "null" and the
            // number 3 as "3".
            for (Object key : params.keys())
                parameters.put("" + key, "" + params.get(key));
        }
        Debug.log("Analytics event " + eventName + " " + parameters);
        if (showEventLogToast)
            Utility.showToast(eventName + " " + parameters, 2000);
        // The third argument is always null from here.
        RIAnalyticsAgent.logEvent(eventName, parameters, null);
    }

    public static void logCustomEvent(String eventName, DictionaryKeyValue params, boolean timed) {
        logEvent(eventName, params, timed);
    }

    /**
     * Logs the events a server response carries: each key is an event name, its object the
     * event's parameters.
     */
    public static void logEventsFromJson(JSONObject events) {
        for (Iterator<String> names = events.keys(); names.hasNext(); ) {
            String name = names.next();
            DictionaryKeyValue params = new DictionaryKeyValue();
            // A value that is not a JSON object gives an empty parameter set, and the event is
            // still logged under its name. For {"a":{"x":1},"b":5}, both a and b are logged, with
            // b carrying no parameters.
            JSONObject values = events.optJSONObject(name);
            if (values != null) {
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, values.opt(key));
                }
            }
            logEvent(name, params, false);
        }
    }

    public static void logServerEvents(JSONObject events) {
        logEventsFromJson(events);
    }

    public static void setLogData(JSONObject events) {
        logEventsFromJson(events);
    }

    public static void logPermissionRequest(String permission) {
        logPermissionEvent("ri_permission_requested", permission);
    }

    public static void logPermissionGranted(String permission) {
        logPermissionEvent("ri_permission_granted", permission);
    }

    public static void logPermissionDenied(String permission) {
        logPermissionEvent("ri_permission_denied", permission);
    }

    public static void logPermissionEvent(String eventName, String permission) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("permission", permission);
        logEvent(eventName, params, false);
    }

    public static void logPurchase(String productName, String productId, int quantity, double price, String currencyCode, String transactionId, DictionaryKeyValue affiliation) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        // affiliation goes in first and the purchase fields after, so for a shared key the
        // purchase field is the last one put.
        if (affiliation != null)
            params.putAll(affiliation);
        params.put("productName", productName);
        params.put("productId", productId);
        params.put("quantity", quantity);
        params.put("price", price);
        params.put("currencyCode", currencyCode);
        params.put("transactionId", transactionId);
        logEvent("ri_purchase", params, false);
    }
}
