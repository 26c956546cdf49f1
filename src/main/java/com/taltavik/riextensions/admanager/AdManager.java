/*
 * Coordinates interstitial, video and other ad spots: it builds a waterfall of network entries for
 * each spot, from the server config or a built-in table, then downloads an ad by trying those
 * entries in order with a timeout each. The loaded ad is cached and later shown on the UI thread,
 * with analytics events and listener callbacks reported along the way. All state is static and
 * shared across threads: adCache maps a spot to a String placeholder while its download runs and
 * to the loaded Ad afterwards, and most checks rely on that distinction. resetAdManager must
 * create the dictionaries and initExecutors the pools before initAdManager and any download, and
 * download threads spin until adManagerInitialized is true. Showing sets adState to showing, which
 * pauses new network requests until a dismiss path sets it back; for interstitial and video ads
 * the dismiss paths also restart the interval timer.
 */
package com.taltavik.riextensions.admanager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.chartboost.sdk.Chartboost;
import com.taltavik.DynamicPanels.CustomAdEventListener;
import com.taltavik.annontations.Blocking;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.admanager.implementations.AdmobVideoAd;
import com.taltavik.riextensions.admanager.implementations.ChartboostAd;
import com.taltavik.riextensions.admanager.implementations.ChartboostVideoAd;
import com.taltavik.riextensions.admanager.implementations.FacebookAd;
import com.taltavik.riextensions.admanager.implementations.FacebookVideoAd;
import com.taltavik.riextensions.admanager.implementations.ServersideAd;
import com.taltavik.riextensions.admanager.implementations.UnityAd;
import com.taltavik.riextensions.admanager.implementations.UnityVideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.unity3d.ads.metadata.MetaData;

import crash.reporting.log.CrashLog;


import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so one shared set of caches, flags and executors serves the whole
 * process.
 */
public class AdManager {

    public static String rewardedClickedEvent = "ri_rewarded_clicked";

    /**
     * Set to showing by showAdOnUiThread for non-banner spots and back to notshowing by the
     * dismiss paths; downloadAdWithTimeout polls it, so a state left at showing stalls every
     * download.
     */
    public static AdStates adState;

    /**
     * Constant to check to show respective ads for start, middle, end.
     */
    public static AdType currentAdType;

    /**
     * Checks if AdManager is initialized or not.
     */
    public static boolean adManagerInitialized = false;

    /**
     * Global listener for all events of interstitial ad
     */
    public static AdManagerEvents adManagerEvents = null;

    /**
     * Dictionary of all ad waterfalls
     */
    public static DictionaryKeyValue waterfallsBySpot = null;

    /**
     * Cached ads for each spot.
     */
    public static DictionaryKeyValue adCache = null;

    /**
     * Dictionary of all ad classes
     */
    public static DictionaryKeyValue adClassesByName = null;

    /**
     * Per-show listener set by showAd; handleAdCompletion prefers it over adManagerEvents and
     * clears it after one onRewarded, so it receives at most one reward.
     */
    public static CustomAdEventListener adEventListener = null;

    /**
     * Waterfall used for video ads
     */
    public static AdServerProperties[] videoWaterfall;

    /**
     * Runs impression analytics off the UI thread in showAdNow; created as a pool of three by
     * initExecutors and null before that or after shutdownExecutors.
     */
    public static ExecutorService analyticsExecutor;

    /**
     * onAdClosed and reward callbacks are submitted here, so they run on its two pool threads
     * rather than on the caller's thread.
     */
    public static ExecutorService notifyExecutor;

    /**
     * Single worker thread: every download that downloadOneAdAtATime submits queues here, so in
     * that mode only one waterfall runs at a time.
     */
    public static ExecutorService singleDownloadExecutor;

    /**
     * Three-thread pool for the outer tasks of downloadOneAdAtATime, which may block for seconds
     * waiting for init or for other video spots before handing off.
     */
    public static ExecutorService downloadExecutor;

    public static String interstitialClickedEvent = "ri_interstitial_clicked";

    /**
     * Set only by disableInterstitialAdsForPurchaser and cleared only by resetAdManager; while it
     * is true, enableInterstitialAds does nothing.
     */
    public static boolean purchaserAdsDisabled = false;

    /**
     * Checked by downloadAd and showAd for non-video spots; setHardcodedWaterfall restores it from
     * storage.
     */
    public static boolean interstitialAdsDisabled = false;

    /**
     * Seconds after ExtensionManager.initTimeMillis during which showAd refuses interstitials; 0
     * lets the first one through at once.
     */
    public static int firstAdIntervalSec = 0;

    /**
     * Minimum seconds between interstitial shows, measured from lastAdShownTime; with 60, an ad
     * dismissed 45 s ago blocks the next request.
     */
    public static int interstitialIntervalSec = 60;

    /**
     * Epoch millis of the last dismissed or completed interstitial or video ad; it starts at 0, so
     * the interval check passes until something sets it.
     */
    public static long lastAdShownTime;

    /**
     * Set this to true for Persionalized CBs
     */
    public static boolean gdprConsent = true;

    /**
     * Disables interstitial ads for purchasers, they can not be enabled again until reset
     */
    public static void disableInterstitialAdsForPurchaser(){
        // Neither flag is written to storage here, unlike disableInterstitialAds; the purchaser
        // flag keeps enableInterstitialAds from undoing this until resetAdManager.
        purchaserAdsDisabled = true;
        interstitialAdsDisabled = true;
        System.out.println("Interstitial Ads are disabled for purchaser");
    }

    /**
     * Disable all Interstitial Ads, Video ads can be shown
     */
    public static void disableInterstitialAds(){
        Debug.log(" Interstitial Ads disabled ");
        // Persisted so that setHardcodedWaterfall restores the disabled state on a later start.
        Storage.setString("DisableAdsRIExtension","true");
        AdManager.interstitialAdsDisabled = true;
    }

    /**
     * Enable all Interstitial Ads
     */
    public static void enableInterstitialAds(){
        // A purchaser block outranks an explicit enable, and only resetAdManager lifts it.
        if(purchaserAdsDisabled){
            return;
        }
        Debug.log(" Interstitial Ads enabled ");
        Storage.setString("DisableAdsRIExtension","false");
        AdManager.interstitialAdsDisabled = false;
    }

    public static AdStates getAdState()
    {
        return adState;
    }

    public static boolean isInterstitialDisabled(){
        return AdManager.interstitialAdsDisabled;
    }

    /**
     * Load Waterfall From Server
     */
    public static void loadWaterfallFromServer() throws Exception
    {
        Debug.log(">>> Getting WaterFall from server");

        Log.d("AppsFlyerManager", "Getting WaterFall from server");

        // Requires ExtensionManager.serverConfig to hold an ads array; a null config or a missing
        // key throws, and initAdManager records the failure.
        JSONObject serverData=ExtensionManager.serverConfig;

        JSONArray spots= serverData.getJSONArray("ads");
        JSONArray jsonArray;
        JSONObject jObject;
        AdServerProperties[] waterfall;
        Boolean resetCacheCountOnExit = true;
        int defaultCacheCount = 999;
        String adUnitId = null;

        // Each entry of ads names a spot and its order array; the array order is the waterfall
        // priority, with the first entry tried first.
        for (int i = 0; i < spots.length(); i++)
        {
            jObject = spots.getJSONObject(i);
            String spot = jObject.getString("spot");
            jsonArray = jObject.getJSONArray("order");

            int valueLength = jsonArray.length();

            waterfall = new AdServerProperties[valueLength];
            for (int j = 0; j < valueLength; j++)
            {
                String name = jsonArray.getJSONObject(j).getString("name");
                // timeout and the optional numbers arrive as strings and go through parseInt, so a
                // non-numeric value throws NumberFormatException and aborts the whole load, while
                // spots already parsed stay stored.
                int timeout = Integer.parseInt(jsonArray.getJSONObject(j).getString("timeout"));
                if(jsonArray.getJSONObject(j).has("maxCacheCount"))
                defaultCacheCount = Integer.parseInt(jsonArray.getJSONObject(j).getString("maxCacheCount"));
                if(jsonArray.getJSONObject(j).has("adUnitId"))
                adUnitId = jsonArray.getJSONObject(j).getString("adUnitId");
                // Reset for every entry, so a false value from one entry does not carry into the
                // next.
                resetCacheCountOnExit = true;
                if(jsonArray.getJSONObject(j).has("resetCacheCountOnExit")){
                    resetCacheCountOnExit = Boolean.parseBoolean(jsonArray.getJSONObject(j).getString("resetCacheCountOnExit"));
                }
                AdServerProperties sp=new AdServerProperties(name, timeout, defaultCacheCount, adUnitId);
                sp.setSpotAndReset(spot, resetCacheCountOnExit);
                waterfall[j] = sp;
            }
            waterfallsBySpot.put(spot, waterfall);
        }

        // videoAds is optional; without it, videoWaterfall keeps whatever was set before, possibly
        // null.
        if(serverData.has("videoAds")){
            jsonArray = serverData.getJSONArray("videoAds");

            videoWaterfall = new AdServerProperties[jsonArray.length()];

            for(int loop = 0; loop < jsonArray.length(); loop++){
                String name = jsonArray.getJSONObject(loop).getString("name");
                int timeout = Integer.parseInt(jsonArray.getJSONObject(loop).getString("timeout"));
                if(jsonArray.getJSONObject(loop).has("maxCacheCount"))
                    defaultCacheCount = Integer.parseInt(jsonArray.getJSONObject(loop).getString("maxCacheCount"));
                if(jsonArray.getJSONObject(loop).has("adUnitId"))
                    adUnitId = jsonArray.getJSONObject(loop).getString("adUnitId");
                resetCacheCountOnExit = true;
                if(jsonArray.getJSONObject(loop).has("resetCacheCountOnExit")){
                    resetCacheCountOnExit = Boolean.parseBoolean(jsonArray.getJSONObject(loop).getString("resetCacheCountOnExit"));
                }
                AdServerProperties sp=new AdServerProperties(name, timeout, defaultCacheCount, adUnitId);
                // Video entries get an empty spot because the single video waterfall serves every
                // spot whose name starts with video.
                sp.setSpotAndReset("", resetCacheCountOnExit);
                videoWaterfall[loop] = sp;
            }
        }
    }

    /**
     * Initializes ad networks, registers ad classes and loads the waterfall
     */
    public static void initAdManager()
    {
        try
        {    	
    		CrashLog.log("RI_AdManagerInit");

        	// Reset to notshowing so that a stale showing state cannot block downloadAdWithTimeout
        	// after a re-init.
        	AdManager.adState = AdStates.notshowing;
    	
        	//Register ad network initializers
        	initAdNetworks();
        	
        	//Register ad classes   	
        	registerAdClasses();

            // The inner try isolates waterfall loading, so a failure there still leaves the
            // networks and ad classes registered.
            try
			{
				loadWaterfallFromServer();
				InitTracker.markSuccess("AdManager");
                adManagerInitialized = true;
            }
            catch (Exception e)
            {
				// adManagerInitialized is set even on failure because download threads spin on it
				// and would otherwise wait forever; downloads then use whatever waterfalls already
				// exist.
				InitTracker.markFailure("AdManager");
				//Fetching WaterFall from server failed or Parsing failure
                adManagerInitialized = true;
        		Debug.logException("AdManager->init->thread", e);
        		Utility.logThrowable("AdManager->init->thread", e);
            }  
        }
        catch (Exception e)
        {
			// Reached when network setup or class registration throws, for example if
			// resetAdManager has not yet created adClassesByName.
			InitTracker.markFailure("AdManager");
			adManagerInitialized = true;
		    Debug.logException("AdManager->init", e);
    		Utility.logThrowable("AdManager->init", e);
        }
        CrashLog.log("RI_AdManagerInitCompleted");
    }

    /**
     * Initialise all Ad networks here
     */
    public static void initAdNetworks() {
        AdmobInitHelper.init();
        AudienceNetworkInitializeHelper.init();
        ServersideAd.register();        
        AdmobAd.register();
        UnityAd.register();      
        ChartboostAd.register();
        FacebookAd.register();


        AdmobVideoAd.register();
        UnityVideoAd.register();
        ChartboostVideoAd.register();
        FacebookVideoAd.register();
	}

    /**
     * Resets the state flags and recreates the ad cache, waterfall and ad class dictionaries.
     */
    public static void resetAdManager()
    {
        // interstitialAdsDisabled is left as it is, so interstitials stay off after a reset until
        // enableInterstitialAds runs. Clearing adManagerInitialized makes new download threads
        // wait until initAdManager completes again.
        purchaserAdsDisabled = false;
        adManagerInitialized = false;
        adCache = new DictionaryKeyValue();
        waterfallsBySpot = new DictionaryKeyValue();
        adClassesByName = new DictionaryKeyValue();
    }

    /**
     * Registers the ad implementation classes by network name
     */
    public static void registerAdClasses()
    {
        // Without consent the facebook entries are removed, so instantiateAd returns null for them
        // and the waterfall moves on to the next network. gdprConsent is read at call time, so
        // setGdprConsent only takes effect at the next registration.
        if (gdprConsent)
        adClassesByName.put("facebook", FacebookAd.class);
        else if (adClassesByName.containsKey("facebook"))
            adClassesByName.remove("facebook");
        adClassesByName.put("chartboost", ChartboostAd.class);
        adClassesByName.put("chartboostVideo", ChartboostVideoAd.class);
        adClassesByName.put("unity", UnityAd.class);
        adClassesByName.put("admob", AdmobAd.class);
        adClassesByName.put("serverside", ServersideAd.class);
        if (gdprConsent)
        adClassesByName.put("facebookVideo", FacebookVideoAd.class);
        else if (adClassesByName.containsKey("facebookVideo"))
            adClassesByName.remove("facebookVideo");
        adClassesByName.put("unityVideo", UnityVideoAd.class);
        adClassesByName.put("admobVideo", AdmobVideoAd.class);
    }

    /**
     *
     * Manually sets waterfall for each ad network.
     */
    public static void setHardcodedWaterfall()
    {
        // Restores the flag written by disableInterstitialAds or enableInterstitialAds, defaulting
        // to false when nothing was stored.
        interstitialAdsDisabled = Boolean.parseBoolean(Storage.getString("DisableAdsRIExtension","false"));

        if(interstitialAdsDisabled) {
            Debug.log("InterstitialAds disabled");
        }else{
            Debug.log("InterstitialAds enabled");
        }
        // Lollipop and newer get admob, unity and serverside; older devices get a shorter table,
        // with no serverside fallback for middle.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Debug.log(">>> Getting HardCoded waterFall");

            // Arguments are network name, timeout in seconds, default cache count and ad unit id.
            // A key missing from idsDict gives a null id, and instantiateAd then skips that entry.
            // A default count of 0 makes the entry ignored once counts reset, so serverside is
            // then only tried in the uncounted second pass.
            waterfallsBySpot.put("start", new AdServerProperties[]{
                    new AdServerProperties("admob", 30, 1, (String)ExtensionManager.idsDict.get("admob_start")),
                    new AdServerProperties("unity", 30, 1, (String)ExtensionManager.idsDict.get("unity_start")),
                    new AdServerProperties("serverside", 60, 0, "NA")
            });

            waterfallsBySpot.put("middle", new AdServerProperties[]{
                    new AdServerProperties("admob", 30, 1, (String)ExtensionManager.idsDict.get("admob_middle")),
                    new AdServerProperties("unity", 30, 1, (String)ExtensionManager.idsDict.get("unity_middle")),
                    new AdServerProperties("serverside", 60, 0, "NA")
            });

            // The end spot uses only serverside, with a 300-second timeout and a default count of
            // 999 counted attempts before it is ignored.
            waterfallsBySpot.put("end", new AdServerProperties[]{
                    new AdServerProperties("serverside", 300, 999, "NA")
            });

            // One video waterfall is shared by every spot whose name starts with video.
            videoWaterfall = new AdServerProperties[] {new AdServerProperties("admobVideo", 30, 1, (String)ExtensionManager.idsDict.get("admobVideo_unitID")),
                new AdServerProperties("unityVideo", 30, 1, (String)ExtensionManager.idsDict.get("unityVideo_video"))};
        }
        else
        {
            Debug.log(">>> Getting HardCoded waterFall");

            waterfallsBySpot.put("start", new AdServerProperties[]{
                    new AdServerProperties("admob", 30, 1, (String)ExtensionManager.idsDict.get("admob_start")),
                    new AdServerProperties("serverside", 60, 0, "NA")                                   
            });
            
            waterfallsBySpot.put("middle", new AdServerProperties[]{
                    new AdServerProperties("admob", 30, 1, (String)ExtensionManager.idsDict.get("admob_middle"))
            });
            
            waterfallsBySpot.put("end", new AdServerProperties[]{
                    new AdServerProperties("serverside", 300, 999, "NA")
            });

            videoWaterfall = new AdServerProperties[] {new AdServerProperties("admobVideo", 30, 1, (String)ExtensionManager.idsDict.get("admobVideo_unitID"))};
        }
    }

    /**
     * Two-stage download: an outer task on downloadExecutor waits for init, checks the cache and
     * puts the placeholder, then hands the waterfall run to singleDownloadExecutor so that
     * downloads queue one behind another. Returns at once; the outcome reaches adManagerEvents
     * through downloadAdForSpot.
     */
    public static void downloadOneAdAtATime(final String spot)
    {
        logAdManager("downloadOneAdAtATime "+spot);
        downloadExecutor.submit(new Runnable() {
            public void run()
            {
                logAdManagerMessage("downloadAdExecutorService start "+spot);

                if (!adManagerInitialized)
                {
                    Debug.log("Admanager:" + spot+": (waiting for init to finish)");
                }
                // Polls once a second; initAdManager sets the flag even on failure, so the wait
                // ends after any init run.
                while (!adManagerInitialized)
                {
                    Utility.sleepMillis(1000);
                }

                // A loaded Ad or a String placeholder in the cache means there is nothing more to
                // do for this spot.
                if (isAdLoaded(spot)){
                    //AdCache have the ad stored.....don't downloadManuall
                    return;
                }
                if (isAdDownloading(spot)){
                    return;
                }
                // Video spots wait until neither video1 nor video2 holds a placeholder or a loaded
                // ad, so at most one of those two is cached or downloading at a time; a loaded one
                // must be shown, which removes it, before the next download starts.
                if (spot.startsWith("video")){
                    //If any other video download in progress, then wait untill it is finished
                    while (isAdDownloading("video1") || isAdLoaded("video1") || isAdDownloading("video2") || isAdLoaded("video2"))
                    {
                        Utility.sleepMillis(1000);
                    }
                }
                try
                {
                    // The placeholder is set before submitting, so isAdDownloading and showAd see
                    // a pending download while the task waits in the single-thread queue.
                    getAdCache().put(spot, "");
                    getSingleDownloadExecutor().submit(new Runnable() {
                        @Override
                        public void run() {

                            logAdManagerMessage("downloadAdSingleThreadExecutorService start "+spot);
                            downloadAdSync(spot);
                            logAdManagerMessage("downloadAdSingleThreadExecutorService end   "+spot);
                        }
                    });
                }
                catch (Exception e)
                {
                    // If submitting fails, the placeholder is dropped so that a later downloadAd
                    // can try again.
                    if (getAdCache().get(spot) != null)
                    {
                        getAdCache().remove(spot);
                    }
                    Debug.logException("AdManager->downloadAd:" + spot, e);
                    Utility.logThrowable("AdManager->downloadAd"+spot, e);
                }
                logAdManagerMessage("downloadAdExecutorService end "+spot);
            }
        });

    }

    public static void logAdManagerMessage(String msg)
    {
        logAdManager(msg);
    }

    public static DictionaryKeyValue getAdCache()
    {
        return adCache;
    }

    /**
     * Loaded means the cache holds an Ad for the spot; the String placeholder written during a
     * download fails this test, which keeps the two states apart.
     */
    public static boolean isAdLoaded(String spot)
    {
        return (adCache.get(spot) != null && adCache.get(spot) instanceof Ad);
    }

    /**
     * A String value is the placeholder the download paths put before the waterfall runs;
     * downloadAdForSpot replaces it with the Ad or removes it.
     */
    public static boolean isAdDownloading(String spot)
    {
        return (adCache.get(spot) != null && adCache.get(spot) instanceof String);
    }

    public static boolean isAdAvailable(String spot)
    {
        return isAdLoaded(spot);
    }

    public static boolean isAdLoading(String spot)
    {
        return isAdDownloading(spot);
    }

    /**
     * cacheAd and requestAd are alternate entry points that go through the same checks as
     * downloadAd.
     */
    public static void cacheAd(String spot)
    {
        downloadAd(spot);
    }

    public static void requestAd(String spot)
    {
        downloadAd(spot);
    }

    public static void setEventListener(AdManagerEvents listener)
    {
        setAdManagerEvents(listener);
    }

    public static void disableAds()
    {
        disableInterstitialAds();
    }

    public static void enableAds()
    {
        enableInterstitialAds();
    }

    /**
     * Runs the whole waterfall on the calling thread and may block for the sum of the network
     * timeouts, plus any wait while an ad is showing.
     */
    public static void downloadAdSync(final String spot)
    {
        downloadAdForSpot(spot);
    }

    public static CustomAdEventListener getAdEventListener()
    {
        return adEventListener;
    }

    public static CustomAdEventListener setAdEventListener(CustomAdEventListener listener)
    {
        adEventListener = listener;
        return listener;
    }

    /**
     * Unlike downloadOneAdAtATime, this runs the waterfall directly on a new thread, so several
     * spots may download in parallel.
     */
    public static void downloadAdInThread(final String spot)
    {
        new Thread()
        {

            @Override
            public void run()
            {
                if (!adManagerInitialized)
                {
                    Debug.log("Admanager:" + spot+": (waiting for init to finish)");
                }
                while (!adManagerInitialized)
                {
                    Utility.sleepMillis(1000);
                }

                // The flag is read again here, after the wait for init; if it is set, the spot is
                // routed through downloadOneAdAtATime, which repeats the cache checks itself.
                if (AppInitializeConfig.getInstance().downloadOneAdAtATime){
                    //downloading one ad to avoid crash
                    downloadAdInBackground(spot);
                    return;
                }


                if (isAdLoaded(spot)){
                    //AdCache have the ad stored.....don't downloadManuall
                    return;
                }
                if (isAdDownloading(spot)){
                    return;
                }
                if (spot.startsWith("video")){
                    //If any other video download in progress, then wait untill it is finished
                    while (isAdDownloading("video1") || isAdLoaded("video1") || isAdDownloading("video2") || isAdLoaded("video2"))
                    {
                        Utility.sleepMillis(1000);
                    }
                }
                try
                {
                    // The placeholder goes in first so that concurrent downloadAd and showAd calls
                    // see the download as pending.
                    getAdCache().put(spot, "");
                    downloadAdSync(spot);
                } catch (Exception e) {
                    if (getAdCache().get(spot) != null)
                    {
                        getAdCache().remove(spot);
                    }
                    Debug.logException("AdManager->downloadAd:" + spot, e);
                    Utility.logThrowable("AdManager->downloadAd"+spot, e);
                }
            }
        }.start();


    }

    public static ExecutorService getSingleDownloadExecutor()
    {
        return singleDownloadExecutor;
    }

    /**
     * Thin wrapper over instantiateAd; it returns null for an unknown network, a missing ad unit
     * id or a failed construction.
     */
    public static Ad createAd(AdServerProperties adProps)
    {
        return instantiateAd(adProps);
    }

    public static void downloadAdInBackground(final String spot)
    {
        downloadOneAdAtATime(spot);
    }

    /**
     * Shows the spot's ad once its download has ended; if the download fails there is nothing
     * to show.
     */
    public static void showAd(final String spot)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {

                    // A String here is the download placeholder; the loop polls every second until
                    // downloadAdForSpot replaces it with an Ad or removes it.
                    if (AdManager.getAdCache().get(spot) instanceof String)
                    {
                        Debug.log("Admanager:" + spot+": (waiting for download to finish)");
                    }
                    while (AdManager.getAdCache().get(spot) != null && AdManager.getAdCache().get(spot) instanceof String)
                    {
                        Utility.sleepMillis(1000);
                    }

                    // Null means the download failed or was never requested; no listener is
                    // notified in that case.
                    if (AdManager.getAdCache().get(spot) == null)
                    {
                        return;
                    }

                    AdManager.showCachedAd(spot);
                }
                catch (Exception e)
                {
                    // On an unexpected error the global listener still gets onAdClosed, so it sees
                    // the show attempt end.
                    if(AdManager.getAdManagerEvents() != null) { AdManager.notifyListenerRefresh(); }
                    Debug.logException("AdManager->showAd->thread:"+ spot, e);
                    Utility.logThrowable("AdManager->showAd->thread:" + spot, e);
                }

            }
        }.start();
    }

    public static void showCachedAd(String spot)
    {
        showAdOnUiThread(spot);
    }

    public static void noOp()
    {

    }

    /**
     * Creates an empty WebView on the UI thread and logs how long it took
     */
    public static void loadEmptyWebView()
    {
        // logAndRunOnMainThread runs this on the main thread, which Android requires for creating
        // a WebView.
        Utility.logAndRunOnMainThread("RI_AdManager_loadEmptyWebView", new Runnable() {
            @Override
            public void run() {
                // Block touches while the WebView is created
                ((Activity) ExtensionManager.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The measured span covers only WebView construction and loadUrl, so the logged
                // millisecond value is that init cost.
                long startTime = System.currentTimeMillis();
                try {
                    new WebView((Context) ExtensionManager.context).loadUrl("");
                } catch (Exception e) {
                    // The failure is only printed; because it is caught here, the touch block
                    // below is still cleared.
                    e.printStackTrace();
                }
                long diff = System.currentTimeMillis() - startTime;
                Log.d("WebView", "WebView init diff: " + diff);
                CrashLog.log("WebViewLoadingTime_" + diff + "ms");
                ((Activity) ExtensionManager.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    /**
     * Looks up the implementation class by network name and builds it through its no-argument
     * constructor. Returns null when the name is not registered, the entry has no ad unit id, or
     * construction throws; the waterfall then treats the entry like a no-fill.
     */
    public static Ad instantiateAd(AdServerProperties adProps)
    {
        Ad ad = null;
        try {
            Class adClass = (Class)adClassesByName.get(adProps.networkName);
            if (adClass == null)
            {
                Debug.log("Ad implementation class not found for: " + adProps.networkName);
            }
            else if(adProps.adUnitId == null)
            {
                Debug.log("AdUnitID not found for: " + adProps.networkName);
            }
            else
            {
                ad = (Ad)adClass.newInstance();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ad;
    }

    /**
     * Runs on the worker thread started by downloadAdWithTimeout and uses the Ad that thread has
     * already placed in w. ad.cache blocks until the network answers: true logs a fill and returns
     * the ad, otherwise a failure is logged and null returned. Any Throwable from the SDK is
     * caught and also gives null.
     */
    @Blocking
    public static Ad fetchAd(String spot, AdServerProperties adProps, Wrapp w)
    {
        Ad ad;
        long startTime = System.currentTimeMillis();
        String adUnitId = adProps.adUnitId;
        try
        {
            ad = w.ad;
            ad.networkName = adProps.networkName;
            ad.adUnitId = adUnitId;
            Debug.log("Caching " + adProps.networkName + " ad with spot = " + spot);
            Debug.log("Caching " + adProps.networkName + " ad with ID = " + adUnitId);
            // Chartboost gets the country code appended, so spot middle with code US becomes
            // middle__US; request analytics log that suffixed spot, and showAdNow appends the same
            // suffix when showing.
            if(adProps.networkName.contains("chartboost"))
            {
                spot = spot+"__"+ ExtensionManager.countryCode;
            }
            logAdRequest(adProps.networkName, spot, adUnitId);
            try {
            	CrashLog.log("RI_AdManager_cacheAd_"+adProps.networkName+"_spot_"+spot);
			} catch (Exception e) {
				e.printStackTrace();
			}
            if (ad.cache(spot, adUnitId))
            {
                logAdRequestFilled(ad, adProps.networkName, spot, adUnitId);
                Debug.log("Ad loaded : " + adProps.networkName + " : " + spot);
                return ad;
            }

            // downloadAdWithTimeout sets cancelled when the timeout passed before cache returned,
            // so this failure is recorded as a timeout unless the network gave a reason.
            if (w.cancelled)
            {
                setAdTimeoutIfUnfilled(startTime, ad);
            }

            logAdRequestFailed(ad, adProps.networkName, spot, adUnitId);
            Debug.log("Ad caching failed for:" + adProps.networkName);
        } catch (Throwable e) {
            Debug.log("Ad caching failed with exception for:" + adProps.networkName);
            Debug.logException("adManager->downloadbyName", e);
        }
        return null;
    }

    public static void showAdFromThread(String spot)
    {
        showAdNow(spot);
    }

    /**
     * Fills in timeout data only when the ad reported no reason, meaning both code and message are
     * still NA. Load time is in seconds, so a start 4500 ms ago gives 4.5. Exceptions, such as a
     * null reason, are swallowed.
     */
    public static void setAdTimeoutIfUnfilled(long startTime, Ad ad)
    {
        try {
            long currentTime = System.currentTimeMillis();
            if (ad.getReasonCode().equals("NA") && ad.getReasonMessage().equals("NA"))
            {
                ad.setLoadTime((currentTime - startTime) / 1000.0f);
                ad.setTimeoutReason("timeout");
            }
        } catch (Exception e) {

        }
    }

    public static void logAdManager(String s)
    {
        Debug.log("<<AdManager>> " + s);
    }

    /**
     * Builds the network, spot and ad unit payload and logs it under the given event name.
     */
    public static void logAdEvent(String eventName, float value, String networkName, String spot, String adunitId)
    {
        DictionaryKeyValue d = new DictionaryKeyValue();
        d.put("NetworkName", networkName);
        d.put("spot", spot);
        d.put("adUnitId", adunitId);
        AnalyticsManager.logEvent(eventName, d, false);
    }

    /**
     * Logged before each network request, with the connectivity state at that moment;
     * logAdRequestFilled or logAdRequestFailed follows for the same request unless fetchAd throws
     * in between.
     */
    public static void logAdRequest(String networkName, String spot, String adunitId)
    {
        DictionaryKeyValue d = new DictionaryKeyValue();
        d.put("NetworkName", networkName);
        d.put("spot", spot);
        d.put("adUnitId", adunitId);
        d.put("isInternetConnected", Utility.isNetworkConnected());
        d.put("isWiFiConnected", Utility.isWifiConnected());
        AnalyticsManager.logEvent("ri_ad_request", d, false);
    }

    public static void logAdRequestFilled(Ad ad, String networkName, String spot, String adunitId)
    {
        DictionaryKeyValue d = new DictionaryKeyValue();
        d.put("NetworkName", networkName);
        d.put("spot", spot);
        d.put("isInternetConnected", Utility.isNetworkConnected());
        d.put("isWiFiConnected", Utility.isWifiConnected());
        d.put("adUnitId", adunitId);
        d.put("cacheTimeInSec", ad.getCacheTimeInSec());
        AnalyticsManager.logEvent("ri_ad_request_filled", d, false);
    }

    /**
     * The reason fields are read from the ad at logging time, after setAdTimeoutIfUnfilled has run
     * for a cancelled request.
     */
    public static void logAdRequestFailed(Ad ad, String networkName, String spot, String adunitId)
    {
        DictionaryKeyValue d = new DictionaryKeyValue();
        d.put("NetworkName", networkName);
        d.put("spot", spot);
        d.put("isInternetConnected", Utility.isNetworkConnected());
        d.put("isWiFiConnected", Utility.isWifiConnected());
        d.put("reason_code", ad.getReasonCode());
        d.put("reason_message", ad.getReasonMessage());
        d.put("adUnitId", adunitId);
        AnalyticsManager.logEvent("ri_ad_request_failed", d, false);
    }

    /**
     * Starts downloading an ad for the spot unless it is already loaded or downloading
     *
     * @param spot
     */
    public static void downloadAd(String spot)
    {
        // The interstitial switch blocks only non-video spots; video spots still download.
        if (!spot.startsWith("video") && interstitialAdsDisabled)
        {
            Debug.log(" Interstitial Ads are disabled ");
            return;
        }
        // Before init the cache checks are skipped; the download threads wait for init and then
        // repeat them.
        if (adManagerInitialized)
        {
            if (isAdLoaded(spot))
            {
                return;
            }
            if (isAdDownloading(spot))
            {
                return;
            }
        }
        // The config flag picks the route: a fresh thread for each call, or the queued executors
        // of downloadOneAdAtATime.
        if (!AppInitializeConfig.getInstance().downloadOneAdAtATime)
        {
            try
            {
                downloadAdInThread(spot);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                downloadOneAdAtATime(spot);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void showVideoAd(String spot, CustomAdEventListener customAdEventListener)
    {
        showAd(spot, customAdEventListener);
    }

    /**
     * The listener is stored first and stays stored even when a check below returns early.
     */
    public static void showAd(String spot, CustomAdEventListener customAdEventListener)
    {
        adEventListener = customAdEventListener;
        try {

            long time = System.currentTimeMillis();

            // Names containing start, middle or end are interstitials, and this test runs before
            // the video test, so a name containing both counts as an interstitial.
            if(spot.contains("start") || spot.contains("middle") || spot.contains("end")){
                // A disabled interstitial is reported as closed right away, and adState is reset,
                // but only when a global listener exists.
                if(isInterstitialDisabled()){
                    if(adManagerEvents != null)
                    {
                        notifyListenerDismissedAsync();
                        adState = AdStates.notshowing;
                    }
                    return;
                }
                currentAdType = AdType.interstitialAd;
                // Example: init 20 s ago with firstAdIntervalSec 30 gives 20 < 30, so the show is
                // refused. The type is set to others first so that markAdDismissedAndNotify does
                // not restart the interval timer for an ad that was never shown.
                if((time - ExtensionManager.initTimeMillis)/1000 < AdManager.firstAdIntervalSec) {
                    System.out.println("<<RI_EXTENSIONS>>  Returning from showAd: firstAdInterval" +AdManager.firstAdIntervalSec +" current interval" +((time - ExtensionManager.initTimeMillis)/1000));
                    currentAdType = AdType.others;
                    markAdDismissedAndNotify();
                    return;
                }
                // Same pattern for spacing: lastAdShownTime 45 s ago with interstitialIntervalSec
                // 60 refuses the show, and the refusal does not move lastAdShownTime.
                if((time - lastAdShownTime)/1000 < AdManager.interstitialIntervalSec) {
                    currentAdType = AdType.others;
                    markAdDismissedAndNotify();
                    return;
                }
            }else {
                if(spot.contains("video"))
                    currentAdType = AdType.video;
                else
                    currentAdType = AdType.others;
            }
            // Still downloading: this returns without any listener event.
            if (getAdCache().get(spot) instanceof String)
            {
                //void showAd if there is a request already in waterfall
                return;
            }

            if (getAdCache().get(spot) == null)
            {
                //void showAd() if pending ad request does not exist
                return;
            }
            
            // Native-ad spots are never shown here; when interstitials are enabled the cached
            // entry is dropped, otherwise it is kept.
            if(spot.contains("nativeAd"))
            {
            	if (isInterstitialDisabled())
            	{
            		return;
            	}
            	else
            	{
            		getAdCache().remove(spot);
            		return;
            	}            	
            }
            
            showAdOnUiThread(spot);

        }
        catch (Exception e)
        {
            // markAdDismissed resets adState and queues onAdClosed, so a failed show does not
            // leave the state at showing.
            markAdDismissed();
            Debug.logException("AdManager->showAd->thread:" + spot, e);
            Utility.logThrowable("AdManager->showAd->thread:" + spot, e);
        }
    }

    /**
     * Banner spots leave adState alone, so downloads are not paused while a banner is up.
     */
    public static void showAdOnUiThread(final String spot)
    {
        if(spot != null)
        {
            if(!spot.contains("banner"))
            {
                adState = AdStates.showing;
            }
        }
        // On the main thread the ad is shown synchronously; otherwise it is posted through
        // runOnUiThread and this method returns before the ad shows.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            showAdNow(spot);
        }
        else
        {
            ((Activity)ExtensionManager.context).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    showAdFromThread(spot);
                }
            });
            return;
        }
    }

    /**
     * Runs on the UI thread. A String placeholder in the cache makes the cast throw, and the catch
     * handles it like a missing ad.
     */
    public static void showAdNow(final String spot)
    {
        try
        {

            final Ad ad = (Ad)adCache.get(spot);

            if (ad != null)
            {
                Debug.log("Show " + ad.getClass().getName() + " Ad: spot = " + spot );

                // The analytics network name is the implementation's simple class name, not the
                // waterfall's network name.
                final String networkName = adCache.get(spot).getClass().getSimpleName();

                // Non-banner ads are removed before showing, so each is shown once and the spot
                // becomes free for a new download; bannerAd spots stay cached.
                if(!spot.contains("bannerAd"))
                adCache.remove(spot);

                Debug.log("SHOWING AD");
                Debug.log("Show Ad" + ad.getClass().getSimpleName());

                try {
                    // Impression analytics go to analyticsExecutor to keep the UI thread free; if
                    // the executor is null or shut down, the submit throws and only a stack trace
                    // is printed.
                    analyticsExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DictionaryKeyValue d = new DictionaryKeyValue();
                                d.put("NetworkName", networkName);
                                d.put("spot", spot);
                                d.put("adUnitId", ad.adUnitId);
                                d.put("cacheTimeInSec", ad.getCacheTimeInSec());
                                String adSpot = spot.toLowerCase();
                                // Video spots log a rewarded impression, start, middle and end
                                // spots log an interstitial one, and every shown ad also logs
                                // ri_ad_impression.
                                if (adSpot.contains("video")) {
                                    AnalyticsManager.logEvent("ri_rewarded_impression", d, false);
                                } else if (adSpot.contains("start") ||
                                        adSpot.contains("middle") ||
                                        adSpot.contains("end"))
                                {
                                    AnalyticsManager.logEvent("ri_interstital_impression", d, false);
                                }
                                AnalyticsManager.logEvent("ri_ad_impression", d, false);
                            } catch (Exception e) {
                                Debug.log(networkName + "AdShow event failed");
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }



                String finalSpot = spot;


                // Matches the suffix fetchAd used when caching, so middle becomes middle__US for a
                // Chartboost ad.
                if(ad.getClass().getSimpleName().toLowerCase().contains("chartboost")) 
                {
        			finalSpot = spot+"__"+ExtensionManager.countryCode;
                    Debug.log("SPOT WITH COUNTRY CODE : " + finalSpot);
                }

                ad.show(finalSpot);

                // The readiness check runs off the UI thread; because checkAdShowing only calls
                // noOp, it runs right after show returns. If isReady is false, the ad is cancelled
                // and dismissed with type others, so the interval timer does not restart.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            checkAdShowing();

                            if (ad != null && !ad.isReady())
                            {
                                Debug.log(spot + ": AD FAILED TO SHOW (Time out) !!!!!");
                                ad.cancel();
                                setAdType(AdType.others);
                                markAdDismissed();
                            }

                        }
                        catch (Exception e)
                        {
                            Debug.logException("AdManager->ad.isShown:" + spot, e);
                            Utility.logThrowable("AdManager->ad.isShown:" + spot, e);
                        }
                    }
                }.start();
            }
            else
            {
                // No ad for the spot: dismiss at once so that adState, set to showing by
                // showAdOnUiThread, goes back to notshowing.
                markAdDismissed();

            }
        }
        catch (Throwable e)
        {
            markAdDismissed();
            Debug.logException("AdManager->showAd:" + spot, e);
            Utility.logThrowable("AdManager->showAd:" + spot, e);
        }
    }

    /**
     * Returns the new value so the call can be used inline.
     */
    public static AdType setAdType(AdType adType) {
        return currentAdType = adType;
    }

    /**
     * Shows the cached ad for the spot if it can be shown, events can be accessed via AdmanagerEvent handler
     *
     * @param spot
     */
    public static void showAdForSpot(String spot)
    {
        showAd(spot, null);
    }

    /**
     * Downloads an ad for the spot through its waterfall and stores it in the ad cache
     *
     * @param spot
     */
    public static void downloadAdForSpot(String spot)
    {
        Ad ad;
        try
        {
            // Two passes over the waterfall: first honouring cache counts, then, if nothing
            // filled, a second pass that tries the entries the first pass skipped. A non-video
            // spot needs its own entry in waterfallsBySpot; a missing one throws inside
            // downloadAdFromWaterfall and lands in the catch below, which removes the placeholder
            // without calling onAdDownloadFailed.
            if (spot.startsWith("video"))
            {
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(Video)===============");
                ad = downloadAdFromWaterfall(spot, videoWaterfall, true);
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Video)===============");
                if (ad == null)
                {
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(Video)===============");
                    ad = downloadAdFromWaterfall(spot, videoWaterfall, false);
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Video)===============");
                }
            }
            else
            {
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(Interstitial)===============");
                ad = downloadAdFromWaterfall(spot, (AdServerProperties[])waterfallsBySpot.get(spot), true);
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Interstitial)===============");
                if (ad == null)
                {
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(Interstitial)===============");
                    ad = downloadAdFromWaterfall(spot, (AdServerProperties[])waterfallsBySpot.get(spot), false);
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Interstitial)===============");
                }

            }
            // Replacing the placeholder with the Ad is what makes isAdLoaded true and ends the
            // wait loop in showAd.
            if (ad != null)
            {
                getAdCache().put(spot, ad);
                if (adManagerEvents != null)
                {
                    adManagerEvents.onAdDownloadEvent(spot);
                }
            }
            else
            {
                // Removing the placeholder lets a later downloadAd start over and makes a waiting
                // showAd return.
                getAdCache().remove(spot);
                if (adManagerEvents != null)
                {
                    adManagerEvents.onAdDownloadFailed(spot);
                }
                Debug.log("Admanager:" + spot+": (download failed!!!)");
            }
        }
        catch (Exception e)
        {
            if (getAdCache().get(spot) != null)
            {
                getAdCache().remove(spot);
            }
            Debug.logException("AdManager->downloadAd->thread:" + spot, e);
            Utility.logThrowable("AdManager->downloadAd->thread:" + spot, e);
        }
    }

    /**
     * Tries the networks of the waterfall in order and returns the first ad that loads, or null.
     *
     * @param spot          spot for which the ad is downloaded
     * @param waterfall     networks to try, in priority order
     * @param shouldIgnore  whether networks whose cache count is used up are skipped
     * @return the loaded ad or null
     */
    public static Ad downloadAdFromWaterfall(String spot, AdServerProperties[] waterfall, boolean shouldIgnore)
    {
        Ad ad = null;

        // Second pass: if every entry is already unfilled, all of them were tried in the first
        // pass and failed, so the flags are cleared for the next cycle and null is returned
        // without any request.
        if(!shouldIgnore)
        {
            boolean allUnfilled = true;

            for(int i = 0; i < waterfall.length; i++)
            {
                if(!waterfall[i].unfilled)
                {
                    allUnfilled = false;
                    break;
                }
            }

            if(allUnfilled)
            {
                for(int j = 0; j < waterfall.length; j++)
                {
                    waterfall[j].unfilled = false;
                }
                return null;
            }
        }
        else
        {
            // The first pass starts with no unfilled marks and sets one on each entry it tries
            // without getting an ad.
            for(int i = 0; i < waterfall.length; i++)
            {
                waterfall[i].unfilled = false;
            }
        }


        boolean allIgnored = true;

        for(int k =0; k < waterfall.length; k++)
        {
            if(!waterfall[k].ignored)
            {
                allIgnored = false;
                break;
            }
        }

        // Once every entry is ignored, counts are refilled from their defaults, so admob with
        // default 1 and count 0 goes back to 1 and can be tried again.
        if(allIgnored)
        {
            for(int i=0; i < waterfall.length; i++)
            {
                waterfall[i].cacheCount = waterfall[i].defaultCacheCount;
                waterfall[i].onCacheReset();
                waterfall[i].ignored = false;
                Debug.log("<<NewAd>> Resetting Default Cache count for " + waterfall[i].networkName);
            }
        }

        // Worked case with admob at count 1 and unity at count 0. First pass: unity is ignored,
        // and admob is tried, gets no fill, becomes unfilled and drops to count 0, so null is
        // returned. Second pass: not every entry is unfilled, so admob is skipped as unfilled and
        // unity is requested.
        for (int i = 0; i < waterfall.length; i++)
        {
        	// An entry whose count is used up becomes ignored; the first pass skips it, and the
        	// second tries it unless it is marked unfilled.
        	if(waterfall[i].cacheCount <= 0)
        	{
        		Debug.log("<<NewAd>> Cache Counter is 0, setting isIgnored to true");
        		waterfall[i].ignored = true;
        	}

            Debug.log("<<CachedCount>> Downloading ad for spot = " + spot + " Ad = " + waterfall[i].networkName);

            if (waterfall[i].ignored && shouldIgnore)
            {
                Debug.log("<<CachedCount>> Ad ignored = " + waterfall[i].label + " for spot = " + spot);
                ad = null;
            }
            else
            {
        		if (waterfall[i].ignored)
        		{
                    Debug.log("<<CachedCount>> Ad can be ignored but since no fill we will download this ad = " + waterfall[i].label);
        		}

        		if(shouldIgnore)
                {
                    ad = downloadAdWithTimeout(spot, waterfall[i]);
                }
                else
                {
                    // In the second pass only entries the first pass did not try are requested, so
                    // a network that has just failed is not asked twice.
                    if(!waterfall[i].unfilled)
                    {
                        ad = downloadAdWithTimeout(spot, waterfall[i]);
                        Debug.log("<<CachedCount>> ShouldIgnoreisIgnored is false download Ad which were ignored " + waterfall[i].networkName);
                    }
                    else
                    {
                        ad = null;
                    }
                }

                // Only the first pass records no-fills; the second pass that follows reads them.
                if(ad == null && shouldIgnore)
                {
                    waterfall[i].unfilled = true;
                    Debug.log("<<CachedCount>> No fill fo this ad setting isUnfilled as true for " + waterfall[i].networkName);
                }
            }

            Debug.log("<<NewAd>> Current Cache Counter for spot =  " + spot + " and ad  = " + waterfall[i].networkName + " = " + waterfall[i].cacheCount);

            // Each counted attempt uses one unit even when it fills, so admob at count 1 drops to
            // 0 after serving an ad, and the next download skips it in the first pass until counts
            // reset.
            if(waterfall[i].cacheCount > 0 && shouldIgnore)
            {
                waterfall[i].cacheCount--;
                waterfall[i].onCacheChanged();
                Debug.log("<<NewAd>> Cache Counter After Decreasing for ad " + waterfall[i].networkName + " " + waterfall[i].cacheCount);
            }

            if (ad != null)
            {
                break;
            }

            // Leaves the loop when the app is exiting; ad is null at this point, so null is
            // returned.
            if (ExtensionManager.exiting)
            {
                // ExtensionManager is exiting, cancel download.
                Debug.log("App exited. Cancelling ad download for:" + spot);
                break;
            }
        }

        return ad;
    }


    /**
     * Blocks the caller, first while an ad is showing, polling every 2 s, then for up to
     * timeoutSeconds while a worker thread creates and caches the ad. Wrapp is shared with that
     * thread: the worker writes ad and finished, and this thread writes cancelled. The one-element
     * array carries the result out of the anonymous class.
     */
    public static Ad downloadAdWithTimeout(final String spot, final AdServerProperties adProps)
    {
        while (adState == AdStates.showing)
        {
            Utility.sleepMillis(2000);
        }

        final Wrapp w = new Wrapp();
        final Ad[] retAd = {null};

        new Thread()
        {
            @Override
            public void run()
            {
                w.ad = createAd(adProps);

                if (w.ad != null)
                {   
                	retAd[0] = fetchAd(spot, adProps, w);
                }
                w.finished = true;
            }
        }.start();
        // Polls once a second, so timeout 30 allows up to 30 polls; a timeout of 0 skips the wait
        // and returns null unless the worker has already finished.
        for (int i = 0; i < adProps.timeoutSeconds; i++)
        {
            Utility.sleepMillis(1000);
            if (w.finished == true || ExtensionManager.exiting)
            {
                break;
            }
        }
        // On timeout or exit the request is cancelled and null is returned; if the worker gets a
        // fill later, that ad is dropped because retAd is no longer read.
        if (!w.finished)
        {
            w.cancelled = true;
            Debug.log("Time out:" + adProps.networkName + ":" + spot);
            if (w.ad != null)
            {
                w.ad.cancel();
            }
            return null;
        }
        return retAd[0];
    }

    public static void checkAdShowing()
    {
        noOp();
    }


    /**
     * Sets the global listener
     *
     * @param listener
     */
    public static void setAdManagerEvents(AdManagerEvents listener)
    {
        // Replaces any previous global listener; passing null stops global callbacks, since the
        // listener is checked for null before each use.
        adManagerEvents = listener;
    }

    public static AdManagerEvents getAdManagerEvents()
    {
        return adManagerEvents;
    }

    /**
     * Mark ad dismissed ,set current ad status to false and notify to listener that ad is hidden
     */
    public static void markAdDismissedAndNotify() {
        // Only interstitial and video types restart the interval timer, and showAd sets others
        // before calling this for refused shows. Unlike markAdDismissed, this also calls
        // onAdDismissed at once on the current thread, in addition to the queued onAdClosed.
        if(currentAdType == AdType.interstitialAd || currentAdType == AdType.video)
            lastAdShownTime = System.currentTimeMillis();

        AdManager.adState = AdStates.notshowing;
        if(adManagerEvents != null)
        {
            notifyListenerDismissedAsync();
            adManagerEvents.onAdDismissed();
        }
    }

    /**
     * Used on failure and timeout paths: it resets adState and queues onAdClosed, but does not
     * call onAdDismissed.
     */
    public static void markAdDismissed()
    {
        if(currentAdType == AdType.interstitialAd || currentAdType == AdType.video)
            lastAdShownTime = System.currentTimeMillis();

        AdManager.adState = AdStates.notshowing;
        if(adManagerEvents != null)
        {

            notifyListenerDismissedAsync();
        }
    }

    /**
     * onAdClosed runs on notifyExecutor, and the listener is read again at run time, so a listener
     * removed in the meantime is not called.
     */
    public static void notifyListenerDismissedAsync()
    {
        notifyExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if(getAdManagerEvents() != null) {
                    getAdManagerEvents().onAdClosed();
                }
            }
        });
    }

    public static void notifyListenerRefresh()
    {
        notifyListenerDismissedAsync();
    }

    /**
     * Only a video completion moves lastAdShownTime here. The reward goes to exactly one listener:
     * the per-show one, which is then cleared, or else the global one.
     */
    public static void handleAdCompletion(Ad ad)
    {

        if(currentAdType == AdType.video)
            lastAdShownTime = System.currentTimeMillis();

        notifyExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if(getAdEventListener() != null)
                {
                    getAdEventListener().onRewarded();
                    setAdEventListener(null);
                }
                else if(getAdManagerEvents() != null)
                {
                    getAdManagerEvents().onReward();
                }
            }
        });
    }


    public static void notifyListenerShown()
    {
        // Copied to a local so that a concurrent setAdManagerEvents(null) between the check and
        // the call cannot cause a NullPointerException; this runs on the caller's thread, not on
        // notifyExecutor.
        AdManagerEvents events = adManagerEvents;
        if(events != null)
            events.onAdShown();
    }

    public static void notifyListenerClicked()
    {
        // The same local copy guards the click callback against a listener cleared concurrently.
        AdManagerEvents events = adManagerEvents;
        if(events != null)
            events.onAdClicked();
    }

    /**
     * Empties the shared dictionaries in place; with shutDownExecutorsOnDestroy set, the pools are
     * also stopped, and initExecutors must run again before any download.
     */
    public static void clearAdCaches()
    {
        adCache.clear();
        waterfallsBySpot.clear();
        adClassesByName.clear();
        if(AppInitializeConfig.getInstance()!=null && AppInitializeConfig.getInstance().shutDownExecutorsOnDestroy)
        {
            shutdownExecutors();
        }
    }

    public static void initExecutors()
    {
        // Shutting down first stops the pools from a previous run, so a repeated init does not
        // leave their threads alive.
        shutdownExecutors();
        analyticsExecutor = Executors.newFixedThreadPool(3);
        notifyExecutor = Executors.newFixedThreadPool(2);
        singleDownloadExecutor = Executors.newSingleThreadExecutor();
        downloadExecutor = Executors.newFixedThreadPool(3);
    }

    public static void shutdownExecutors()
    {
        // shutdownNow interrupts running tasks and drops queued ones, so pending downloads and
        // callbacks are lost; the fields are then nulled, so later submits throw.
        if(analyticsExecutor!=null)
        {
            if(!analyticsExecutor.isShutdown())
                analyticsExecutor.shutdownNow();
            analyticsExecutor = null;
        }
        if(notifyExecutor!=null)
        {
            if(!notifyExecutor.isShutdown())
                notifyExecutor.shutdownNow();
            notifyExecutor = null;
        }
        if(singleDownloadExecutor!=null)
        {
            if(!singleDownloadExecutor.isShutdown())
                singleDownloadExecutor.shutdownNow();
            singleDownloadExecutor = null;
        }
        if(downloadExecutor!=null)
        {
            if(!downloadExecutor.isShutdown())
                downloadExecutor.shutdownNow();
            downloadExecutor = null;
        }
    }

    /**
     * The preference named by idsDict gameMusicKey is read as a boolean string defaulting to true,
     * and the negation is returned, so a stored false means muted. A missing key or any error
     * gives false.
     */
    public static boolean isGameMusicMuted()
    {
        try
        {
            if(ExtensionManager.idsDict.containsKey("gameMusicKey"))
            {
                String key = ExtensionManager.idsDict.get("gameMusicKey").toString();
                boolean muteMusic = !Boolean.parseBoolean(Utility.getAppPrefs(true).getString(key,"true"));       //Check if music is muted or not
                return muteMusic;
            }
        }
        catch (Exception e)
        {

        }
        return false;
    }

    /**
     * Acts only when muteSoundOnAdShown is on and isGameMusicMuted returns true; errors from the
     * audio service are ignored.
     */
    public static void muteGameMusic(Context context)
    {
        if(!AppInitializeConfig.getInstance().muteSoundOnAdShown)
        {
            return;
        }
        if(AdManager.isGameMusicMuted())
        {
            try
            {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC,true);
            } catch (Exception e) { }
        }
    }
    /**
     * Same conditions as muteGameMusic, then unmutes the music stream.
     */
    public static void unmuteGameMusic(Context context)
    {
        if(!AppInitializeConfig.getInstance().muteSoundOnAdShown)
        {
            return;
        }
        if(AdManager.isGameMusicMuted())
        {
            try
            {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC,false);
            } catch (Exception e) { }
        }
    }

    /**
     * Set gdprConsent to notify change in ad targeting settings via ads.
     * @param hasConsent
     */
    public static void setGdprConsent(boolean hasConsent)
    {
        // gdprConsent is updated only after both the Chartboost and the Unity calls succeed;
        // registerAdClasses reads it, so the facebook entries follow the new value only after the
        // next registration.
        try
        {
            Chartboost.setPIDataUseConsent((Context) ExtensionManager.context, hasConsent ? Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL : Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL);

            MetaData metaData = new MetaData((Context) ExtensionManager.context);

            metaData.set("gdpr.consent", hasConsent);
            metaData.commit();
            gdprConsent = hasConsent;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Drives the interval logic: only interstitialAd and video move lastAdShownTime when an ad is
     * dismissed or completed.
     */
    public enum AdType {
        interstitialAd, video, others
    }

    public enum AdStates
    {
        showing, notshowing
    }

}
