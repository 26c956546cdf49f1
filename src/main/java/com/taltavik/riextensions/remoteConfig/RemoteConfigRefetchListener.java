/*
 * Callback for a refetch: onResult gets the config as an object and as JSON text, and onError
 * reports failure.
 */
package com.taltavik.riextensions.remoteConfig;

import org.json.JSONObject;

public interface RemoteConfigRefetchListener {
    void onResult(JSONObject configObject, String json);

    void onError();
}
