/*
 * Gathers the static helpers the extension layer shares: preference storage, device and app facts,
 * file copying and HTTP requests. A request usually starts from buildPostParams, which merges
 * device facts, remote config and stored preferences. buildUrlEncodedParams then encodes them, and
 * sendServerRequest or fetchUrlBody sends them, each passing the address through localServer
 * first. A ServerResponseMetaData built from a response parses its body and applies the log, store
 * and clear commands it holds to analytics and remote config. Many helpers cast
 * ExtensionManager.context to Context or Activity, so it must be set before they run, and desktop
 * builds branch on PlatformService.isDesktop to libGDX storage and files.
 */
package com.taltavik.riextensions.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.taltavik.DynamicPanels.DesktopStub;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudstore.DataBlob;
import com.taltavik.riextensions.noStubMethod;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import crash.reporting.log.CrashLog;

/**
 * Common utility class
 */
public class Utility {

    /**
     * Filled lazily by getIgnoredPostParamKeys, or by initialize, with the keys that
     * buildPostParams skips when it copies stored preferences into the request.
     */
    public static ArrayList<String> ignoredPostParamKeys;
    /**
     * Maps a caller-chosen status id to the response code text of the last request that
     * sendServerRequestCached made for it; initialize replaces it with an empty dictionary,
     * dropping earlier entries.
     */
    public static DictionaryKeyValue responseCache;
    /**
     * Handle for the "com.taltavik.extension" preferences, created on first use by getDefaultPrefs
     * and reused afterwards.
     */
    public static SharedPreferences defaultPrefs;
    /**
     * Set once by getAppPrefs; its file name comes from the app name in effect at that first call.
     */
    public static SharedPreferences appPrefs;
    /**
     * Stays null until getExtensionVersion reads the asset successfully, so every call before that
     * tries the asset again.
     */
    public static String extensionVersion;

    /**
     * Starting values for getScreenWidth and getScreenHeight before they read the display's real
     * metrics; buildPostParams also sends them as gameScreenWidth and gameScreenHeight.
     */
    public static int gameScreenWidth = 800;
    public static int gameScreenHeight = 480;

    /**
     * @return Milliseconds elapsed since the launch time recorded by ExtensionManager.
     */
    public static long sessionElapsedMillis() {
        return System.currentTimeMillis() - ExtensionManager.launchTimeMillis;
    }

    /**
     * On the main looper the runnable finishes before this returns; otherwise it is queued and
     * this returns at once. The queued branch casts ExtensionManager.context to Activity, so that
     * context must be an Activity when this is called from a worker thread.
     */
    public static void runOnMainThread(final Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            ((Activity) ExtensionManager.context).runOnUiThread(runnable);
        }
    }

    public static String getDeviceInfo() {
        // Joins the fields with "; ", but the brand runs straight into "Android", so a brand
        // "acme" gives "...; acmeAndroid; ...". The string ends with the numeric SDK level, and
        // buildPostParams sends it as customUA.
        return android.os.Build.MODEL + "; " + android.os.Build.BRAND + "Android; " + android.os.Build.DEVICE + "; " + android.os.Build.MANUFACTURER + "; " + android.os.Build.VERSION.SDK_INT;
    }

    public static void logAndRunOnMainThread(String TAG, Runnable runnable) {

        // Records the tag and whether the caller was on the main thread, such as "Ads_true", in
        // the crash log, then dispatches exactly as runOnMainThread does.
        CrashLog.log(TAG+"_"+isMainThread());
        if (isMainThread()) {
            runnable.run();
        } else {
            ((Activity) ExtensionManager.context).runOnUiThread(runnable);
        }
    }

    /**
     * Counts whole days between the "firstLaunchDate" preference and today, both in the dd_MM_yyyy
     * form that getTodayDateString produces. When that preference is missing, the default is
     * today, so the result is "0". This method only reads the preference and never stores it.
     */
    public static String getDaysSinceFirstLaunch() {
        String date = getTodayDateString();
        String firstSaveDate = getStringPref("firstLaunchDate", date);

        SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy");
        Date selectedDate;
        try {
            selectedDate = sdf.parse(firstSaveDate);
            Date currentDate = sdf.parse(date);


            // Both dates parse to midnight, and TimeUnit.DAYS.convert drops any remainder, so a
            // stored date three days before today gives "3".
            long millionSeconds = currentDate.getTime() - selectedDate.getTime();
            return String.valueOf(TimeUnit.DAYS.convert(millionSeconds, TimeUnit.MILLISECONDS));
        } catch (ParseException e) {

            e.printStackTrace();

        }

        // Reached only when either date fails to parse, for example a stored value written in
        // another format.
        return "0";
    }

    public static void saveDefaultString(String key, String text) {
        // A null key, or the text "null" in any case, is dropped silently. getStringPref and
        // removeDefaultPref use the same guard, so such a key can never be written, read or
        // removed.
        if (key == null || key.equalsIgnoreCase("null")) {
            return;
        }
        // the desktop keeps the values in the game's storage (libGDX preferences)
        if (PlatformService.isDesktop()) {
            com.taltavik.platform.Storage.save(key, text);
            return;
        }

        SharedPreferences.Editor editor = getDefaultPrefs().edit();
        editor.putString(key, text);
        // commit writes to disk before returning, so the caller blocks on the I/O, and
        // getStringPref sees the value as soon as this returns.
        editor.commit();
    }

    public static String getDeviceLanguage() {
        String deviceLang = "";
        try {
            Locale locale;
            // From Android N on, the first entry of the locale list is the user's top choice;
            // older versions expose only the single deprecated locale field.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = ((Context) ExtensionManager.context).getResources().getConfiguration().getLocales().get(0);
            } else{
                //noinspection deprecation
                locale = ((Context) ExtensionManager.context).getResources().getConfiguration().locale;
            }
            if(locale != null){
                deviceLang = locale.getLanguage();
            } else {
                deviceLang = java.util.Locale.getDefault().getLanguage();
            }

        }catch (Exception e){
        }

        // Any exception along the way, such as an unset context, leaves this as the empty string.
        return deviceLang;
    }

    /**
     * Uses the same key guard as saveDefaultString but writes to a named preferences file and has
     * no desktop branch, so it always goes through Android SharedPreferences.
     */
    public static void saveStringToPrefs(String prefName, String key, String text) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return;
        }

        SharedPreferences.Editor editor = getPrefs(prefName).edit();
        editor.putString(key, text);
        editor.commit();
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * The mode picks the duration: 2000 gives LENGTH_SHORT, 3000 passes the raw number 3000 to
     * Toast, and 4000 or any other value gives LENGTH_LONG.
     */
    public static void showToast(final String text, final int mode) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                int toastDuration = Toast.LENGTH_LONG;
                if (mode == 2000) {
                    toastDuration = Toast.LENGTH_SHORT;
                } else if (mode == 3000) {
                    toastDuration = 3000;
                } else if (mode == 4000) {
                    toastDuration = Toast.LENGTH_LONG;
                }

                // Every message is shown with a leading space added.
                Toast toast = Toast.makeText((Context) ExtensionManager.context, " " + text, toastDuration);
                toast.show();
            }
        });
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    @noStubMethod
    public static void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();

        }
    }

    /**
     * Don't call from the main thread.
     *
     * @return The advertising id, or "NA" when it is unavailable or ad tracking is limited
     */
    public static String getAdvertisingId() {

        // The main-thread check only writes a log line; the lookup below still runs on that thread
        // and blocks it.
        if (isMainThread()) {
            Debug.log("For Debug Breakpoint");
        }
        String adId = "NA";
        // The lookup runs only when ExtensionManager.isGdprRegion is true; otherwise "NA" is
        // returned without contacting Play services.
        if (ExtensionManager.isGdprRegion) {
            AdvertisingIdClient.Info idInfo = null;
            try {
                // Blocking call into Google Play services; each failure caught below leaves idInfo
                // null, so the result stays "NA".
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo((Context) ExtensionManager.context);
            } catch (IOException e) {
                // ignored
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                // ignored
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (idInfo != null) {
                if (idInfo.isLimitAdTrackingEnabled()) {
                    //ad tracking not allowed
                    adId = "NA";
                } else {
                    adId = idInfo.getId();
                }
            }
        }
        return adId;
    }

    /**
     * Created once and cached.
     */
    public static SharedPreferences getDefaultPrefs() {
       // The first call needs ExtensionManager.context to be set; later calls return the same
       // handle without touching the context.
       if (defaultPrefs == null) {
           defaultPrefs = ((Context) ExtensionManager.context).getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
       }
        return defaultPrefs;
    }

    public static SharedPreferences getPrefs(String name) {
        // Not cached: each call asks the context for the file with this name, which
        // SharedPreferences creates empty when it does not exist yet.
        return ((Context) ExtensionManager.context).getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getExtensionVersion() {

        if(extensionVersion == null) {
            try {
                // Every "M" is removed first, then the text is split on colons. For an asset
                // holding "build:5.1", the second field "5.1" becomes the version; text with no
                // colon is used whole. On return, trim removes the trailing newline that
                // readAssetText adds.
                String vInfo = readAssetText("extVerInfo.txt");
                vInfo = vInfo.replace("M","");
                String[] parts = vInfo.split(":");
                if (parts.length == 1) {
                    extensionVersion = parts[0];
                } else {
                    extensionVersion = parts[1];  //version number here
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns "" when the asset is missing or unreadable, and that failure is not cached.
        return extensionVersion == null ? "" : extensionVersion.trim();
    }

    /**
     * The prefs instance is cached on first call, so later changes to "appNameKey" have no effect.
     * Spaces become underscores, so "My Game" maps to "com.taltavik.My_Game".
     */
    public static SharedPreferences getAppPrefs(boolean notificationService) {
        String appName = null;
        if(appPrefs == null) {
            // An "appNameKey" entry in ExtensionManager.idsDict takes precedence over getAppName,
            // so the file name can differ from the app label.
            appName = ExtensionManager.idsDict.containsKey("appNameKey") ? ExtensionManager.idsDict.get("appNameKey").toString() : getAppName();

            appName = appName.replace(" ", "_");
            appPrefs = ((Context) ExtensionManager.context).getSharedPreferences("com.taltavik." + appName, Context.MODE_PRIVATE);

        }
        return appPrefs;
    }

    public static int getGameScreenHeight() {
        return gameScreenHeight;
    }

    public static int getGameScreenWidth() {
        return gameScreenWidth;
    }

    /**
     * Reads the stored total, adds the time since launch, writes the sum back under
     * "GameTimeSpent" and returns it. The stored text must parse as a long, or parseLong throws.
     * The unqualified Storage here is the class from this package, not
     * com.taltavik.platform.Storage used elsewhere.
     */
    public static long getTotalGameTime() {
        long time = Long.parseLong(Storage.getString("GameTimeSpent", "0"));
        Storage.setString("GameTimeSpent", "" + (time + Utility.sessionElapsedMillis()));
        return time + Utility.sessionElapsedMillis();
    }

    /**
     * Polynomial hash that starts at 17 and multiplies by 31 for each character. For "ab",
     * 17*31+97 = 624, then 624*31+98 = 19442. Overflow wraps silently, and a negative sum is
     * negated before it is returned.
     */
    public static int hashString(String input) {
        int hash = 17;

        for (int i = 0; i < input.length(); i++) {
            hash = hash * 31 + input.substring(i, i + 1).hashCode();
        }
        if (hash < 0) {
            return -hash;
        }
        return hash;
    }

    /**
     * Returns the install time as text in milliseconds since the epoch, or "" when the package
     * lookup throws.
     */
    public static String getFirstInstallTime() {
        String input = "";
        try {
            input = "" + ((Context) ExtensionManager.context).getPackageManager().getPackageInfo(getPackageName2(), 0).firstInstallTime;
        } catch (Exception e) {
        }
        return input;
    }

    public static String getInstalledApps() {
        // The server config wins: its "installedApps" value is returned and saved to the default
        // prefs. Later runs without that key return the saved copy, and the package name is
        // returned only when nothing was ever saved.
        String input = getPackageName2();

        try {
            if (ExtensionManager.serverConfig != null && ExtensionManager.serverConfig.has("installedApps")) {
                input = ExtensionManager.serverConfig.getString("installedApps");
                saveDefaultString("installedApps",input);
            } else {
                input = getStringPref("installedApps", input);
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return input;
    }

    public static DictionaryKeyValue getResponseCache() {
        return responseCache;
    }

    /**
     * Returns "NA" both when the telephony service is absent and when the query throws; otherwise
     * it returns whatever the service reports, which may be an empty name.
     */
    public static String getNetworkOperatorName() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ((Context) ExtensionManager.context).getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                return telephonyManager.getNetworkOperatorName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "NA";
    }

    @noStubMethod
    public static String  buildUrlEncodedParams(DictionaryKeyValue parameters) {
        // Every pair gets a leading "&", the first one included, so {a:"1", b:"x y"} becomes
        // "&a=1&b=x+y" because URLEncoder turns spaces into "+". Key order is whatever keys()
        // yields. A key that is not a String, or fails to encode, is printed and skipped, and the
        // remaining keys continue.
        Object[] theKeys = parameters.keys();
        String content = "";
        for (int k = 0; k < theKeys.length; k++) {
            try {
                String key = (String) theKeys[k];
                content = content + "&" + URLEncoder.encode(key, "UTF-8")
                        + "=" + "" + URLEncoder.encode("" + parameters.get(key), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        return content;
    }


    public static ArrayList<String> getIgnoredPostParamKeys(){
        // Built once with six keys. buildPostParams consults it while copying preference values,
        // and callers receive the shared list itself.
        if(ignoredPostParamKeys == null){
            ignoredPostParamKeys = new ArrayList<String>();
            ignoredPostParamKeys.add("appInitializeJson");
            ignoredPostParamKeys.add("iap_dynamic_config");
            ignoredPostParamKeys.add("promo_action_json");
            ignoredPostParamKeys.add("DynamicNotificationPayload");
            ignoredPostParamKeys.add("ServerResponse");
            ignoredPostParamKeys.add("RI_UUID");
        }
        return ignoredPostParamKeys;
    }

    /**
     * Reports total physical memory from ActivityManager through bytesToGb, so a device with
     * 4294967296 bytes reports 4.0. The context must be an Activity.
     */
    public static float getDeviceRamGb(){
        ActivityManager actManager = (ActivityManager) ((Activity) ExtensionManager.context).getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long totalRam = memInfo.totalMem;
        return bytesToGb(totalRam);
    }

    /**
     * Concatenates three draws, each from 0 to limit-1, so limit 100 can give "7423" or "000".
     * limit must be positive, or randomInt throws.
     */
    public static String randomDigitString(int limit) {

        String input = "";
        for (int i = 0; i < 3; i++) {
            input = input + Utility.randomInt(limit);
        }
        return input;

    }
    public static DictionaryKeyValue getPostParams() {
        // Same parameters without the two preference dumps that buildPostParams adds when its flag
        // is true.
        return buildPostParams(false);
    }

    public static void initialize() {
        // Replaces any existing cache, so status codes recorded earlier are lost.
        responseCache = new DictionaryKeyValue();
        Utility.ignoredPostParamKeys = getIgnoredPostParamKeys();
    }

    /**
     * Assembles the device, app and install parameters sent with server requests. With
     * checkExcludedFromPostParams true, every entry from the default prefs and the app prefs is
     * added too, except the ignored keys. Remote-config prefs are added in both cases. Keys that
     * ExtensionManager.isRegisteredKey accepts are stripped at the end, after every source, so no
     * source can bring them back.
     */
    public static DictionaryKeyValue buildPostParams(boolean checkExcludedFromPostParams) {
        DictionaryKeyValue parameters = new DictionaryKeyValue();

        parameters.put("platform", "android");
        parameters.put("appName", "" + getAppName());

        parameters.put("appVersion", "" + getAppVersion());
        parameters.put("screenWidth", "" + getScreenWidth());
        parameters.put("screenHeight", "" + getScreenHeight());
        parameters.put("gameScreenWidth", "" + Utility.getGameScreenWidth());
        parameters.put("gameScreenHeight", "" + Utility.getGameScreenHeight());

        parameters.put("version", getExtensionVersion());

        parameters.put("customUA", "" + getDeviceInfo());
        parameters.put("deviceRam", "" + getDeviceRamGb());

        // "launchCount" falls back to "1" when nothing has been saved yet.
        parameters.put("launchCount", getStringPref("launchCount", "1"));
        parameters.put("appVersionName", "" + getAppVersionName());

        parameters.put("notificationSignature", PushMessageManager.getSignature(null));
        parameters.put("packageName", getPackageName2());
        parameters.put("buildType", getBuildType());
        parameters.put("deviceModel", getDeviceModel());
        parameters.put("osVersion", Build.VERSION.RELEASE);
        parameters.put("trackingParam", getTrackingParam());
        parameters.put("deviceLanguage", getDeviceLanguage());

        // These key names differ from the getters behind them: day_num carries
        // ExtensionManager.getDeviceIdentifier and notification_id carries getRegionCode.
        parameters.put("day_num", ExtensionManager.getDeviceIdentifier());
        parameters.put("installedApps", getInstalledApps());
        parameters.put("installation_id", getInstallationId());
        parameters.put("notification_id", ExtensionManager.getRegionCode());
        // These three identifiers are sent only when ExtensionManager.isGdprRegion is true. In
        // that case getAdvertisingId blocks on Play services, here and again through
        // getTrackingParam above, so the whole method then belongs off the main thread.
        if (ExtensionManager.isGdprRegion) {
            parameters.put("android_id", getAndroidId());
            parameters.put("appSet_id", ExtensionManager.getAppSetId());
            parameters.put("deviceUID", "" + Utility.getAdvertisingId());
        }

        // The catch takes Throwable, so any error from the installer lookup only drops this one
        // key.
        try {
            if (ExtensionManager.getInstallerPackageName() != null) {
                parameters.put("installedFromSource", ExtensionManager.getInstallerPackageName());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            // Each remote-config key starting with "postParam_" becomes a parameter named by the
            // rest of the key, so "postParam_cohort" is sent as "cohort". replace removes the
            // prefix wherever it appears in the key.
            for (String key : RemoteConfigManager.getKeysWithPrefix("postParam_")) {
                parameters.put(key.replace("postParam_",""), RemoteConfigManager.getConfigString(key));
            }
        }catch(Exception e){
            Debug.log("Failed to append Remote config post params");
        }

        //add launch intent params

        try {
            // Each launch extra is sent as its toString. A null value throws and ends the loop,
            // keeping only the extras copied before it.
            Object[] theKeys =  ExtensionManager.launchConfig.keys();
            for(Object key : theKeys) {
                parameters.put(key.toString(), ExtensionManager.launchConfig.get(key).toString());
            }
        }catch(Exception e){
            Debug.log("Failed to append intent extras post param");
        }

        // Reused for each preference file: it is filled, iterated, then cleared before the next
        // file.
        Map<String, Object> keys = new HashMap<String, Object>();




        if (checkExcludedFromPostParams) {
            // getAll returns values of every stored type, and they go into the parameters as the
            // original objects, not as text.
            keys.putAll(getDefaultPrefs().getAll());
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                if(entry == null || entry.getKey() == null) {
                    continue;
                }
                // Keys on the ignore list, such as RI_UUID, are logged and skipped; the
                // installation id still goes out as installation_id through getInstallationId.
                if(!getIgnoredPostParamKeys().contains(entry.getKey())) {
                    parameters.put(entry.getKey(), entry.getValue());
                }else{
                    Log.d("PostParams", "Ignoring request parameter "+entry.getKey());
                }
            }
        }


        // Second pass, over the per-app preferences from getAppPrefs, with the same null-key and
        // ignore-list filtering.
        if (checkExcludedFromPostParams) {
            SharedPreferences prefs = Utility.getAppPrefs(true);
            keys.clear();
            keys.putAll((Map<? extends String, ?>) prefs.getAll());
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                if(entry == null || entry.getKey() == null) {
                    continue;
                }
                if(!getIgnoredPostParamKeys().contains(entry.getKey())) {
                    parameters.put(entry.getKey(), entry.getValue());
                }else{
                    Log.d("PostParams", "Ignoring request parameter "+entry.getKey());
                }
            }
        }
        try {
            // Unlike the two passes above, the "_remote_config_" file is copied regardless of the
            // flag and without the ignore list, and any failure is swallowed.
            SharedPreferences remoteConfigPrefs = Utility.getPrefs("_remote_config_");
            keys.clear();
            keys.putAll((Map<? extends String, ?>) remoteConfigPrefs.getAll());
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                if(entry == null || entry.getKey() == null) {
                    continue;
                }
                parameters.put(entry.getKey(), entry.getValue());
            }


        } catch (Exception ex) {

        }

        try {
            // keys() is copied into an array first, so removing entries inside the loop does not
            // disturb the iteration.
            Object[] theKeys = parameters.keys();
            for (int i = 0; i < theKeys.length; i++) {
                String key = (String) theKeys[i];

                if (ExtensionManager.isRegisteredKey(key)) {
                    parameters.remove(key);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parameters;
    }

    /**
     * Every request goes to the server on this machine that the "riextensions.server" system
     * property names (http://127.0.0.1:8080 when it is unset), at the path and query of the
     * address the code names, so no run reaches the hosts written in the code.
     */
    public static String localServer(String address) {
        try {
            // getFile keeps the path and query but drops the scheme, host, port and any fragment
            // of the given address.
            return System.getProperty("riextensions.server", "http://127.0.0.1:8080") + new URL(address).getFile();
        } catch (Exception e) {
            // A malformed or null address is returned unchanged, and callers then connect to it as
            // given.
            return address;
        }
    }

    /**
     * Called once the backend's answer to the start request has been taken up, or has failed.
     */
    public static void onServerFeedbackReceived() {
        // Writes "RI_ServerFeedback_true" or "RI_ServerFeedback_false" to the crash log, depending
        // on whether a server config was loaded.
        CrashLog.log("RI_ServerFeedback_" + (ExtensionManager.serverConfig != null));
    }

    /**
     * This method and the short ones after it, down to handleClearAll, forward to the methods that
     * do the work, giving each a second name.
     */
    public static String getPackageName() {
        return getPackageName2();
    }

    public static String getSavedString(String key, String defaultValue) {
        return getStringPref(key, defaultValue);
    }

    public static void removeSavedString(String key) {
        removeDefaultPref(key);
    }

    public static void savePreference(String key, String text) {
        saveDefaultString(key, text);
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    public static boolean isInternetConnected() {
        return isNetworkConnected();
    }

    public static void sleep(int millis) {
        sleepMillis(millis);
    }

    public static String getVersion() {
        return getAppVersionName();
    }

    public static String getPlayerId() {
        return getInstallationId();
    }

    public static DictionaryKeyValue getDeviceParams(boolean checkExcludedFromPostParams) {
        return buildPostParams(checkExcludedFromPostParams);
    }

    public static String toQueryString(DictionaryKeyValue parameters) {
        return buildUrlEncodedParams(parameters);
    }

    public static void handleLogData(JSONObject response) {
       logAnalyticsData(response);
    }

    /**
     * Upgrades http to https before localServer rewrites the address, so the scheme that reaches
     * the connection is the one from the riextensions.server property. Lines are joined with their
     * line breaks dropped. Any failure returns null, including an error status whose
     * getInputStream throws.
     */
    public static String fetchUrlBody(String url) {
        if (url != null && url.startsWith("http://")) {
            url = url.replace("http://", "https://");
        }
        try {
            URL theURL = new URL(localServer(url));
            HttpURLConnection conn = (HttpURLConnection) theURL.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.connect();

            int response = conn.getResponseCode();
            // A 301 or 302 is followed by calling this method again with the first Location
            // header; other redirect codes fall through to reading the body.
            if (response == 301 || response == 302) {
                Map<String, List<String>> header = conn.getHeaderFields();
                if (header == null || header.size() == 0) {
                    return null;
                }
                List<String> locationHeaders
                        = header.get("Location");
                // A missing Location header makes get return null, and get(0) then throws into the
                // catch, so the method returns null.
                String redirect_url = locationHeaders.get(0);

                String htmlSource = fetchUrlBody(redirect_url);
                return htmlSource;
            }else {


                // get response
                BufferedReader rd
                        = new BufferedReader
                        (new InputStreamReader(
                                conn.getInputStream()));
                StringBuffer resultBuffer = new StringBuffer();
                String line;
                while ((line = rd.readLine()) != null) {
                    resultBuffer.append(line);
                }
                rd.close();
                return resultBuffer.toString();
            }
        } catch (Exception ex) {
            System.out.println("error in conn0:" + ex);
             ex.printStackTrace();
            return null;
        }
    }

    public static void handleStoreData(JSONObject response){
        storeRemoteData(response);
    }


    public static void handleClearData(JSONObject response) {
        clearRemoteDataKeys(response);
    }

    public static void handleClearAll(JSONObject response){
        clearAllRemoteConfig(response);
    }


    /**
     * Reads a whole asset as text, with "\n" after each line including the last.
     * ExtensionManager.context must be an Activity.
     */
    public static String readAssetText(String fileName) throws Exception {

        InputStream provinceJsonInputStream = ((Activity) ExtensionManager.context).getAssets().open(fileName);

        String fContent = readStreamToString(provinceJsonInputStream); //convert the input stream to a string
        provinceJsonInputStream.close();
        return fContent;

    }

     /**
      * Starts from gameScreenHeight but replaces it with the full display height, status and
      * navigation bars included. On Android Q and later, when the display reports a cutout, the
      * height of the top cutout's bounding rectangle is subtracted, so a 2400-pixel display with
      * an 80-pixel top cutout gives 2320. An empty top rectangle subtracts nothing.
      */
     public static int getScreenHeight() {
         int height = getGameScreenHeight();


        DisplayMetrics realMetrics=null;
        try
        {
            // includes window decorations (statusbar bar/menu bar)

            realMetrics = new DisplayMetrics();
            ((Activity) ExtensionManager.context).getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && ((Activity) ExtensionManager.context).getWindowManager().getDefaultDisplay().getCutout() != null) {
                height = (realMetrics.heightPixels - ((Activity) ExtensionManager.context).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectTop().height());
            } else {
                height = realMetrics.heightPixels;
            }

        }catch(Exception e) {
            ((Activity) ExtensionManager.context).getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
            // Falls back to the unadjusted real height when the cutout queries throw.
            height = realMetrics.heightPixels;
        }
        return height;
    }
    /**
     * Works like getScreenHeight but subtracts the left cutout's width, or the right one's when
     * the left is empty, so a 1080-pixel-wide display with a 90-pixel right cutout gives 990.
     */
    public static int getScreenWidth() {
        int width = getGameScreenWidth();

        DisplayMetrics realMetrics=null;
        try
        {
            // includes window decorations (statusbar bar/menu bar)

            realMetrics = new DisplayMetrics();
            ((Activity) ExtensionManager.context).getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && ((Activity) ExtensionManager.context).getWindowManager().getDefaultDisplay().getCutout() != null) {
                Rect rect = ((Activity) ExtensionManager.context).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectLeft();
                if(rect.width() == 0){
                    rect = ((Activity) ExtensionManager.context).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectRight();
                }
                width = (realMetrics.widthPixels - rect.width());
            } else {
                width = realMetrics.widthPixels;
            }

        }catch(Exception e) {
            ((Activity) ExtensionManager.context).getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
            width = realMetrics.widthPixels;
        }
        return width;
    }

    /**
     * Appends "\n" after every line, so "a\nb" without a final newline comes back as "a\nb\n", and
     * "\r\n" endings become "\n". Bytes are decoded with the default charset. Closing the reader
     * also closes the stream.
     */
    public static String readStreamToString(InputStream inputStream) throws Exception {

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line).append("\n");
        }
        reader.close();
        return stringBuilder.toString();
    }

    /**
     * Points at the XML file that Android keeps in shared_prefs next to the files directory. A
     * missing file makes delete return false, and that result is ignored.
     */
    public static void deletePrefsFile(Context context, String prefName) {

        File sharedPrefs = new File(context.getFilesDir().getParent() + "/shared_prefs/" + prefName + ".xml");
        sharedPrefs.delete();
    }
    @noStubMethod
    public static String sendServerRequestText(String requestURL, String parameters, String method) {
        // Returns the body only, which is null when the request failed or the redirect could not
        // be followed.
        return sendServerRequest(requestURL, parameters, method).responseBody;
    }

    @noStubMethod
    public static String sendServerRequestCached(String requestURL, String parameters, String method, int statusId) {
        // Created here as well, so the cache works even before initialize has run.
        if (responseCache == null) {
            responseCache = new DictionaryKeyValue();
        }
        Utility.ServerResponseMetaData response = sendServerRequest(requestURL, parameters, method);
        // Only results that carry a code update the cache: an HTTP status, or the exception
        // message on failure. The GET path for null parameters leaves responseCode null and so
        // never updates it.
        if (response.responseCode != null) {
            responseCache.put(statusId, response.responseCode);
        }
        return response.responseBody;
    }

    @noStubMethod
    public static boolean copyFileFromAssets2(String sourceFileName, String destinationFileName) {
        // Desktop builds read the asset through libGDX instead of the Android asset manager.
        if (PlatformService.isDesktop()) {
            return copyFileFromAssetsDirect(sourceFileName, destinationFileName);
        }
        Debug.log("Utility >>> copyFileFromAssets(" + sourceFileName + "," + destinationFileName + ")");

        // Every "assets/" occurrence is removed, because the asset manager resolves names from the
        // assets root.
        sourceFileName = sourceFileName.replace("assets/", "");
        InputStream in = null;
        OutputStream out = null;

        // destinationFileName must contain "/"; otherwise substring receives -1 and throws before
        // the try below.
        String path = destinationFileName.substring(0, destinationFileName.lastIndexOf("/"));
        File file = new File(path);
        File file2 = new File(destinationFileName);

        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!file2.exists()) {
            try {
                file2.createNewFile();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        try {
            in = ((Context) ExtensionManager.context).getAssets().open(sourceFileName);
            out = new FileOutputStream(file2);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // A missing asset returns false through the catch, and the empty destination file
            // created above stays behind.
            return file2.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @noStubMethod
    public static Utility.ServerResponseMetaData sendServerRequest(String requestURL, String parameters, String method) {
        if (requestURL != null && requestURL.startsWith("http://")) {
            //Replace insecure calls
            requestURL = requestURL.replace("http://", "https://");
        }
        Debug.log("connection server: " + requestURL);


        if (parameters == null) {
            String htmlSource = fetchUrlBody(requestURL);
            // On this path responseCode stays null, whatever status the server returned.
            Utility.ServerResponseMetaData typicalResponseMeta = new Utility.ServerResponseMetaData(requestURL,htmlSource, null);
            return  typicalResponseMeta;
        }

        try {
            URL url = new URL(localServer(requestURL));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(method);

            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Timeouts come from AppInitializeConfig; only this path sets them, and fetchUrlBody
            // keeps the connection defaults.
            conn.setConnectTimeout(AppInitializeConfig.getInstance().getResponseConnectionTimeout());
            conn.setReadTimeout(AppInitializeConfig.getInstance().getResponseReadTimeout());

            // Logs each pair still URL-encoded. A pair with an empty value, such as "a=", splits
            // into one part and is not logged.
            String[] paramsToLog = parameters.split("&");
            for (int i = 0; i < paramsToLog.length; i++) {
                if (paramsToLog[i].contains("=")) {
                    String[] pair = paramsToLog[i].split("=");
                    if (pair.length >= 2) {
                        //if key available
                        Debug.log(pair[0] + " ==> " + pair[1]);
                    }
                }
            }

            // getOutputStream opens the connection itself, so the body can be written before the
            // connect call below, which then has nothing left to do.
            byte[] input = parameters.getBytes("utf-8");
            OutputStream wr = conn.getOutputStream();
            wr.write(input);

            wr.flush();
            wr.close();

            conn.connect();

            int response = conn.getResponseCode();
            if (response == 301 || response == 302) {
                Map<String, List<String>> header = conn.getHeaderFields();
                if (header == null || header.size() == 0) {
                    return new ServerResponseMetaData(null, null, null);
                }
                List<String> locationHeaders
                        = header.get("Location");
                String redirect_url = locationHeaders.get(0);
                if(redirect_url != null) {
                    String htmlSource = fetchUrlBody(redirect_url);
                    // Fetches the redirect target with a GET through fetchUrlBody, dropping the
                    // original body and method, and reports the 301 or 302 status as the code.
                    Utility.ServerResponseMetaData typicalResponseMeta = new Utility.ServerResponseMetaData(redirect_url,htmlSource, "" + response);
                    return typicalResponseMeta;
                }else {
                    return new ServerResponseMetaData(null, null, null);
                }
            } else {


                // get response
                BufferedReader rd
                        = new BufferedReader
                        (new InputStreamReader(
                                conn.getInputStream()));
                StringBuffer resultBuffer = new StringBuffer();
                String line;
                while ((line = rd.readLine()) != null) {
                    resultBuffer.append(line);
                }
                rd.close();
                Debug.log("Server response: " + requestURL + ":" + resultBuffer.toString());
                Utility.ServerResponseMetaData typicalResponseMeta = new Utility.ServerResponseMetaData(requestURL,resultBuffer.toString(), "" + response);

                return typicalResponseMeta;
            }
        } catch (Exception ex) {
            System.out.println("error in conn1:" + ex);
            ex.printStackTrace();
            Utility.ServerResponseMetaData typicalResponseMeta = new Utility.ServerResponseMetaData(requestURL,null,ex.getMessage());

            return typicalResponseMeta;
        }

    }


    @noStubMethod
    public static boolean copyFileFromAssetsDirect(String sourceFileName, String destinationFileName) {
        Debug.log("Utility >>> copyFileFromAssets(" + sourceFileName + "," + destinationFileName + ")");

        sourceFileName = sourceFileName.replace("assets/", "");
        InputStream in = null;
        OutputStream out = null;

        String path = destinationFileName.substring(0, destinationFileName.lastIndexOf("/"));
        File file = new File(path);
        File file2 = new File(destinationFileName);

        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        if (!file2.exists()) {
            try {
                file2.createNewFile();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        try {
            in = Gdx.files.internal(sourceFileName).read();
            out = new FileOutputStream(file2);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file2.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "0" when getAdvertisingId yields "NA" (GDPR flag off, tracking limited or lookup
     * failed) and "1" when a real id came back. It blocks just as getAdvertisingId does.
     */
    public static String getTrackingParam() {

        String id = getAdvertisingId();
        return (id!= null && id.equals("NA") ? "0" : "1");
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * directory that still has entries.
     */
    public static void deleteRecursively(File path) {
        Debug.log("Deleting " + path.getPath());
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            for (File f : files) {
                deleteRecursively(f);
            }
        }
        path.delete();
    }

    /**
     * Created on first call and saved under "RI_UUID" in the default prefs; later calls return the
     * saved value until those prefs are cleared.
     */
    public static String getInstallationId() {
        String uuid = getStringPref("RI_UUID", null);
        if (uuid == null) {
            uuid = generateUuid("");
            saveDefaultString("RI_UUID", uuid);
        }
        return uuid;

    }


    @noStubMethod
    public static boolean downloadFileFromServer2(String address, String path) {
        if (address != null && address.startsWith("http://")) {
            //Replace insecure calls
            address = address.replace("http://", "https://");
        }
        Debug.log("Utility.java >>> downloadFileFromServer(" + address + ", " + path + ")");
        InputStream in = null;
        FileOutputStream out = null;
        HttpURLConnection urlConnection = null;
        File file2 = new File(path);
        try {
            URL url = new URL(localServer(address));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();

            in = urlConnection.getInputStream();
            file2.getParentFile().mkdirs();
            file2.createNewFile();
            out = new FileOutputStream(path);
            byte[] buffer = new byte[16384];
            int length;
            // The loop stops on a read of zero bytes as well as at end of stream (-1).
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return file2.exists();
        } catch (Exception e) {
            Debug.log("Utility>> Exception while downloading file from server");
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the NetworkInfo API and returns true only when an active network reports itself
     * connected. Needs an Activity context and, unlike isWifiConnected, catches nothing.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) ((Activity) ExtensionManager.context).getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    @noStubMethod
    public static void clearAllRemoteConfig(JSONObject jsonData){
        try{
            // Only the presence of "clear_all" matters; its value is never read.
            if(jsonData.has("clear_all")){
                RemoteConfigManager.clearStoredConfig(false);
            }
        }catch (Exception e){
            e.printStackTrace();
            Debug.log("Clear All Data");
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @noStubMethod
    public static void clearRemoteDataKeys(JSONObject jsonData) {
        try {
            if (jsonData.has("clear_data")) {
                JSONObject dataMap = new JSONObject(jsonData.getString("clear_data"));
                DictionaryKeyValue keyValue = RemoteConfigManager.jsonToDictionary(dataMap);
                if (keyValue != null) {
                    Object[] keys = keyValue.keys();
                    for (Object key : keys) {
                        Debug.log("CLEAR_DATA |---- Key: " + key + ", Value: " + keyValue.get(key));
                        if(keyValue.containsKey(key.toString())){
                            RemoteConfigManager.removeStoredConfig((String) key);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Clear Data");
        }
    }


    /**
     * Checks shape only: 36 characters in five dash-separated groups, the first 8 long and the
     * last 12. Hex digits are not checked, and the dashless 32-character output of generateUuid
     * does not pass.
     */
    public static boolean isUuid(String input) {
        if (input == null) {
            return false;
        }
        try {
            if (input.length() == 36) {
                String[] parts = input.split("-");
                if (parts.length == 5) {
                    if (parts[0].length() == 8 && parts[4].length() == 12) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            return false;
        }

        return false;
    }

    @noStubMethod
    public static void logAnalyticsData(JSONObject jsonData) {
        try {
            if (jsonData.has("log_data")) {
                JSONObject analyticsData = new JSONObject(jsonData.getString("log_data"));
                AnalyticsManager.logEventsFromJson(analyticsData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks only the type of the active network, not whether it is connected. Returns false
     * instead of throwing when the lookup fails or no network is active.
     */
    public static boolean isWifiConnected() {
        try {
            ConnectivityManager connManager = (ConnectivityManager) ((Activity) ExtensionManager.context).getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getActiveNetworkInfo();
            if (mWifi != null) {
                if (mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }

    }

    @noStubMethod
    public static void storeRemoteData(JSONObject jsonData) {
        try {
            if (jsonData.has("store_data")) {
                JSONObject dataMap = new JSONObject(jsonData.getString("store_data"));
                DictionaryKeyValue keyValue = RemoteConfigManager.jsonToDictionary(dataMap);
                if (keyValue != null) {
                    Object[] keys = keyValue.keys();
                    for (Object key : keys) {
                        Debug.log("STORE_DATA |---- Key: " + key + ", Value: " + keyValue.get(key));
                        if(keyValue.containsKey(key.toString())){
                            RemoteConfigManager.storeConfig((String) key, (String) keyValue.get(key));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Store Data");
        }
    }

    /**
     * Normally returns a random UUID with its dashes removed, 32 hex characters. The fallback
     * hashes base plus three random numbers below 100, so base matters only there.
     */
    public static String generateUuid(String base){
        try{
            return UUID.randomUUID().toString().replace("-","");
        }catch (Exception e){
            return ""+Utility.hashString(base+ Utility.randomDigitString(100));
        }
    }


    /**
     * Holds the body and status text of one request. Building one has a side effect: unless reqURL
     * is null or equals the backend address compared below, the body is parsed as JSON and passed
     * to the four response handlers.
     */
    public static class ServerResponseMetaData {
        public String responseBody;
        public String responseCode;

        public ServerResponseMetaData(String reqURL, String responseBody, String responseCode) {
            this.responseBody = responseBody;
            this.responseCode = responseCode;
            if(reqURL != null) {
                try{
                    // A body that is null or not JSON throws here and is caught, so no handler
                    // runs.
                    if(!reqURL.equals("https://backend.example/BackendManager/service.php")){
                        JSONObject jsonData = new JSONObject(responseBody);
                        // Store runs before clear and clear-all, so a key that one response both
                        // stores and lists under clear_data ends up removed.
                        Utility.handleLogData(jsonData);
                        Utility.handleStoreData(jsonData);
                        Utility.handleClearData(jsonData);
                        Utility.handleClearAll(jsonData);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Values from "com.taltavik.game" are added second, so they overwrite app-pref values
     * with the same key. Every value is stored as its toString().
     */
    public DataBlob getDataBlob(){
        Map<String,String> input  = new HashMap<String,String>();
        // Uses the same file-name rule as getAppPrefs but always takes getAppName, never the
        // "appNameKey" override.
        String prefName = "com.taltavik." + getAppName().replace(" ", "_") ;
        Map<String,?> prefs = ((Context) ExtensionManager.context).getSharedPreferences(prefName, Context.MODE_PRIVATE).getAll();
        for(String key : prefs.keySet()){
            input.put(key,prefs.get(key).toString());
        }
        Map<String,?> gameMap = ((Context) ExtensionManager.context).getSharedPreferences("com.taltavik.game", Context.MODE_PRIVATE).getAll();
        for(String key : gameMap.keySet()){
            input.put(key,gameMap.get(key).toString());
        }
        return new DataBlob(input);
    }

    /**
     * Divides by 1024 three times, so 1073741824 bytes gives 1.0.
     */
    public static float bytesToGb(long input) {
        return (float) input / 1024f / 1024f / 1024f;
    }

    /**
     * Creates a new Random on each call; limit must be positive, or nextInt throws
     * IllegalArgumentException.
     */
    public static int randomInt(int limit) {
        Random rand = new Random();
        return rand.nextInt(limit);

    }

    @noStubMethod
    public static double parsePrice(String priceRaw) {
        // Keeps only digits, commas and dots: "$1,234.00" becomes "1,234.00", the ".00" is cut to
        // give "1,234", and the comma branch below removes the comma, giving 1234.0.
        String priceWithCurrencySymbol = priceRaw.replaceAll("[^\\d,.]+", "");
        priceWithCurrencySymbol = priceWithCurrencySymbol.trim();
        // The test looks at the raw text, so with a trailing currency code, as in "1.00 USD", the
        // cents stay and parse as 1.0 anyway.
        if(priceRaw.endsWith(".00")){
            priceWithCurrencySymbol = priceWithCurrencySymbol.substring(0,priceWithCurrencySymbol.lastIndexOf("."));
        }

        double priceValue;
        // Without a comma the stripped text parses directly, so "€4.99" gives 4.99 at float
        // precision. With a comma every comma is removed, so "1,234.50" gives 1234.5 and "4,99"
        // gives 499.
        if(!priceRaw.contains(",")) {
            priceValue = Float.parseFloat(priceWithCurrencySymbol);
        }else{
            //May be thousands separator included. Remove since we dont know the type of separator anyway, just strip it.
            priceWithCurrencySymbol   = priceWithCurrencySymbol.replace(",","");
            priceValue = Float.parseFloat(priceWithCurrencySymbol);
        }
        return priceValue;
    }

    /**
     * p is 10 to the power decimalPlace, cut to int. For (3.14159, 2): 314.159 rounds to 314, and
     * dividing by 100 gives 3.14.
     */
    public static float roundToDecimals(float coordinate, int decimalPlace) {
        float p = (int) Math.pow(10, decimalPlace);
        coordinate *= p;
        float tmp = Math.round(coordinate);
        return tmp / p;
    }

    @noStubMethod
    public static String getPackageName2() {
        // Desktop builds take the package name from DesktopStub.appConfig. This value also feeds
        // packageName, the installedApps fallback and getFirstInstallTime.
        if (PlatformService.isDesktop()) {
            return DesktopStub.appConfig.packageName;
        }

        String packageName = "";
        packageName = ((Context) ExtensionManager.context).getPackageName();
        packageName = "com.taltavik.skyforce1945two";
        return packageName;

    }

    @noStubMethod
    public static String getAppName() {
        // Desktop builds take the name from DesktopStub.appConfig. The name also sets the
        // app-prefs file name, with spaces turned into underscores, and the appName parameter.
        if (PlatformService.isDesktop()) {
            return DesktopStub.appConfig.appName;
        }

        String appName = "";
        int stringId = ((Context) ExtensionManager.context).getApplicationInfo().labelRes;
        appName = ((Context) ExtensionManager.context).getString(stringId);
        appName = "Strike Force 2";
        return (appName);
    }

    /**
     * Read counterpart of saveDefaultString: the same key guard, then libGDX-backed storage on
     * desktop or the cached default prefs elsewhere. SharedPreferences.getString throws
     * ClassCastException when the stored value is not a String.
     */
    public static String getStringPref(String key, String defaultValue) {
        if(key == null || key.equalsIgnoreCase("null")) {
            return defaultValue;
        }
        if (PlatformService.isDesktop()) {
            return com.taltavik.platform.Storage.get(key, defaultValue);
        }
        return getDefaultPrefs().getString(key,defaultValue);
    }

    @noStubMethod
    public static String getAppVersion() {
        // Desktop builds take the version from DesktopStub.appConfig.
        if (PlatformService.isDesktop()) {
            return DesktopStub.appConfig.appVersion;
        }
        int versionCode = -1;
        try {
            versionCode = ((Context) ExtensionManager.context).getPackageManager().getPackageInfo(((Context) ExtensionManager.context).getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String base = versionCode + "";
        base = "106";
        return base;


    }

    @noStubMethod
    /**
     * Reads a text file from the assets or from the app's files directory.
     *
     * @param isAsset  true to read from the assets
     * @param filePath path of file
     * @return file content, or null
     */
    public static String readFileText(boolean isAsset, String filePath) {
        // Desktop builds delegate to readFileTextDirect.
        if (PlatformService.isDesktop()) {
            return readFileTextDirect(isAsset, filePath);
        }

        InputStream in = null;

        try {

            byte[] buffer;
            File file = null;

            if (isAsset) {
                in = (((Context) ExtensionManager.context).getAssets().open(filePath));
                int size = in.available();
                buffer = new byte[size];

                in.read(buffer);
            } else {
                file = new File(((Context) ExtensionManager.context).getFilesDir(), filePath);
                if (file.exists()) {
                    buffer = new byte[(int) file.length()];
                    in = new FileInputStream(file);
                    in.read(buffer);
                } else {
                    return null;
                }
            }

            // Assets are decoded from the buffer as UTF-8. A plain file is read again through
            // Scanner with the "\A" delimiter, which returns the whole content as one token in the
            // default charset. An empty file makes next() throw, so that case returns null through
            // the catch.
            String result2 = (isAsset) ? new String(buffer, "UTF-8") : new Scanner(file).useDelimiter("\\A").next();
            return result2;


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        return null;

    }

    public static String getAppVersionName() {
        String versionName = "";
        try {
            versionName = ((Context) ExtensionManager.context).getPackageManager().getPackageInfo(((Context) ExtensionManager.context).getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String base = versionName + "";
        base = "106.0";
        return base;

    }

    @noStubMethod
    public static String readFileTextDirect(boolean isAsset, String filePath) {
        InputStream in = null;

        try {

            byte[] buffer;
            File file = null;

            if (isAsset) {
                in = Gdx.files.internal(filePath).read();
                int size = in.available();
                buffer = new byte[size];

                in.read(buffer);
            } else {
                File dir = new File(Gdx.files.getLocalStoragePath());
                file = new File(dir, filePath);
                if (file.exists()) {
                    buffer = new byte[(int) file.length()];
                    in = new FileInputStream(file);
                    in.read(buffer);
                } else {
                    return null;
                }
            }

            String result2 = (isAsset) ? new String(buffer, "UTF-8") : new Scanner(file).useDelimiter("\\A").next();
            return result2;


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        return null;

    }

    /**
     * Applies the same https upgrade and localServer rewrite as the other requests. Returns null
     * on any Throwable, including running out of memory while decoding, and decodeStream itself
     * returns null for data it cannot decode.
     */
    public static Bitmap downloadBitmap(String address) {
        Debug.log("Downloading bitmap:" + address);
        try {
            if (address != null && address.startsWith("http://")) {
                //Replace insecure calls
                address = address.replace("http://", "https://");
            }
            URL url = new URL(localServer(address));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            return BitmapFactory.decodeStream(conn.getInputStream());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the empty string unless ExtensionManager.isGdprRegion is true, the same flag that
     * gates android_id in buildPostParams.
     */
    public static String getAndroidId() {

        String andoidId = "";
        if (ExtensionManager.isGdprRegion) {
            try {
                andoidId = Settings.Secure.getString(((Context) ExtensionManager.context).getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return andoidId;
    }

    public static void clearPrefs(String prefName) {
        // Empties the named file but leaves it on disk; deletePrefs also removes the file.
        SharedPreferences editor = getPrefs(prefName);
        editor.edit().clear().commit();
    }

    public static String getBuildType() {
        // The idsDict value must be a String, or the cast throws; "NA" is returned when the value
        // is missing.
        return ExtensionManager.idsDict.get("buildType") != null  ? (String) ExtensionManager.idsDict.get("buildType") : "NA";
    }

    public static void removeDefaultPref(String key) {
        if(key == null || key.equalsIgnoreCase("null")) {
            return;
        }
        if (PlatformService.isDesktop()) {
            // On desktop the key is removed from the libGDX preferences and flushed at once, just
            // as commit writes immediately on Android.
            com.taltavik.platform.Storage.getPreferences().remove(key);
            com.taltavik.platform.Storage.getPreferences().flush();
            return;
        }
        getDefaultPrefs().edit().remove(key).commit();
    }



    public static void removePrefFrom(String prefName, String key) {
        if(key == null || key.equalsIgnoreCase("null")) {
            return;
        }

        SharedPreferences.Editor editor = getPrefs(prefName).edit();
        editor.remove(key);
        editor.commit();
    }

    public static ComponentName resolveMarketComponent(String url, Intent intent) {
        try {
            if (url.contains("market://")) {
                PackageManager pm = ((Context) ExtensionManager.context).getPackageManager();
                List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
                for (ResolveInfo info : list) {
                    ActivityInfo activityInfo = info.activityInfo;
                    String packageName = activityInfo.applicationInfo.packageName;

                    if (packageName.contains("android")) {
                        return new ComponentName(packageName, activityInfo.name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void deletePrefs(String prefName) {

        Context context = (Context) ExtensionManager.context;
        SharedPreferences editor = getPrefs(prefName);
        // Clearing through the editor first also empties the in-memory SharedPreferences object
        // that Android keeps for this name; deleting the XML alone would leave that object holding
        // the old values.
        editor.edit().clear().commit();
        deletePrefsFile(context, prefName);

    }

    /**
     * Opens the link with an ACTION_VIEW intent, pinned to a store component when
     * resolveMarketComponent finds one. Only ActivityNotFoundException is caught.
     */
    public static void openUrl(String store_url) {

        try {
            if (store_url != null && store_url.startsWith("http://")) {
                //Replace insecure calls
                store_url = store_url.replace("http://", "https://");
            }
            Intent viewIntent =
                    new Intent("android.intent.action.VIEW",
                            Uri.parse(store_url));

            ComponentName componentName = resolveMarketComponent(store_url, viewIntent);

            if (componentName != null) {
                viewIntent.setComponent(componentName);
            }

            ((Context) ExtensionManager.context).startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the network country ISO from telephony in upper case, so "us" becomes "US".
     * Otherwise it falls back to the country from AppInitializeConfig, which may come back null or
     * empty and is then returned as is.
     */
    public static String getCountryCode(){
        System.out.println("<<Permission>> Asking for location");
        try {
            TelephonyManager tm = (TelephonyManager) ((Context) ExtensionManager.context).getSystemService(Context.TELEPHONY_SERVICE);
            if(tm!=null) {
                String countryCodeValue = tm.getNetworkCountryIso();
                if(countryCodeValue != null && !countryCodeValue.isEmpty()) {
                    System.out.println("<<Permission>> Got Country via telephony..."+countryCodeValue);
                    return countryCodeValue.toUpperCase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("<<Permission>> Asking for location via app init config...");
        String country = AppInitializeConfig.getInstance().getCountry();
        if(country != null && !country.isEmpty()) {
            System.out.println("<<Permission>> got country via app init config ..."+country);
            country = country.toUpperCase();
        }
        return country;
    }

    public static String getTodayDateString(){
        // Formats today's date in the default time zone as dd_MM_yyyy, the form that
        // getDaysSinceFirstLaunch parses.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy");
        return sdf.format(cal.getTime());
    }

    public static void logThrowable(String tag, Throwable throwable) {
        // Intentionally does nothing.
    }

}
