/*
 * Static hub that the host activity drives through its lifecycle and that holds the shared state
 * of every extension module in public static fields. configure stores the activity and the ids
 * dictionary and resets per-launch state. initialize then runs, directly or through
 * initializeSafely, which moves it off the main thread. It loads the app config, starts the ANR
 * watchdog and brings up the modules. When GDPR.isConsentRequired() is true it also calls
 * runPostInitTasks, whose background thread fetches the server feedback and sets up ads, analytics
 * and notifications. The on* methods record each lifecycle step, keep the pause and launch
 * timestamps and forward the event to the registered LifeCycleEventListener list.
 */
package com.taltavik.riextensions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.cloudstore.CloudSyncManager;
import com.taltavik.riextensions.gpgs.GPGS;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.notification.NotificationCenter;
import com.taltavik.riextensions.privacy.ConsentListener;
import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.riextensions.privacy.PermissionResultListener;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.GetLocalizedText;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.RateMeManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.scheduledNotifications.NotificationManager;

import app.anr.watchdog.AnrCallback;
import app.anr.watchdog.LifecycleTracker;
import app.anr.watchdog.MessageQueueWatcher;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry class of the extensions: lifecycle dispatch and initialization
 */
public class ExtensionManager {

    /**
     * Preference key holding the app version name that the cached server response was saved under;
     * fetchServerFeedback reads the cached response only while this equals the running version.
     */
    public static String lastCachedVersionKey = "last_cached_version_name_backendmanager";
    /**
     * configure resets this to "NA", and getRegionCode also answers "NA" when it has been set to
     * null.
     */
    public static String regionCode = "NA";
    /**
     * Filled by the runPostInitTasks background thread from the package manager; it becomes
     * "UnknownSource" when the lookup returns null or throws.
     */
    public static String installerPackageName;
    /**
     * Stays "NA" (configure resets it) until the AppSet success callback in runPostInitTasks
     * stores the real id.
     */
    public static String appSetId = "NA";
    public static boolean consentAccepted;
    /**
     * Set true at the end of initialize, while runPostInitTasks may still be working on its own
     * thread, so true does not mean the server feedback or ad setup has finished.
     */
    public static boolean initialized;
    /**
     * When true, fetchServerFeedback parses a bundled testJson.json file instead of sending the
     * server request.
     */
    public static boolean useTestJson = false;
    /**
     * Created empty by configure and set to null by onCreate; every forwarding handler returns
     * early when it is null or empty.
     */
    public static ArrayList<LifeCycleEventListener> lifeCycleListeners;
    public static Object extraObject;
    /**
     * Wall-clock time of the last onPause; resetPauseTime sets it to 0 in onCreate and onResume.
     * Between pause and resume it still holds the pause time, which onStart passes to
     * checkSessionTimeout.
     */
    public static long pauseTimeMillis;
    /**
     * Set by configure and by each onResume; the AppSet callback logs the time elapsed since this
     * value.
     */
    public static long launchTimeMillis;
    public static long initTimeMillis;
    public static ConsentListener consentListener;
    /**
     * setAdListeners stores the same callback here and in adTimeoutListener; the watchdog's ANR
     * listener calls this one only while anrKillTime is above -1.
     */
    public static AnrCallback adLoadListener;
    /**
     * Used by the watchdog interceptor, which sets it to null after one onAnrDelay call, so each
     * setAdListeners call yields at most one delay report.
     */
    public static AnrCallback adTimeoutListener;
    /**
     * One-shot: onPermissionResult calls it and clears it only for request code 5, so results with
     * other codes leave it waiting.
     */
    public static PermissionResultListener permissionListener;
    /**
     * Chooses between onConsentGranted and onConsentDenied in runPostInitTasks and gates the
     * AppSet lookup and the loopback check there.
     */
    public static boolean isGdprRegion;
    /**
     * setCountry stores any non-empty value here and under the storage key "country"; initialize
     * reloads it from that preference with "NA" as the default.
     */
    public static String countryCode = "";
    /**
     * configure and fetchServerFeedback set it to pending; runPostInitTasks sets it to finished
     * after the fetch whether the fetch returned or threw.
     */
    public static serverFeedbackRequestStates serverFeedbackState;
    public static boolean resumed;

    /**
     * Activity context, set at the time of extension configuration
     */
    public static Object context;
    /**
     * Copy of the activity that onResume writes back into context, so any reassignment of context
     * made while the app is away is undone on resume.
     */
    public static Object savedContext;

    /**
     * Static id dictionary, set at the time of extension configuration
     */
    public static DictionaryKeyValue idsDict;
    /**
     * updateLaunchCount fills this with the days since first launch; getDeviceIdentifier answers
     * the Integer 0 while it is null.
     */
    public static String deviceIdentifier;
    /**
     * Parsed server response, null from configure and from the start of each fetch until a
     * response parses; getSdRuleVersion reads its remote_config and iap_pack objects.
     */
    public static JSONObject serverConfig;
    /**
     * Created by onCreate; the keys listed here are removed from Storage on a background thread at
     * each onResume.
     */
    public static ArrayList<String> pendingStorageKeys;
    public static GetLocalizedText localizedText;
    /**
     * Holds keys lower-cased with Locale.ENGLISH; configure replaces it with an empty set on every
     * launch.
     */
    public static HashSet<String> registeredKeys;
    /**
     * Rebuilt by onCreate with six ISO currency codes; getCurrencySymbol answers null for any code
     * outside them.
     */
    public static DictionaryKeyValueTyped<String, String> currencySymbols;

    /**
     * Persisted launch counter, incremented once per configure; a value of 1 marks the first
     * launch and triggers the first-launch defaults.
     */
    public static int launchCount;
    public static boolean exiting;
    public static DictionaryKeyValue launchConfig;

    /**
     * Resets per-activity state before configure runs: the push, consent, ad, permission and
     * lifecycle listeners are dropped so callbacks aimed at an earlier activity instance cannot
     * fire, and the currency table is rebuilt. The dynamic config, analytics and ad resets each
     * sit in their own try, so one failure does not block the others.
     */
    public static void onCreate(Object context) {
        resetPauseTime();
        RIAnalyticsAgent.refreshLastEventTime();
        pendingStorageKeys = new ArrayList<>();
        ExtensionManager.context = context;
        ExtensionManager.savedContext = context;
        LifecycleTracker.reset();
        LifecycleTracker.record("RI_onCreate");
        PushMessageManager.setExitListener(null);
        PushMessageManager.setListener(null);
        localizedText = null;
        consentListener = null;
        adLoadListener = null;
        adTimeoutListener = null;
        lifeCycleListeners = null;
        permissionListener = null;
        currencySymbols = new DictionaryKeyValueTyped<>();
        currencySymbols.put("USD", "$");
        currencySymbols.put("INR", "₹");
        currencySymbols.put("GBP", "£");
        currencySymbols.put("EUR", "€");
        currencySymbols.put("IDR", "Rp");
        currencySymbols.put("BRL", "R$");

        try {
            // Forces android.os.AsyncTask to load on the calling thread; any failure, including
            // the class being absent, is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
        try {
            DynamicConfigManager.reset();
        } catch (Exception ignore) {
        }
        try {
            AnalyticsManager.onCreate();
        } catch (Exception ignore) {
        }
        try {
            AdManager.resetAdManager();
        } catch (Exception ignore) {
        }
    }

    /**
     * Order matters here: IAP is told first, ad caches and analytics are closed next, and only
     * then do the listeners get onDestroy. A listener that throws ends the loop for the listeners
     * after it, but the exception is caught and printed.
     */
    public static void onExit(Object obj) {
        IAP.onExit(obj);
        LifecycleTracker.record("RI_onExit");
        AdManager.clearAdCaches();
        Debug.log("ExtensionManager#onExit()");
        exiting = true;
        AnalyticsManager.onExit();
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
            return;

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                lifeCycleListeners.get(i).onDestroy(obj);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Emptying the list after dispatch stops any later lifecycle event from reaching listeners
        // that have already been destroyed.
        lifeCycleListeners.clear();
    }

    public static void resetPauseTime() {
        pauseTimeMillis = 0;
    }

    /**
     * Records the pause time for the session-timeout check in onStart and uploads cached analytics
     * before returning early. The game-time thread and the listener calls run only while at least
     * one listener is registered, because the empty-list return comes before them.
     */
    public static void onPause(Object obj) {
        pauseTimeMillis = System.currentTimeMillis();
        LifecycleTracker.record("RI_onPause");
        Debug.log("ExtensionManager#onPause()");
        // The default locale is set back to English in each lifecycle callback, so it stays
        // English even if something changed it since the last event.
        Locale.setDefault(Locale.ENGLISH);
        resumed = false;
        RIAnalyticsAgent.uploadCachedData();
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
            return;

        if (AppInitializeConfig.getInstance().logGameTimeSpent) {
            // Utility.getTotalGameTime runs on a new thread so the pause callback does not wait
            // for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Utility.getTotalGameTime();
                }
            }).start();
        }

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                lifeCycleListeners.get(i).onPause(obj);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener dispatch is limited to request code 5. After that, every permission is logged by
     * its own result. Example: permissions [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED]
     * logs CAMERA as granted and RECORD_AUDIO as denied. An empty grantResults array, as when the
     * request is cancelled, logs every permission as denied.
     */
    public static void onPermissionResult(int requestCode, String permissions[], int[] grantResults) {
        if (permissionListener != null) {
            if (requestCode == 5) {
                System.out.println("<<Permission>> onRequestPermissionResult.." + requestCode + "-" + permissions +
                        "-" + grantResults);
                permissionListener.onPermissionResult(requestCode, permissions, grantResults);
                permissionListener = null;
            }
        }

        try {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults.length != 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        AnalyticsManager.logPermissionGranted(permissions[i]);
                    }
                } else {
                    AnalyticsManager.logPermissionDenied(permissions[i]);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Restores the activity into context, clears the pause time and stamps a new launch time.
     * Pending storage keys are flushed before the empty-list check, so the flush happens even with
     * no listeners registered.
     */
    public static void onResume(Object obj) {
        resumed = true;
        resetPauseTime();
        LifecycleTracker.record("RI_onResume");
        context = savedContext;
        Debug.log("ExtensionManager#onResume()");
        launchTimeMillis = System.currentTimeMillis();
        Locale.setDefault(Locale.ENGLISH);
        flushPendingStorageKeys();
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
            return;

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                lifeCycleListeners.get(i).onResume(obj);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * After a pause at time T, onStart passes T to checkSessionTimeout, and only the following
     * onResume sets pauseTimeMillis back to 0. A cold start passes 0, because onCreate has cleared
     * it.
     */
    public static void onStart() {
        LifecycleTracker.record("RI_onStart");
        Debug.log("ExtensionManager#onStart()");
        Locale.setDefault(Locale.ENGLISH);
        resumed = true;

        AppInitializeConfig.getInstance().checkSessionTimeout(pauseTimeMillis);

        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
            return;

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                lifeCycleListeners.get(i).onStart();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the stop event to each listener; it records the step but changes no timestamps.
     */
    public static void onStop() {
        LifecycleTracker.record("RI_onStop");
        Debug.log("ExtensionManager#onStop()");
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
            return;

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                lifeCycleListeners.get(i).onStop();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the back-key event with the caller's object to each listener in registration order.
     */
    public static void onBackKey(Object obj) {
        Debug.log("ExtensionManager#onBackKey()");
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
            return;

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                lifeCycleListeners.get(i).onBackKey(obj);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * The request is moved to a new thread when the caller is the main thread or a thread whose
     * name contains "glthread" in any letter case. Any other thread makes the request directly.
     */
    public static void requestAudioFocusSafely() {
        if (Utility.isMainThread() || Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestAudioFocusAsync();
                }
            }).start();
        } else {
            requestAudioFocus2();
        }
    }

    /**
     * Acts only when pause3rdPartyMusic is set and the stored context implements
     * OnAudioFocusChangeListener. It asks for permanent focus on STREAM_MUSIC, which tells other
     * apps' playback to stop. Any error is printed and swallowed.
     */
    public static void requestAudioFocus2() {
        try {
            if (AppInitializeConfig.getInstance().pause3rdPartyMusic && context instanceof AudioManager.OnAudioFocusChangeListener) {
                AudioManager am = (AudioManager) ((Activity) context)
                        .getSystemService(Activity.AUDIO_SERVICE);
                am.requestAudioFocus(((AudioManager.OnAudioFocusChangeListener) context), AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }
        } catch (Throwable e3) {
            e3.printStackTrace();
        }
    }

    public static void requestAudioFocusAsync() {
        requestAudioFocus2();
    }

    public static void setAppSetId(final String appSetId) {
        ExtensionManager.appSetId = appSetId;
    }

    /**
     * Called from the AppSet success callback in runPostInitTasks to store the id it received.
     */
    public static void updateAppSetId(final String appSetId) {
        setAppSetId(appSetId);
    }

    public static void setConsentAccepted(boolean consentAccepted) {
        ExtensionManager.consentAccepted = consentAccepted;
    }

    public static void setConsentListener(ConsentListener listener) {
        consentListener = listener;
    }

    /**
     * One callback serves both roles: the kill-time ANR notice and the one-shot delay report from
     * startAdTimers.
     */
    public static void setAdListeners(AnrCallback adLoadListener) {
        ExtensionManager.adLoadListener = adLoadListener;
        ExtensionManager.adTimeoutListener = adLoadListener;
    }

    public static void setInstallerPackageName(final String installerPackageName) {
        ExtensionManager.installerPackageName = installerPackageName;
    }

    public static void setRegionCode(String regionCode) {
        ExtensionManager.regionCode = regionCode;
    }

    /**
     * A null or empty country is ignored, so the previously stored country stays in effect.
     */
    public static void setCountry(String country) {
        if (country != null && !country.equalsIgnoreCase("")) {
            ExtensionManager.countryCode = country;
            Storage.setString("country", country);
        }
    }

    /**
     * Call configure first, since the later steps read idsDict and context. The app config is
     * fetched before anything reads AppInitializeConfig flags. A failed fetch is swallowed, so the
     * steps after it use whatever getInstance returns, and InitTracker.onConfigLoaded is reached
     * only when the fetch did not throw.
     */
    public static void initialize() {
        try {
            PushMessageManager.initializeFirebaseApp();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            long startTime = System.currentTimeMillis();
            AppInitializeConfig.fetchConfig(false);
            InitTracker.onConfigLoaded();
            Log.d("ExtensionManager", "App Initialize config " + (System.currentTimeMillis() - startTime));

        } catch (Exception e) {
            //ignored
        }

        if (AppInitializeConfig.getInstance().loadEmptyWebView)
            AdManager.loadEmptyWebView();

        startAdTimers();
        RateMeManager.initialize();

        ExtensionManager.initializeModules(idsDict);
        // The privacy policy request is blocking network work, so it runs on its own thread and
        // initialize does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchPrivacyPolicy();
            }
        }).start();
        // Takes the country saved by setCountry in an earlier session, or "NA" when none was
        // saved.
        countryCode = Utility.getStringPref("country", "NA");

        // Post-init tasks start only when consent is required; otherwise this method does not
        // start them.
        if (GDPR.isConsentRequired())
            runPostInitTasks(context, idsDict);

        initialized = true;

    }

    /**
     * Starts no watchdog when both anrKillTime and anrReportTime are -1; a single -1 becomes 5000
     * ms. The check interval is the smaller time, capped at 5000. Example: kill 8000 and report
     * 3000 give an interval of 3000; kill -1 and report 2000 give killTime 5000 and an interval of
     * 2000. With watchInMessageQueue set, a MessageQueueWatcher is constructed instead and none of
     * the callbacks below are attached.
     */
    public static void startAdTimers() {
        try {
            if (AppInitializeConfig.getInstance().anrKillTime == -1 && AppInitializeConfig.getInstance().anrReportTime == -1)
                return;

            final int killTime = AppInitializeConfig.getInstance().anrKillTime == -1 ? 5000 : AppInitializeConfig.getInstance().anrKillTime;
            final int reportTime = AppInitializeConfig.getInstance().anrReportTime == -1 ? 5000 : AppInitializeConfig.getInstance().anrReportTime;

            if (AppInitializeConfig.getInstance().watchInMessageQueue) {
                new MessageQueueWatcher();
            } else {
                ANRWatchDog timer = new ANRWatchDog(Math.min(Math.min(killTime, reportTime), 5000));
                timer.setANRListener(new ANRWatchDog.ANRListener() {
                    @Override
                    public void onAppNotResponding(ANRError event) {
                        if (AppInitializeConfig.getInstance().anrKillTime > -1) {
                            if (adLoadListener != null)
                                adLoadListener.onAnr(event);
                        }
                    }
                });

                if (AppInitializeConfig.getInstance().anrReportTime > -1) {
                    timer.setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
                        @Override
                        public long intercept(long entryStamp) {
                            // Example: with anrReportTime 3000 and an entryStamp of 3200,
                            // onAnrDelay(3200) fires once, and killTime 8000 gives a return value
                            // of 4800. A positive value asks the watchdog to wait that much longer
                            // before reporting, which keeps the ANR listener back until about
                            // killTime.
                            if (entryStamp >= AppInitializeConfig.getInstance().anrReportTime) {
                                if (adTimeoutListener != null) {
                                    adTimeoutListener.onAnrDelay(entryStamp);
                                    adTimeoutListener = null;
                                }
                            }

                            return killTime - entryStamp;
                        }
                    });
                }

                // With this set, stalls are still reported while a debugger is attached.
                timer.setIgnoreDebugger(true);
                timer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The consent callback fires synchronously, and isGdprRegion chooses which of its two methods
     * is called. The AppSet id lookup is asynchronous. Everything else runs in a fixed order on
     * one background thread, each step in its own try, so a failing step does not skip the ones
     * after it. Consent is applied before tracking starts. The blocking server-feedback fetch
     * finishes before the ad manager and analytics are initialized.
     */
    public static void runPostInitTasks(final Object obj, final DictionaryKeyValue idsDict) {
        if (consentListener != null) {
            if (isGdprRegion)
                consentListener.onConsentGranted();
            else
                consentListener.onConsentDenied();
        }

        try {
            if (isGdprRegion) {
                AppSet.getClient((Context) context).getAppSetIdInfo().addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                    @Override
                    public void onSuccess(AppSetIdInfo appSetIdInfo) {
                        int scope = appSetIdInfo.getScope();
                        final String id = appSetIdInfo.getId();
                        long endTimeMillis = System.currentTimeMillis();
                        ExtensionManager.updateAppSetId(id);
                        System.out.println("APP_INFO APP_SET_ID " + id + " Scope " + scope + " Time taken " + (endTimeMillis - launchTimeMillis));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GDPR.applyConsent(isGdprRegion);
                } catch (Exception e) {
                }

                try {
                    AppsFlyerManager.getInstance().startTracking();
                } catch (Exception e) {
                }

                // From API 30 the installing package comes from InstallSourceInfo; older versions
                // use getInstallerPackageName for this app's package. A null answer or any throw
                // leaves "UnknownSource".
                try {
                    String installerPackageName = "";
                    if (Build.VERSION.SDK_INT >= 30) {
                        InstallSourceInfo install_source_info = ((Context) context).getPackageManager().getInstallSourceInfo(Utility.getPackageName2());
                        System.out.println("APP_INFO init package name:" + install_source_info.getInitiatingPackageName());
                        System.out.println("APP_INFO installing package name:" + install_source_info.getInstallingPackageName());
                        System.out.println("APP_INFO originating package name:" + install_source_info.getOriginatingPackageName());
                        System.out.println("APP_INFO signing info:" + install_source_info.getInitiatingPackageSigningInfo());
                        installerPackageName = install_source_info.getInstallingPackageName();
                    } else {
                        installerPackageName = ((Context) context).getPackageManager()
                                .getInstallerPackageName(((Context) context).getPackageName());
                        System.out.println("APP_INFO installing package name, pre R :" + installerPackageName);
                    }

                    setInstallerPackageName(installerPackageName);
                    if (getInstallerPackageName() == null) {
                        setInstallerPackageName("UnknownSource");
                    }
                } catch (Throwable t) {
                    setInstallerPackageName("UnknownSource");
                    t.printStackTrace();
                }

                try {
                    if (isGdprRegion)
                        AppInitializeConfig.getInstance().checkLoopbackStatus();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

                try {
                    long start = System.currentTimeMillis();
                    ExtensionManager.fetchServerFeedback();
                    serverFeedbackState = serverFeedbackRequestStates.finished;
                    Log.d("AppsFlyerManager", "getServerFeedback complete " + (System.currentTimeMillis() - start));

                } catch (Exception e) {
                    // The state becomes finished even when the fetch throws, so anything polling
                    // it never stays at pending because of a failure.
                    serverFeedbackState = serverFeedbackRequestStates.finished;
                }

                try {
                    AdManager.initAdManager();
                } catch (Exception ex) {
                    InitTracker.markFailed("AdManager");
                    ex.printStackTrace();
                }

                try {
                    AnalyticsManager.initialize();
                } catch (Exception ex) {
                    InitTracker.markFailed("Analytics");
                    ex.printStackTrace();
                }

                try {
                    DynamicConfigManager.notifyIapPackListener();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

                try {
                    DynamicConfigManager.initDynamicIap();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

                // Replays notification receipts saved as preferences. Each key starting with
                // "notification_received_" holds a value split on every underscore, and the parts
                // are taken by position. Example: "3600_Bonus_Come back" logs scheduleTimeDelay
                // 3600, title "Bonus" and content "Come back". A value with fewer than three parts
                // throws inside the inner try, so no event is logged, but its key is still
                // removed.
                try {
                    HashSet<String> keysToRemove = new HashSet<>();
                    SharedPreferences sharedPreferences = Utility.getDefaultPrefs();
                    Map<String, String> prefsMap = new HashMap<>();
                    // The preferences are copied into a separate map first, so the Storage.remove
                    // calls below do not change the map being iterated.
                    prefsMap.putAll((Map<String, String>) sharedPreferences.getAll());
                    Set<Map.Entry<String, String>> entries = prefsMap.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        if (entry == null || entry.getKey() == null)
                            continue;

                        String key = entry.getKey();
                        if (key.startsWith("notification_received_")) {
                            keysToRemove.add(key);

                            String scheduleTimeDelay = prefsMap.get(key);
                            String values[] = scheduleTimeDelay.split("_");
                            try {
                                DictionaryKeyValue dict = new DictionaryKeyValue();
                                dict.put("scheduleTimeDelay", values[0]);
                                dict.put("title", values[1]);
                                dict.put("content", values[2]);

                                AnalyticsManager.logEvent("ri_notificationReceived", dict, false);

                            } catch (Exception e) {

                            }
                        }
                    }

                    // Keys are removed only after the scan, and each removal has its own try so
                    // one failure does not stop the rest.
                    for (String key : keysToRemove) {
                        try {
                            Storage.remove(key);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ignore) {
                }

                // A launch intent carrying a "delay" extra is logged as a click on a scheduled
                // notification, using its delay, title and content extras.
                try {
                    Intent intent = ((Activity) obj).getIntent();
                    if (intent != null) {
                        try {
                            if (intent.getExtras() != null) {
                                DictionaryKeyValue dict = new DictionaryKeyValue();
                                if (intent.getExtras().containsKey("delay")) {
                                    dict.put("scheduleTimeDelay", intent.getExtras().getString("delay"));
                                    dict.put("title", intent.getExtras().getString("title"));
                                    dict.put("content", intent.getExtras().getString("content"));

                                    AnalyticsManager.logEvent("ri_notificationClicked", dict, false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Every intent extra is turned into a string by concatenation, so an Integer 5
                    // becomes "5" and a null value becomes "null".
                    DictionaryKeyValue notificationPayloadDict = new DictionaryKeyValue();
                    if (intent.getExtras() != null)
                    for (String key : intent.getExtras().keySet()) {
                        notificationPayloadDict.put(key, "" + intent.getExtras().get(key));
                    }

                    // wait up to ten seconds for the push message listener
                    int waitCount = 0;
                    while (PushMessageManager.getListener() == null && waitCount < 10) {
                        waitCount++;
                        Utility.sleepMillis(1000);
                    }
                    // Called after the wait ends, whether or not a listener registered within the
                    // ten seconds.
                    PushMessageManager.notifyListener(notificationPayloadDict);

                } catch (Exception e) {
                    Debug.log("Exception while processing notification");
                    e.printStackTrace();
                }

                try {
                    WorkManagerHelper.scheduleWork();
                } catch (Exception e) {
                    //ignored
                }

                // Last, as it waits for the game's remote config listener.
                try {
                    RemoteConfigManager.initProvider(AppInitializeConfig.getInstance().getRemoteConfigSource());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Does nothing while the list is empty. It needs pendingStorageKeys to exist, which onCreate
     * provides, and any exception is caught and printed. The background thread clears the list
     * only after every removal succeeds, so after a failed removal all the keys stay queued for
     * the next resume.
     */
    public static void flushPendingStorageKeys() {
        try {
            if (pendingStorageKeys.size() > 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (int i = 0; i < pendingStorageKeys.size(); i++) {
                                Storage.remove(pendingStorageKeys.get(i));
                            }
                            pendingStorageKeys.clear();
                        } catch (Exception ignore) {
                        }
                    }
                }).start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keys in UUID form are always accepted. Other keys are lower-cased before lookup, so "Coins"
     * matches a registered "coins". Before any key is registered the set may be null, and the
     * answer is false.
     */
    public static boolean isRegisteredKey(String key) {
        if (Utility.isUuid(key)) return true;
        if (registeredKeys != null)
            return registeredKeys.contains(key.toLowerCase(Locale.ENGLISH));
        return false;
    }

    /**
     * Creates the set on first use, so registration works even before configure has run.
     */
    public static void registerLowerCaseKey(String key) {
        if (registeredKeys == null)
            registeredKeys = new HashSet<>();

        key = key.toLowerCase(Locale.ENGLISH);
        registeredKeys.add(key);
    }

    public static String getAppSetId() {
        return appSetId;
    }

    public static String getCurrencySymbol(String key) {
        return currencySymbols.get(key);
    }

    /**
     * Returns Object because the fallback is the Integer 0 rather than a string.
     */
    public static Object getDeviceIdentifier() {
        return deviceIdentifier != null ? deviceIdentifier : 0;
    }

    public static String getInstallerPackageName() {
        return installerPackageName;
    }

    public static String getRegionCode() {
        return regionCode != null ? regionCode : "NA";
    }

    /**
     * The app version and the server's rule numbers, or the app version alone while no server
     * config is held.
     */
    public static String getBuildInfo() {
        try {
            return getSdRuleVersion();
        } catch (Exception e) {
            return "v" + Utility.getAppVersion();
        }
    }

    /**
     * Builds a string like "v1.4, sd_rc_12, sd_iap_7". It throws when serverConfig is null or
     * lacks either object or key, and getBuildInfo turns that throw into the version alone.
     */
    public static String getSdRuleVersion() throws Exception {
        return "v" + Utility.getAppVersion() + ", sd_rc_" + serverConfig.getJSONObject("remote_config").get("sd_rule_number") +
                ", sd_iap_" + serverConfig.getJSONObject("iap_pack").get("sd_rule_number");
    }

    /**
     * Clears serverConfig and marks the state pending before anything else, so a failed fetch
     * without a cached fallback leaves it null. In test mode only the bundled file is parsed,
     * without the InitTracker or onServerFeedbackReceived calls made on the network path.
     */
    public static void fetchServerFeedback() {
        serverConfig = null;
        serverFeedbackState = serverFeedbackRequestStates.pending;
        if(useTestJson){
            String json = Utility.readFileText(true,"testJson.json");
            try {
                serverConfig = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.d("ExtensionManager", "Getting String Response From Server ");
            DictionaryKeyValue ordersPostString = Utility.buildPostParams(true);
            String postParams = Utility.buildUrlEncodedParams(ordersPostString);

            long start = System.currentTimeMillis();
            // Polls every 16 ms, with no upper limit, until the asset bundle manager is
            // initialized; this is why the method must stay off the main thread.
            while (!AssetsBundleManager.isInitialized()) {
                Utility.sleepMillis(16);
            }

            // When remote bundles are not ready, the request also carries the bundle list and
            // initialize=true.
            if (!AssetsBundleManager.isRemoteReady()) {
                Debug.log("Wait Time>>" + (System.currentTimeMillis() - start));
                postParams += "&bundleName=" + AssetsBundleManager.buildMetaData().bundleList;
                postParams += "&initialize=true";
            }

            long requestTimerStart = System.currentTimeMillis();
            // Request key 99 is the same key the failure branch later looks up in the response
            // cache to report a reason.
            String response = Utility.sendServerRequestCached("https://backend.example/BackendManager/GalaxyWar1945SpaceShooter.php",
                    postParams, "POST", 99);
            long requestTimerEnd = System.currentTimeMillis();
            if (response == null) {
                Debug.log("Failed to get ad orders from server");

                try {
                    DictionaryKeyValue payload = new DictionaryKeyValue();
                    DictionaryKeyValue responseCache = Utility.getResponseCache();
                    if (responseCache != null) {
                        if (responseCache.containsKey(99))
                            payload.put("reason", responseCache.get(99));
                    }
                    payload.put("isInternetConnected", Utility.isNetworkConnected());
                    AnalyticsManager.logEvent("ri_serverFeedbackFailed", payload, false);
                } catch (Exception ignored) {
                }
            } else {
                DictionaryKeyValue payload = new DictionaryKeyValue();
                payload.put("isInternetConnected", Utility.isNetworkConnected());
                // Elapsed request time is reported in seconds as a float, so 2500 ms becomes 2.5.
                payload.put("timeInSec", (requestTimerEnd - requestTimerStart) / 1000f);
                if (Utility.isNetworkConnected()) {
                    payload.put("isWiFi", Utility.isWifiConnected());
                }
                AnalyticsManager.logEvent("ri_serverFeedbackReceived", payload, false);
            }

            // With caching enabled, a failed request falls back to the stored response only when
            // it was saved under the current version name, and otherwise the stale copy is
            // deleted. A successful response overwrites the cache together with the version.
            if (AppInitializeConfig.getInstance().isCachedResponseEnabled()) {
                System.out.println("ResponseCache>> Server response cache is enabled");
                if (response == null) {
                    String fileVersion = Storage.getString(lastCachedVersionKey, "");
                    if (fileVersion.equals(Utility.getAppVersionName())) {
                        System.out.println("ResponseCache>> Server response will read from cache");
                        response = Utility.getStringPref("ServerResponse", null);
                    } else {
                        System.out.println("ResponseCache>> Version does not match for cached Server Response");
                        Storage.remove("ServerResponse");
                    }
                } else {
                    System.out.println("ResponseCache>> Server response will save in cache");
                    Utility.saveDefaultString("ServerResponse", response);
                    Storage.setString(lastCachedVersionKey, Utility.getAppVersionName());
                }
            }
            try {
                if (response != null) {
                    serverConfig = new JSONObject(response);
                    Log.d("ExtensionManager", "Successfull String response from server ");
                }
                // Runs even when no response was obtained, but not when parsing throws. RiFeedBack
                // counts as succeeded only when a response exists and parsed.
                Utility.onServerFeedbackReceived();
                if (response == null)
                    InitTracker.markFailed("RiFeedBack");
                else
                    InitTracker.markSucceeded("RiFeedBack");
            } catch (Exception ex) {
                InitTracker.markFailed("RiFeedBack");
                Debug.log("getServerFeedback Server Response exception");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Keeps initialize's blocking steps, such as the config fetch and the watchdog setup, off the
     * main thread; on any other thread it runs inline.
     */
    public static void initializeSafely() {
        if (Utility.isMainThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initializeInBackground();
                }
            }).start();
        } else {
            initialize();
        }
    }

    public static void initializeInBackground() {
        initialize();
    }

    /**
     * Starts each module in its own try so the rest still start. The Storage, push, IAP, GPGS,
     * notification and cloud steps catch only NoClassDefFoundError, which skips a module whose
     * classes are absent. Any other exception from those steps leaves this method and skips the
     * modules after it. IAP and GPGS failures are recorded in InitTracker.
     */
    public static void initializeModules(DictionaryKeyValue idsDict) {
        try {

            Utility.initialize();
        } catch (Exception ignored) {
        }
        try {
            requestAudioFocusSafely();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppsFlyerManager.initialize();
        } catch (Exception ignored) {
        }

        try {
            AdManager.setHardcodedWaterfall();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            PromoAnimationManager.reset();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            Storage.initialize();
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        }

        try {
            PushMessageManager.startProcessingThread();
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        }

        try {
            IAP.initialize();
        } catch (NoClassDefFoundError ex) {
            InitTracker.markFailed("IAP");
            ex.printStackTrace();
        }
        try {
            GPGS.initialize();
        } catch (NoClassDefFoundError ex) {
            InitTracker.markFailed("GPGS");
            ex.printStackTrace();
        }
        try {
            // Package names come from idsDict by concatenation, so a missing key is passed as the
            // string "null".
            NotificationCenter.initialize("" + idsDict.get("applicationPackage"), "" + idsDict.get("mainActivityPackage"));
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        }
        try {
            NotificationManager.cancelAllNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            CloudSyncManager.initialize();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }


    }

    public static boolean isConsentAccepted() {
        return consentAccepted;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Blocking POST whose text reply is stored as-is in PermissionManager.htmlContent; initialize
     * therefore runs it on its own thread.
     */
    public static void fetchPrivacyPolicy() {
        String url = "https://privacy.example/view/policy/";
        String postString = Utility.buildUrlEncodedParams(Utility.buildPostParams(false));
        PermissionManager.htmlContent = Utility.sendServerRequestText(url, postString, "POST");
    }

    /**
     * Forwards the request code, result code and result data to each listener in registration
     * order.
     */
    public static void onActivityResult(int i, int i1, Object o) {
        Locale.setDefault(Locale.ENGLISH);
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
            return;

        try {
            for (int j = 0; j < lifeCycleListeners.size(); j++) {
                lifeCycleListeners.get(j).onActivityResult(i, i1, o);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before initialize. It resets per-launch state, replaces the listener list and the
     * registered-key set, and counts this launch. A null idsDict throws InvalidParameterException
     * after context, the timers and the reset fields have already been set. A first launch (count
     * 1) seeds DynamicIAPCloudSync as "false" and records the first-launch date. The asset
     * bundles, GDX ready flag, ad executors, app config and remote config are reset last.
     */
    public static void configure(Object activityInstance, DictionaryKeyValue idsDict, Object obj1) {
        registeredKeys = new HashSet<>();
        serverFeedbackState = serverFeedbackRequestStates.pending;
        context = activityInstance;
        ExtensionManager.savedContext = activityInstance;
        initTimeMillis = System.currentTimeMillis();
        serverConfig = null;
        regionCode = "NA";
        Locale.setDefault(Locale.ENGLISH);
        launchConfig = new DictionaryKeyValue();

        if (idsDict == null)
            throw new InvalidParameterException("ExtensionManager-> idsDict can not be null");

        extraObject = obj1;
        ExtensionManager.idsDict = idsDict;

        lifeCycleListeners = new ArrayList<LifeCycleEventListener>();
        new ArrayList<>();

        exiting = false;
        launchTimeMillis = System.currentTimeMillis();
        updateLaunchCount();
        if (launchCount == 1) {
            Debug.log("<<DynamicIAP>> LaunchCount " + launchCount);
            Utility.saveDefaultString("DynamicIAPCloudSync", "false");
            try {
                Utility.saveDefaultString("firstLaunchDate", Utility.getTodayDateString());
            } catch (Exception ignore) {
            }

        }
        appSetId = "NA";
        AssetsBundleManager.reset();
        ExtensionGDX.clearReady();
        AdManager.initExecutors();
        AppInitializeConfig.reset();
        RemoteConfigManager.initialize();


    }

    /**
     * The count is stored as a string preference. A stored "4" becomes 5, and a value that cannot
     * be parsed restarts at 0, so it is saved as 1 and treated as a first launch. deviceIdentifier
     * is refreshed on the same call.
     */
    public static void updateLaunchCount() {
        try {
            launchCount = Integer.parseInt(Utility.getStringPref("launchCount", "0"));
        } catch (Exception ex) {
            launchCount = 0;
            Debug.log("EXCEPTION IN LAUNCH COUNT" + ex.getMessage());
            ex.printStackTrace();
        }
        try {
            launchCount++;
            Utility.saveDefaultString("launchCount", "" + launchCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            deviceIdentifier = Utility.getDaysSinceFirstLaunch();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

    }

    /**
     * Tracks the server-feedback fetch: pending from configure or the fetch start, finished once
     * runPostInitTasks has run the fetch.
     */
    public enum serverFeedbackRequestStates {
        pending,
        finished
    }
}
