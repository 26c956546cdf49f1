/*
 * Holds app-wide settings that come from a remote configuration endpoint, kept in a lazily created
 * singleton. fetchConfig calls fetchRemoteConfig, which POSTs device parameters and parses the
 * reply into remoteConfigJson. If the request fails, fetchRemoteConfig falls back to a copy stored
 * earlier. In the normal pass, fetchConfig then registers the excluded parameter keys and calls
 * applyRemoteConfig, which copies the known keys into fields. A second pass that includes
 * sensitive identifiers sends the request but does not keep its reply; checkLoopbackStatus starts
 * that pass when the stored status asks for it. checkSessionTimeout restarts a session after a
 * period of inactivity, and reset rebuilds the singleton.
 */
package com.taltavik.riextensions.remoteConfig;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.taltavik.SpotManager;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InstallReferrer.InstallReferrerUtility;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppInitializeConfig {
    /**
     * Created on demand by getInstance. reset sets it to null, so the next access starts again
     * from the field initializers.
     */
    public static AppInitializeConfig instance;
    public boolean showEventLogToast;
    public boolean muteSoundOnAdShown;
    /**
     * Cleared on every applyRemoteConfig call and set again only when the config contains the
     * extension list key.
     */
    public JSONArray extensionList;
    public boolean logGameTimeSpent;
    /**
     * Forced back to false at the start of each applyRemoteConfig call and then taken from the
     * config's sensitive-info key.
     */
    public boolean sensitiveInfoEnabled;
    public int responseConnectionTimeout = 30000;
    public int responseReadTimeout = 30000;
    public int appsFlyerTimeout = 5000;
    /**
     * This field is static, like useSystemTimeForSubscription below, so reset does not restore it.
     * A value applied from an earlier config survives the rebuilt instance.
     */
    public static int extensionInitLogTimeout = 60000;
    public static boolean useSystemTimeForSubscription = true;
    public boolean enableCachedServerResponse = false;
    public boolean pause3rdPartyMusic = false;
    public String country = null;
    /**
     * Stays -1 until applyRemoteConfig or loadRemoteConfigSource runs. Those set it to 0, to 3 or
     * to the server's remote_config_source value.
     */
    public int remoteConfigSource = -1;
    public boolean downloadOneAdAtATime = true;
    public boolean shutDownExecutorsOnDestroy = false;
    public boolean useDynamicConfigOnlyRequest = false;
    /**
     * Holds the last reply parsed in the normal pass, or else the copy read back from Storage. It
     * is null only when neither has been available.
     */
    public JSONObject remoteConfigJson = null;
    /**
     * Both ANR times stay -1 unless the anr_watchdog_config object supplies them.
     */
    public int anrKillTime = -1;
    public int anrReportTime = -1;
    public String threadDumpFilters = "*";
    public String reportFilters = "*";
    public boolean allowLoggingBeforeDie = false;
    public boolean loadEmptyWebView = false;
    public boolean logCrashFromStorage = false;
    public boolean watchInMessageQueue = false;

    /**
     * ri analytics relative values
     */
    public boolean analyticsEnabled = false;
    public boolean showLogs;
    /**
     * These initial analytics values differ from setDefaultAnalyticsConfig, for example a gap of 3
     * against 15 and a chunk size of 8192 against 7800. applyRemoteConfig always calls
     * setDefaultAnalyticsConfig first, so the values here only hold before it runs.
     */
    public int workManagerDelayInSeconds = 15;
    public int workManagerGapInSeconds = 3;
    public int maxWorkManagerJobs = 20;
    public int chunkSizeInBytes = 8192;
    public long uploadTimeThresholdInSeconds = 30;
    public String analyticsUrl = null;
    public long failedUploadAutoScheduleDelay = 10;

    /**
     * Session Timeout Values
     */
    public long sessionTimeoutInMinutes = -1;
    /**
     * The sessionTimeoutInMinutes default of -1 turns the timeout off, because checkSessionTimeout
     * acts only on a positive value.
     */
    public boolean recreateActivityOnTimeout = false;


    /**
     * Splits the comma-separated paramExcludeList string and registers each piece as a lower-case
     * key. For example, "a,b" gives two calls, for "a" and "b". Pieces are not trimmed, so "a, b"
     * registers " b" with its space. A missing key or a null config does nothing, and errors are
     * printed and then swallowed.
     */
    public static void applyParamExcludeList() {
        try {
            JSONObject excludeJson = getInstance().remoteConfigJson;
            if (excludeJson != null && excludeJson.has("paramExcludeList")) {
                String[] values = excludeJson.getString("paramExcludeList").split(",");
                for (int i = 0; i < values.length; i++) {
                    ExtensionManager.registerLowerCaseKey(values[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily builds the shared instance on first use. After reset, the next call returns a fresh
     * object.
     */
    public static AppInitializeConfig getInstance() {
        if (instance == null) {
            instance = new AppInitializeConfig();
        }
        return instance;
    }

    /**
     * With hasSensitiveInfo false, the steps run in order: fetch, register exclusions, apply to
     * fields. With true, only the fetch runs and nothing is applied. Any exception is dropped
     * without a trace.
     */
    public static void fetchConfig(boolean hasSensitiveInfo) {
        try {
            getInstance().fetchRemoteConfig(hasSensitiveInfo);
            if (!hasSensitiveInfo) {
                applyParamExcludeList();
                getInstance().applyRemoteConfig();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Discards every instance field back to its initializer, while the static fields keep their
     * values. remoteConfigSource is then derived again from stored preferences.
     */
    public static void reset() {
        instance = null;
        try {
            getInstance().loadRemoteConfigSource();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAllowLoggingBeforeDie() {
        return allowLoggingBeforeDie;
    }

    public boolean isShowLogs() {
        return showLogs;
    }

    public boolean isCachedResponseEnabled() {
        return enableCachedServerResponse;
    }

    public boolean isLogCrashFromStorage() {
        return logCrashFromStorage;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    /**
     * Switches analytics on with fixed upload settings. parseAnalyticsConfig also uses this as its
     * fallback when any key is missing or malformed.
     */
    public final void setDefaultAnalyticsConfig() {
        try {
            analyticsEnabled = true;
            showLogs = false;
            workManagerDelayInSeconds = 15;
            workManagerGapInSeconds = 15;
            chunkSizeInBytes = 7800;
            maxWorkManagerJobs = 20;
            analyticsUrl = "https://analytics.example/analytics_all_games.php";
            uploadTimeThresholdInSeconds = 30;
            failedUploadAutoScheduleDelay = 10;
        } catch (Exception e) {
            analyticsEnabled = false;
            e.printStackTrace();
        }
    }

    /**
     * Every key is read as a string and then parsed, in order. If any one is missing or fails to
     * parse, the whole set reverts to the defaults, overwriting keys already read. For example,
     * {"enabled":"false"} alone fails at showLogs, so analyticsEnabled ends up true.
     * Boolean.parseBoolean treats any text other than "true" (ignoring case) as false.
     */
    public final void parseAnalyticsConfig(JSONObject analyticConfig) {
        try {
            analyticsEnabled = Boolean.parseBoolean(analyticConfig.getString("enabled"));
            showLogs = Boolean.parseBoolean(analyticConfig.getString("showLogs"));
            workManagerDelayInSeconds = Integer.parseInt(analyticConfig.getString("workManagerDelayInSeconds"));
            workManagerGapInSeconds = Integer.parseInt(analyticConfig.getString("workManagerGapInSeconds"));
            chunkSizeInBytes = Integer.parseInt(analyticConfig.getString("chunkSizeInBytes"));
            maxWorkManagerJobs = Integer.parseInt(analyticConfig.getString("maxWorkManagerJobs"));
            analyticsUrl = analyticConfig.getString("analyticsURL");
            uploadTimeThresholdInSeconds = Long.parseLong(analyticConfig.getString("uploadTimeThresholdInSeconds"));
            failedUploadAutoScheduleDelay = Long.parseLong(analyticConfig.getString("failedUploadAutoScheduleDelay"));
        } catch (Exception e) {
            setDefaultAnalyticsConfig();
            e.printStackTrace();
        }
    }

    /**
     * Unlike the analytics parser, a failure here resets nothing. If the minutes value parses but
     * recreateActivityOnTimeout is missing, the minutes are kept and the flag keeps its prior
     * value.
     */
    public final void parseSessionTimeoutConfig(JSONObject sessionTimeoutConfig) {
        try {
            sessionTimeoutInMinutes = Long.parseLong(sessionTimeoutConfig.getString("sessionTimeoutInMinutes"));
            recreateActivityOnTimeout = Boolean.parseBoolean(sessionTimeoutConfig.getString("recreateActivityOnTimeout"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowEventLogToast() {
        return showEventLogToast;
    }

    /**
     * Looks for "loopbackWithSensitiveInfo" as a case-insensitive substring of status, so
     * "LOOPBACKWITHSENSITIVEINFO_x" matches. A match runs a second fetch that includes the
     * sensitive identifiers.
     */
    public void checkLoopbackStatus() {
        try {
            if (remoteConfigJson != null && remoteConfigJson.has("status")) {
                String status = remoteConfigJson.getString("status");
                if (status.toLowerCase(Locale.ENGLISH).contains("loopbackWithSensitiveInfo".toLowerCase(Locale.ENGLISH))) {
                    fetchConfig(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lastEventTime is compared with System.currentTimeMillis, so it is epoch milliseconds. A
     * zero, negative or future value does nothing. The idle time is truncated to whole minutes:
     * with a 30-minute timeout, 29m59s gives 29 and no restart, while 30m10s gives 30 and triggers
     * one.
     */
    public void checkSessionTimeout(long lastEventTime) {
        if (lastEventTime > 0) {
            long difference = System.currentTimeMillis() - lastEventTime;
            if (difference > 0 && sessionTimeoutInMinutes > 0) {
                long differenceInMinutes = TimeUnit.MILLISECONDS.toMinutes(difference);
                if (differenceInMinutes >= AppInitializeConfig.getInstance().sessionTimeoutInMinutes) {
                    if (recreateActivityOnTimeout) {
                        ((Activity) ExtensionManager.context).recreate();
                    } else {
                        // Without recreating, a new session is started in place. The last event
                        // time and launch count are updated, a ri_session_start event is logged
                        // with the OS version and install campaign, and then the remote config is
                        // fetched again.
                        RIAnalyticsAgent.updateLastEventTime();
                        ExtensionManager.updateLaunchCount();
                        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                        dictionaryKeyValue.put("osVersion", Build.VERSION.RELEASE);
                        dictionaryKeyValue.put("campaign", InstallReferrerUtility.getInstance().getCampaign());
                        AnalyticsManager.logEvent("ri_session_start", dictionaryKeyValue, false);
                        try {
                            // A failed refetch is only printed and does not undo the session start
                            // that was already logged.
                            RemoteConfigManager.refetch(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Performs the request in one of two modes. The normal mode strips device identifiers, keeps
     * the reply and logs timing. The sensitive mode sends identifiers, discards the reply and
     * returns before the storage fallback.
     */
    public final void fetchRemoteConfig(boolean isSensitiveInfoEnabled) {
        try {
            long start = System.currentTimeMillis();
            DictionaryKeyValue postData = Utility.buildPostParams(true);
            // The three identifiers from buildPostParams are removed unless sensitive info is
            // allowed; when it is allowed, the request says so explicitly.
            if (isSensitiveInfoEnabled == false) {
                postData.remove("appSet_id");
                postData.remove("deviceUID");
                postData.remove("android_id");
            } else {
                postData.put("includeSensitiveInfo", "true");
            }
            postData.put("initialize_config_version", "2");
            postData.put("initializeConfigRequest", "true");

            // The same 100 is the key read from getResponseCache below to recover a failure
            // reason.
            String responseString = Utility.sendServerRequestCached("https://config.example/DynamicConfiguration/AppInitializeConfig/GalaxyWar1945SpaceShooter.php", Utility.buildUrlEncodedParams(postData), "POST", 100);
            long end = System.currentTimeMillis();
            if (responseString != null) {
                // Only the normal pass stores the reply. If the JSON does not parse, control jumps
                // to the outer catch and remoteConfigJson keeps its earlier value.
                if (isSensitiveInfoEnabled == false) {
                    remoteConfigJson = new JSONObject(responseString);
                    DictionaryKeyValue appInitializeConfigReceivedParms = new DictionaryKeyValue();
                    appInitializeConfigReceivedParms.put("isInternetConnected", Utility.isNetworkConnected());
                    // Elapsed time is logged as fractional seconds; a request of 1500 ms gives
                    // 1.5.
                    appInitializeConfigReceivedParms.put("timeInSec", (end - start) / 1000f);
                    if (Utility.isNetworkConnected())
                        appInitializeConfigReceivedParms.put("isWiFi", Utility.isWifiConnected());
                    AnalyticsManager.logEvent("ri_AppInitializeConfigReceived", appInitializeConfigReceivedParms, false);
                }
            } else {
                try {
                    DictionaryKeyValue failedParms = new DictionaryKeyValue();
                    DictionaryKeyValue cachedData = Utility.getResponseCache();
                    // The failure reason is attached only when the response cache holds an entry
                    // under 100. The failed-request event is logged only in the normal pass.
                    if (cachedData != null && cachedData.containsKey(100)) {
                        failedParms.put("reason", cachedData.get(100));
                    }
                    failedParms.put("isInternetConnected", Utility.isNetworkConnected());
                    if (isSensitiveInfoEnabled == false)
                        AnalyticsManager.logEvent("ri_AppInitializeConfigFailed", failedParms, false);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            Log.d("AppIntitializeConfig", "SdkConfig Exception 1");
        }
        // The sensitive pass ends here, so it neither reads nor overwrites the stored
        // configuration.
        if (isSensitiveInfoEnabled) {
            return;
        }
        try {
            // The stored copy is used only when remoteConfigJson is still null. A value parsed by
            // an earlier call on the same instance takes precedence over Storage.
            String appInitializeJson = Storage.getString("appInitializeJson", null);
            if (appInitializeJson != null) {
                JSONObject configJson = new JSONObject(appInitializeJson);
                if (remoteConfigJson == null) {
                    remoteConfigJson = configJson;
                }
            }
        } catch (Exception e) {
            Log.d("AppIntitializeConfig", "SdkConfig Exception 2");
        }
        // Saves whichever config is now current, fresh or reused, so a later call whose request
        // fails can fall back to it.
        if (remoteConfigJson != null) {
            Storage.setString("appInitializeJson", remoteConfigJson.toString());
        }
    }

    /**
     * analyticsUrl is null only before applyRemoteConfig runs, because that method sets it first
     * through setDefaultAnalyticsConfig. Until then, this fixed fallback address is returned.
     */
    public String getAnalyticsUrl() {
        if (analyticsUrl == null)
            return "https://192.168.1.251/testScript.php";
        return analyticsUrl;
    }

    public int getAnrKillTime() {
        return anrKillTime;
    }

    public int getAnrReportTime() {
        return anrReportTime;
    }

    public int getAppsFlyerTimeout() {
        return appsFlyerTimeout;
    }

    public String getCountry() {
        return country;
    }

    public long getFailedUploadAutoScheduleDelay() {
        return failedUploadAutoScheduleDelay;
    }

    public JSONObject getRemoteConfigJson() {
        return remoteConfigJson;
    }

    public long getUploadTimeThreshold() {
        return uploadTimeThresholdInSeconds;
    }

    public int getMaxWorkManagerJobs() {
        return maxWorkManagerJobs;
    }

    public int getRemoteConfigSource() {
        return remoteConfigSource;
    }

    public String getReportFilters() {
        return reportFilters;
    }

    public int getResponseConnectionTimeout() {
        return responseConnectionTimeout;
    }

    public int getResponseReadTimeout() {
        return responseReadTimeout;
    }

    public String getThreadDumpFilters() {
        return threadDumpFilters;
    }

    /**
     * The int field is widened to long for callers.
     */
    public long getChunkSizeInBytes() {
        return chunkSizeInBytes;
    }

    public int getWorkManagerDelay() {
        return workManagerDelayInSeconds;
    }

    public int getWorkManagerGap() {
        return workManagerGapInSeconds;
    }

    /**
     * First resets analytics, the extension list, session timeout and the sensitive flag, so those
     * do not carry over from an earlier config when keys are absent. Other fields change only when
     * their key is present. Because the whole body sits in one try, a single malformed value, such
     * as a non-numeric responseConnectionTimeout, silently skips every key after it.
     */
    public final void applyRemoteConfig() {
        try {
            setDefaultAnalyticsConfig();
            extensionList = null;
            sessionTimeoutInMinutes = -1;
            recreateActivityOnTimeout = false;
            sensitiveInfoEnabled = false;
            if (remoteConfigJson != null) {
                // Changes to these static fields survive reset.
                if (remoteConfigJson.has("useSystemTimeForDynamicSubscription")) {
                    useSystemTimeForSubscription = remoteConfigJson.getBoolean("useSystemTimeForDynamicSubscription");
                }
                if (remoteConfigJson.has("extensionInitLogTimeOut")) {
                    extensionInitLogTimeout = remoteConfigJson.getInt("extensionInitLogTimeOut");
                }
                if (remoteConfigJson.has("debugLogs")) {
                    Debug.setLoggingEnabled(remoteConfigJson.getBoolean("debugLogs"));
                }
                if (remoteConfigJson.has("responseConnectionTimeout")) {
                    responseConnectionTimeout = remoteConfigJson.getInt("responseConnectionTimeout");
                }
                if (remoteConfigJson.has("listenForRateMEImpressionTimer")) {
                    remoteConfigJson.getInt("listenForRateMEImpressionTimer");
                }
                if (remoteConfigJson.has("responseReadTimeout")) {
                    responseReadTimeout = remoteConfigJson.getInt("responseReadTimeout");
                }
                if (remoteConfigJson.has("appsFlyerTimeout")) {
                    appsFlyerTimeout = remoteConfigJson.getInt("appsFlyerTimeout");
                }
                if (remoteConfigJson.has("eventCacherTimeout")) {
                    remoteConfigJson.getInt("eventCacherTimeout");
                }
                if (remoteConfigJson.has("downloadOneAdAtATime")) {
                    downloadOneAdAtATime = remoteConfigJson.getBoolean("downloadOneAdAtATime");
                }
                if (remoteConfigJson.has("logGameTimeSpent")) {
                    logGameTimeSpent = remoteConfigJson.getBoolean("logGameTimeSpent");
                }
                if (remoteConfigJson.has("shutDownExecutorsOnDestroy")) {
                    shutDownExecutorsOnDestroy = remoteConfigJson.getBoolean("shutDownExecutorsOnDestroy");
                }
                if (remoteConfigJson.has("includeRemoteConfigKeysForAllRequest")) {
                    remoteConfigJson.getBoolean("includeRemoteConfigKeysForAllRequest");
                }
                if (remoteConfigJson.has("includeExtensionPrefsForAllRequest")) {
                    remoteConfigJson.getBoolean("includeExtensionPrefsForAllRequest");
                }
                if (remoteConfigJson.has("includeGamePrefsForAllRequest")) {
                    remoteConfigJson.getBoolean("includeGamePrefsForAllRequest");
                }
                if (remoteConfigJson.has("useDynamicConfigOnlyRequest")) {
                    useDynamicConfigOnlyRequest = remoteConfigJson.getBoolean("useDynamicConfigOnlyRequest");
                }
                if (remoteConfigJson.has("enableCachedServerResponse")) {
                    enableCachedServerResponse = remoteConfigJson.getBoolean("enableCachedServerResponse");
                }
                if (remoteConfigJson.has("country")) {
                    country = remoteConfigJson.getString("country");
                }
                if (remoteConfigJson.has("pause3rdPartyMusic")) {
                    pause3rdPartyMusic = remoteConfigJson.getBoolean("pause3rdPartyMusic");
                }
                if (remoteConfigJson.has(ExtensionConstants.EXTENSION_LIST)) {
                    extensionList = remoteConfigJson.getJSONArray(ExtensionConstants.EXTENSION_LIST);
                }
                // These four keys have their own catch, so a malformed value falls back to false
                // instead of aborting the remaining keys.
                if (remoteConfigJson.has("show_event_log_toast")) {
                    try {
                        showEventLogToast = remoteConfigJson.getBoolean("show_event_log_toast");
                    } catch (Exception e) {
                        showEventLogToast = false;
                    }
                }
                if (remoteConfigJson.has("mute_sound_on_ad_shown")) {
                    try {
                        muteSoundOnAdShown = remoteConfigJson.getBoolean("mute_sound_on_ad_shown");
                    } catch (Exception e) {
                        muteSoundOnAdShown = false;
                    }
                }
                if (remoteConfigJson.has("loadEmptyWebView")) {
                    try {
                        loadEmptyWebView = remoteConfigJson.getBoolean("loadEmptyWebView");
                    } catch (Exception e) {
                        loadEmptyWebView = false;
                    }
                }
                if (remoteConfigJson.has(ExtensionConstants.SENSITIVE_INFO)) {
                    try {
                        sensitiveInfoEnabled = remoteConfigJson.getBoolean(ExtensionConstants.SENSITIVE_INFO);
                    } catch (Exception e) {
                        sensitiveInfoEnabled = false;
                    }
                }
                // A missing or malformed remote_config_source becomes 0. Once a non-null config is
                // applied, this field is never left at -1.
                if (remoteConfigJson.has("remote_config_source")) {
                    try {
                        remoteConfigSource = remoteConfigJson.getInt("remote_config_source");
                    } catch (Exception e) {
                        remoteConfigSource = 0;
                    }
                } else {
                    remoteConfigSource = 0;
                }

                if (remoteConfigJson.has("panelManagerConfig")) {
                    SpotManager.setPanelManagerConfig(remoteConfigJson.getJSONObject("panelManagerConfig"));
                }

                // The ANR values arrive as strings. If Integer.parseInt fails here, the exception
                // reaches the outer catch and the analytics and session keys below are never
                // applied.
                if (remoteConfigJson.has("anr_watchdog_config")) {
                    JSONObject anrWatchDogConfig = remoteConfigJson.getJSONObject("anr_watchdog_config");
                    if (anrWatchDogConfig.has("anr_report_time")) {
                        anrReportTime = Integer.parseInt(anrWatchDogConfig.getString("anr_report_time"));
                    }
                    if (anrWatchDogConfig.has("anr_kill_time")) {
                        anrKillTime = Integer.parseInt(anrWatchDogConfig.getString("anr_kill_time"));
                    }
                    if (anrWatchDogConfig.has("threadDumpFilters")) {
                        threadDumpFilters = anrWatchDogConfig.getString("threadDumpFilters");
                    }
                    if (anrWatchDogConfig.has("reportFilters")) {
                        reportFilters = anrWatchDogConfig.getString("reportFilters");
                    }
                    if (anrWatchDogConfig.has("allowLoggingBeforeDie")) {
                        allowLoggingBeforeDie = Boolean.parseBoolean(anrWatchDogConfig.getString("allowLoggingBeforeDie"));
                    }
                    if (anrWatchDogConfig.has("logCrashFromStorage")) {
                        logCrashFromStorage = Boolean.parseBoolean(anrWatchDogConfig.getString("logCrashFromStorage"));
                    }
                    if (anrWatchDogConfig.has("watchInMessageQueue")) {
                        watchInMessageQueue = Boolean.parseBoolean(anrWatchDogConfig.getString("watchInMessageQueue"));
                    }
                }
                // The analytics object is also persisted, so the branch for a missing config can
                // rebuild the same settings later.
                if (remoteConfigJson.has("ri_analytics_config")) {
                    JSONObject analyticConfig = remoteConfigJson.getJSONObject("ri_analytics_config");
                    parseAnalyticsConfig(analyticConfig);
                    Storage.setString("ri_analytics_config", analyticConfig.toString());
                }
                if (remoteConfigJson.has("sessionTimeoutConfig")) {
                    // The config's session values replace the -1/false reset done at the top only
                    // when sessionTimeoutConfig is present.
                    parseSessionTimeoutConfig(remoteConfigJson.getJSONObject("sessionTimeoutConfig"));
                }
            } else {
                // With no config at all, the analytics settings come from the persisted copy. When
                // nothing was saved, "{}" is parsed, the first getString throws, and the defaults
                // are applied.
                try {
                    String analyticConfig = Storage.getString("ri_analytics_config", "{}");
                    parseAnalyticsConfig(new JSONObject(analyticConfig));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (Utility.getStringPref("useSystemTimeForDynamicSubscription", null + "") != null) {
                        useSystemTimeForSubscription = Boolean.parseBoolean(Utility.getStringPref("useSystemTimeForDynamicSubscription", useSystemTimeForSubscription + ""));
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the source to 3 when the "_ri_remote_config_" preferences hold any entry, and to 0 when
     * they are empty.
     */
    public void loadRemoteConfigSource() {
        Map<String, ?> prefMap = Utility.getPrefs("_ri_remote_config_").getAll();
        if (prefMap != null && prefMap.size() > 0) {
            remoteConfigSource = 3;
        } else {
            remoteConfigSource = 0;
        }
    }
}
