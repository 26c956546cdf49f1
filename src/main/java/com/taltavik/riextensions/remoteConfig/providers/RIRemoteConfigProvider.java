/*
 * Builds the config dictionary from two sources. The first is values cached in a preferences
 * store, read only when they were saved under the current app version name. The second is the
 * remote_config.params object of ExtensionManager.serverConfig, whose values are put after the
 * cached ones. Once ready, the merged dictionary replaces the stored cache and the version name is
 * recorded. refetch repeats the server request on a single background thread, parses the reply
 * into the same dictionary, and uses ExtensionManager.serverFeedbackState to refuse a call while
 * another is pending. getString returns null, so callers read values from the dictionary instead.
 */
package com.taltavik.riextensions.remoteConfig.providers;

import android.content.SharedPreferences;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.remoteConfig.RemoteConfigProviderAbstract;
import com.taltavik.riextensions.remoteConfig.RemoteConfigRefetchListener;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class RIRemoteConfigProvider extends RemoteConfigProviderAbstract {
    /**
     * Created lazily by the first refetch and reused, so submitted refetches run one at a time in
     * order.
     */
    public ExecutorService executor;

    @Override
    public void loadConfig(final DictionaryKeyValue configKeys) {
        try {

            //Load Cached Config Data
            loadCachedConfig(configKeys);

            parseConfigParams(ExtensionManager.serverConfig, configKeys);

            // Readiness is signalled before the preferences writes, so consumers do not wait on
            // storage.
            markReady();
            //Store Config Data For Later Use
            storeConfigValues(configKeys);

            InitTracker.initCompleted("RiRC");

        } catch (Exception ignored){
        }
    }

    /**
     * Returns the raw response body, or null when building or sending the request throws or the
     * response is null.
     */
    public static String getServerConfig() {
        //Build Url and other params Required To ServerRequest
        String serverPathUrl = "https://backend.example/BackendManager/GalaxyWar1945SpaceShooter.php";

        //Build Server Request
        String response;

        try {
            //Build PostParams
            String postParams = Utility.buildUrlEncodedParams(Utility.buildPostParams(true));

            response = Utility.sendServerRequestCached(serverPathUrl, postParams, "POST", 101);
        } catch (Exception e) {
            return null;
        }

        if (response == null) {
            return null;
        }


        return response;
    }

    public static void storeConfigValues(DictionaryKeyValue configParams) {
        // Clearing first ensures keys absent from the new dictionary do not survive in the cache.
        clearStoredConfig();
        for (Object key : configParams.keys()) {
            logServerConfig("|---- Key: " + key + ", Value: " + configParams.get(key));
            storeConfigEntry((String) key, (String) configParams.get(key));
        }

        // Paired with the check in loadCachedConfig: the cache is accepted only while this
        // recorded version name matches the running app.
        Storage.setString("last_cached_version_name_serverside", Utility.getAppVersionName());
    }

    public static void clearStoredConfig() {
        try {
             Utility.clearPrefs("_ri_remote_config_");
        } catch (Exception ignored) {
        }
    }

    /**
     * A failing write is swallowed, so the remaining entries are still stored.
     */
    public static void storeConfigEntry(String key, String value) {
        try {
            logServerConfig("Storing Config Data - Key: " + key + ", Value: " + value);
            Utility.saveStringToPrefs("_ri_remote_config_", key, value);
        } catch (Exception ignored) {
        }
    }

    public static void logServerConfig(String info) {
        Debug.log("<<RI_Remote_Config - ServerSideRemoteConfig>> " + info);
    }

    @Override
    public String getString(String key) {
        // Values are not looked up here; they reach callers through the dictionary filled by
        // loadConfig and refetch.
        return null;
    }

    /**
     * A null response counts as completed init, and a response without remote_config changes
     * nothing. For {"remote_config":{"params":{"a":"1"}}} the loop puts a -> "1". On a parse error
     * the loop stops, but keys already put stay in the dictionary.
     */
    public void parseConfigParams(JSONObject response, DictionaryKeyValue configKeys) {
        if (response == null) {
            InitTracker.initCompleted("RiRC");
            return; //No Config Data Received
        }
        if (response.has("remote_config")) {
            try {
                JSONObject params = response.getJSONObject("remote_config").getJSONObject("params");
                JSONArray keys = params.names();
                if (keys != null) {
                    for (int i = 0; i < keys.length(); i++) {
                        String key = keys.getString(i);
                        String value = params.getString(key);
                        configKeys.put(key, value);
                    }
                }
            } catch (Exception e) {
                logKeyValue("RI_RemoteConfig", "Error while parsing data");
            }
        }
    }

    @Override
    public void refetch(final RemoteConfigRefetchListener listener, final DictionaryKeyValue configKeys) {

        // A second call while one is pending gets onError at once, and no extra request is made.
        if (ExtensionManager.serverFeedbackState == ExtensionManager.serverFeedbackRequestStates.pending) {//Fetch is already running
            if (listener != null) {
                listener.onError();
            }
            return;
        }

        // Set on the caller's thread before submission, so a call right after this one already
        // sees pending.
        ExtensionManager.serverFeedbackState = ExtensionManager.serverFeedbackRequestStates.pending;

        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final String refetchResponse = getServerConfig();

                try {
                    // A null or non-JSON response throws here and takes the catch path, which
                    // calls onResult with a null object and the raw response text.
                    JSONObject refetchConfig = new JSONObject(refetchResponse);
                    parseConfigParams(refetchConfig, configKeys);

                    if (listener != null) {
                        listener.onResult(refetchConfig, "Refetch Completed");
                    }

                    ExtensionManager.serverFeedbackState = ExtensionManager.serverFeedbackRequestStates.finished;
                } catch (Exception ignored) {
                    if (listener != null) {
                        listener.onResult(null, refetchResponse);
                    }

                    // Both paths set finished, so a later refetch is allowed either way.
                    ExtensionManager.serverFeedbackState = ExtensionManager.serverFeedbackRequestStates.finished;

                }

            }
        });
    }

    public void loadCachedConfig(DictionaryKeyValue configKeys) {
        //Try Loading Stored Values
        try {
            // Stored values are read only when they were written under the same app version name;
            // otherwise nothing is loaded.
            if (Storage.getString("last_cached_version_name_serverside", "").equals(Utility.getAppVersionName())) {

                logKeyValue("RI_RemoteConfig", "Reading Config Data from storage");
                SharedPreferences configDataStore = Utility.getPrefs("_ri_remote_config_");

                Map<String, ?> storedConfig = configDataStore.getAll();

                if (storedConfig != null) {
                    for (String configKey : storedConfig.keySet()) {

                        // Values from getAll are put with whatever type the preferences hold.
                        configKeys.put(configKey, storedConfig.get(configKey));
                        logKeyValue("RI_RemoteConfig", "|---- Offline Key: " + configKey + ", Value: " + storedConfig.get(configKey));
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
