/*
 * Holds process-wide remote configuration in static state: a key-value dictionary first seeded
 * from a bundled XML defaults file, and a provider object that supplies remote values. Set-up runs
 * in order: initialize() creates the dictionaries and loads defaults. Then a provider is chosen,
 * loads into configValues and is polled for readiness. Settings are then pushed into ads,
 * analytics, asset bundles and notifications, and the registered listener is told. Lookups try a
 * non-empty dictionary entry first, then the provider, then the caller's default. Values meant to
 * persist go to the "_remote_config_" prefs through storeConfig, removeStoredConfig and
 * clearStoredConfig.
 */
package com.taltavik.riextensions.remoteConfig;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.noStubMethod;
import com.taltavik.riextensions.remoteConfig.providers.FireBaseRemoteConfigProvider;
import com.taltavik.riextensions.remoteConfig.providers.FlurryRemoteConfigProvider;
import com.taltavik.riextensions.remoteConfig.providers.RIRemoteConfigProvider;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.scheduledNotifications.NotificationManager;
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser;

import com.badlogic.gdx.Gdx;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RemoteConfigManager {
    /**
     * Set false by initialize() and true only as the last step of initProvider or initRiProvider,
     * after the listener has run; isReady() and refetch() depend on it.
     */
    public static boolean initialized;
    /**
     * Shared dictionary read by every getter and handed to the provider's loadConfig and refetch;
     * a non-empty entry here wins over the provider's value for the same key.
     */
    public static DictionaryKeyValue configValues;
    public static DictionaryKeyValue defaults;
    /**
     * notifyListener polls until this is non-null, so setListener must be called, possibly from
     * another thread, for initialization to finish.
     */
    public static RemoteConfigListener listener;
    public static RemoteConfigProviderAbstract provider;

    /**
     * Blocks the calling thread: up to 20 s for the provider, then until remote assets are ready
     * and a listener exists. Indexes 0, 1 and 3 select provider classes; other values leave
     * provider as it was. Unlike initRiProvider it does not call initialize(), so configValues is
     * passed as it stands.
     */
    public static void initProvider(int providerType) {
        switch (providerType) {
            case 0:
                provider = new FireBaseRemoteConfigProvider();
                break;
            case 1:
                provider = new FlurryRemoteConfigProvider();
                break;
            case 3:
                provider = new RIRemoteConfigProvider();
                break;
        }
        provider.loadConfig(configValues);
        // Budget in milliseconds spent in 100 ms steps, so at most 200 polls; if the provider
        // never becomes ready, set-up continues with whatever configValues holds, typically just
        // the defaults.
        int waitFor = 20000;
        while (waitFor > 0 && !provider.isReady()) {
            waitFor -= 100;
            Utility.sleepMillis(100);
        }
        // Settings are applied before the listener runs, so ad and analytics values are already in
        // place when it is called.
        applySettings();
        waitForRemoteAssets();
        notifyListener();
        initialized = true;

    }

    /**
     * Same sequence with the third provider class fixed, but it creates the dictionaries when
     * needed and skips waitForRemoteAssets.
     */
    @noStubMethod
    public static void initRiProvider() {
        if (configValues == null) initialize();
        provider = new RIRemoteConfigProvider();
        provider.loadConfig(configValues);
        int waitFor = 20000;
        while (waitFor > 0 && !provider.isReady()) {
            waitFor -= 100;
            Utility.sleepMillis(100);
        }
        applySettings();
        notifyListener();
        initialized = true;
    }


    /**
     * Any exception is swallowed, keeping whatever entries were added before the failure;
     * configValues must already exist or nothing is loaded.
     */
    @noStubMethod
    public static void loadDefaults() {
        try {
            if (PlatformService.isDesktop()) {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // Enables the standard JAXP secure-processing limits on the parser.
                final String FEATURE = "http://javax.xml.XMLConstants/feature/secure-processing";
                dbFactory.setFeature(FEATURE, true);
                final String projectPath = Gdx.files.getLocalStoragePath();
                // Cuts the local storage path at its last separator-plus-"assets"; for
                // "/game/android/assets/" this gives "/game/android" and the file
                // "/game/android/res/xml/remote_config_defaults.xml". A path with no such segment
                // makes substring throw, which ends the load.
                final String workingDir = projectPath.substring(0, projectPath.lastIndexOf(File.separator + "assets"));
                File file = new File(workingDir + File.separator + "res" + File.separator + "xml" + File.separator + "remote_config_defaults.xml");
                DocumentBuilder dBuilder = null;
                dBuilder = dbFactory.newDocumentBuilder();

                org.w3c.dom.Document doc = dBuilder.parse(file);

                org.w3c.dom.Element docElem = doc.getDocumentElement();
                NodeList nList = docElem.getElementsByTagName("entry");
                for (int index = 0; index < nList.getLength(); index++) {
                    // Takes the first key and value child of each entry; an entry lacking either
                    // throws and stops the remaining entries from loading.
                    String key = ((Element) nList.item(index)).getElementsByTagName("key").item(0).getTextContent();
                    String value = ((Element) nList.item(index)).getElementsByTagName("value").item(0).getTextContent();
                    configValues.put(key, value);
                }
            } else {
                // This local map shadows the static defaults field; entries go into configValues
                // only.
                Map<String, String> defaults = DefaultsXmlParser.getDefaultsFromXml((Context) ExtensionManager.context, R.xml.remote_config_defaults);
                for (Map.Entry<String, String> entry : defaults.entrySet()) {
                    configValues.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
        }
    }

    @noStubMethod
    public static Set<String> getKeysWithPrefix(String prefix) {
        Set<String> keysWithPrefix = new HashSet<String>();
        try {
            if (RemoteConfigManager.provider == null || !RemoteConfigManager.provider.isReady()) return keysWithPrefix;
            final Object[] keys = configValues.keys();
            for (int index = 0; index < keys.length; index++) {
                String key = (String) keys[index];
                if (key.startsWith(prefix)) keysWithPrefix.add(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keysWithPrefix;
    }

    @noStubMethod
    public static String getConfigValue(final String key, final String defaultValue) {
        // Order is non-empty dictionary value, then non-empty provider string, then defaultValue;
        // a key stored as "" with the provider returning "5" yields "5", and both empty yields
        // defaultValue.
        if ((configValues != null && configValues.containsKey(key)) && !configValues.get(key).toString().equalsIgnoreCase(""))
            return configValues.get(key).toString();
        if (provider != null) {
            String remoteConfigValue = provider.getString(key);
            if (remoteConfigValue != null && !remoteConfigValue.equals("")) {
                return remoteConfigValue;
            }
        }
        return defaultValue;
    }


    @noStubMethod
    public static String getConfigString(final String key) {
        // Unlike getConfigValue, an empty string from the provider is returned as it is; "" comes
        // back when neither source has the key.
        if ((configValues != null && configValues.containsKey(key)) && !configValues.get(key).toString().equalsIgnoreCase(""))
            return configValues.get(key).toString();
        String remoteConfigValue = provider != null ? provider.getString(key) : null;
        if (remoteConfigValue != null) {
            return remoteConfigValue;
        }
        return "";
    }

    public static String getString(final String key) {
        return getConfigString(key);
    }

    public static String getValue(final String key, final String defaultValue) {
        return getConfigValue(key, defaultValue);
    }

    /**
     * Reports manager initialization, not provider readiness.
     */
    public static boolean isReady() {
        return isInitialized();
    }

    @noStubMethod
    public static void initialize() {
        // Calling this again discards all current values and reloads defaults only.
        initialized = false;
        configValues = new DictionaryKeyValue();
        defaults = new DictionaryKeyValue();
        loadDefaults();

    }

    @noStubMethod
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Removes all stored config data: deletes the prefs entirely when deleteEntirely is set, otherwise only clears them.
     */
    @noStubMethod
    public static void clearStoredConfig(boolean deleteEntirely) {
        log("removeAllConfigDataFromStorage");
        if (deleteEntirely) Utility.deletePrefs("_remote_config_");
        else Utility.clearPrefs("_remote_config_");
    }

    @noStubMethod
    public static void notifyListener() {
        try {
            // Block until a listener has been registered
            while (listener == null) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Any exception from the listener or the debug output is swallowed here.
            listener.onRemoteConfigFetched();
            {
                if (AnalyticsManager.isDebugMode()) {
                    Utility.showToast("FlurryKey = " + ExtensionManager.idsDict.get("flurry_key"), 4000);
                    System.out.println("FlurryKey=" + ExtensionManager.idsDict.get("flurry_key"));
                }
            }
        } catch (Exception ignore) {
        }
    }

    @noStubMethod
    public static DictionaryKeyValue jsonToDictionary(JSONObject object) {
        DictionaryKeyValue data = null;
        try {
            data = new DictionaryKeyValue();
            JSONArray keys = object.names();
            if (keys != null) {
                for (int index = 0; index < keys.length(); index++) {
                    String key = keys.getString(index);
                    data.put(key, object.getString(key));
                }
            }

            return data;
        } catch (Exception ignore) {
        }

        return null;
    }


    public static void log(String s) {
        Debug.log("<<RemoteConfig>> " + s);
    }

    @noStubMethod
    public static void applySettings() {
        try {
            if (getConfigValue("show_event_log_toast", null) != null) {
                boolean showEventLogToast = false;
                try {
                    // parseBoolean does not throw; any text but "true" in any letter case gives
                    // false.
                    showEventLogToast = Boolean.parseBoolean(getConfigValue("show_event_log_toast", "false"));
                } catch (Exception ignore) {
                }
                AnalyticsManager.setShowEventLogToast(showEventLogToast);
            }
        } catch (Exception ignored) {
        }

        try {
            if (getConfigValue("store_data", null) != null) {
                // Members of this JSON object are persisted one by one; {"coins":"100"} leads to
                // storeConfig("coins", "100").
                JSONObject storeData = new JSONObject(getConfigValue("store_data", null));
                DictionaryKeyValue storeDataDictionary = jsonToDictionary(storeData);
                if (storeDataDictionary != null) {
                    Object[] keys = storeDataDictionary.keys();
                    for (Object key : keys) {
                        log("|---- Key: " + key + ", Value: " + storeDataDictionary.get(key));
                        if (storeDataDictionary.containsKey(key.toString()))
                            storeConfig((String) key, (String) storeDataDictionary.get(key));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Store Data");
        }

        try {
            if (getConfigValue("clear_data", null) != null) {
                // Only member names matter here; the values are logged and otherwise ignored.
                JSONObject clearData = new JSONObject(getConfigValue("clear_data", null));
                DictionaryKeyValue clearDataDictionary = jsonToDictionary(clearData);
                if (clearDataDictionary != null) {
                    Object[] keys = clearDataDictionary.keys();
                    for (Object key : keys) {
                        log("|---- Key: " + key + ", Value: " + clearDataDictionary.get(key));
                        if (clearDataDictionary.containsKey(key.toString()))
                            removeStoredConfig((String) key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Clear Data");
        }

        try {
            // Any non-empty value clears the prefs, even "false"; because this runs after
            // store_data, values stored in the same pass are wiped too.
            if (getConfigValue("clear_all", null) != null) {
                clearStoredConfig(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Clear All Data");
        }

        try {
            if (getConfigValue("adInterval", null) != null) {
                // A non-integer value throws NumberFormatException, which is caught, leaving the
                // previous interval.
                AdManager.interstitialIntervalSec = Integer.parseInt(getConfigValue("adInterval", "60"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }

        try {
            if (getConfigValue("DELETE_OLD_LEVELS_BUFFER", null) != null) {
                AssetsBundleManager.cacheLimit = Integer.parseInt(getConfigValue("DELETE_OLD_LEVELS_BUFFER", "10"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }

        try {
            if (getConfigValue("CHAINING_LEVELS", null) != null) {
                AssetsBundleManager.setPreloadBatchSize(Integer.parseInt(getConfigValue("CHAINING_LEVELS", "10")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }

        try {
            if (getConfigValue("checksum_changed_preload_count", null) != null) {
                // Kept as raw text in storage; it is not parsed here.
                Storage.setString("checksum_changed_preload_count", getConfigValue("checksum_changed_preload_count", "3"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }

        try {
            if (getConfigValue("log_data", null) != null) {
                JSONObject logsJson = new JSONObject(getConfigValue("log_data", "{}"));
                AnalyticsManager.setLogData(logsJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getConfigValue("perSessionFirstAdTime", null) != null) {
                AdManager.firstAdIntervalSec = Integer.parseInt(getConfigValue("perSessionFirstAdTime", "0"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set perSessionFirstAdTime..");
        }

        try {
            if (getConfigValue("notificationConfig", null) != null) {
                NotificationManager.scheduleFromJson(getConfigValue("notificationConfig", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to schedule Notifications from remote config..");
        }
        try {
            // Requests permission only for the exact text "true" and only while no rationale is
            // due; shouldShowRequestPermissionRationale returns true after the user has declined
            // before.
            if (getConfigValue("showAutoNotificationPermission", "false").equals("true") && !ActivityCompat.shouldShowRequestPermissionRationale(((Activity) ExtensionManager.context), "android.permission.POST_NOTIFICATIONS"))
                NotificationManager.requestNotificationPermission();
        } catch (Error error) {
            error.printStackTrace();
        }
    }


    /**
     * Spins in 10 ms steps with no time limit until ExtensionGDX is ready; totalSleep counts only
     * the requested sleep, so 30 polls report 300. It then builds bundle metadata and checks
     * checksums against the server config's "remote_asset" object, printing and ignoring failures.
     */
    public static void waitForRemoteAssets() {
        try {
            long totalSleep = 0;
            try {
                while (!ExtensionGDX.isReady()) {
                    totalSleep = totalSleep + 10;
                    Utility.sleepMillis(10);
                }
                System.out.println("Total Sleep for Remote Asset init " + totalSleep);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AssetsBundleManager.BundlesMetaData bundlesMetaData = AssetsBundleManager.buildMetaData();
                JSONObject serverConfig = ExtensionManager.serverConfig.getJSONObject("remote_asset");
                AssetsBundleManager.verifyChecksums(bundlesMetaData.bundleNames, serverConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void refetch(RemoteConfigRefetchListener refetchListener) {
        // Fails fast through onError when set-up has not finished or the provider is not ready; a
        // null listener just gets no callback.
        if (!initialized || provider == null || !provider.isReady()) {
            if (refetchListener != null) refetchListener.onError();
            return;
        }
        // The shared dictionary is passed on, so the provider works on the same values the getters
        // read.
        provider.refetch(refetchListener, configValues);
    }

    @noStubMethod
    public static void setListener(RemoteConfigListener listenerT) {
        listener = listenerT;
    }

    @noStubMethod
    public static void removeStoredConfig(final String key) {
        log("removeConfigDataFromStorage");
        // Removes one key from the same prefs that storeConfig writes to.
        Utility.removePrefFrom("_remote_config_", key);
    }

    @noStubMethod
    public static void storeConfig(final String key, String value) {
        log("Storing Config Data - Key: " + key + ", Value: " + value);
        Utility.saveStringToPrefs("_remote_config_", key, value);
    }
}
