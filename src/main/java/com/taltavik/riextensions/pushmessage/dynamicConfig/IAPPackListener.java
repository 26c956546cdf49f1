/*
 * Gets the pack as a raw JSONObject, so the listener parses its fields itself and must handle
 * null.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import org.json.JSONObject;

/**
 * Told of the IAP pack the server sent, or null when there is none.
 */
public interface IAPPackListener {
    void onPackReceived(JSONObject pack);
}
