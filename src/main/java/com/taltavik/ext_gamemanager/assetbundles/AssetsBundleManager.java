/*
 * Downloads, verifies, extracts and tracks asset bundles, which are zip archives whose files are
 * read from the packaged assets or from a local "assets_bundles_extracted" folder. A bundle counts
 * as preloaded while its key is in bundleChecksums, and that map is saved as
 * "name,checksum|name,checksum" under preloadedBundlesKey. Asset lookups go through ensureBundle
 * and resolveBundleFile, which turn a file path into a bundle key with resolveBundleName. A
 * missing bundle goes through registerGameView, preloadIfNotReady, tryPreloadBundle and
 * downloadBundle, and the bundles after it in its preload chain are started in the background. All
 * state is static and is shared by the render thread (through Gdx.app.postRunnable), new threads
 * and a single-thread executor; reset must run first, and most entry points call it lazily when
 * isInitialized is false. The access order, cache counters, delete buffer and background history
 * are kept as comma lists in ExtensionGDX string storage.
 */
package com.taltavik.ext_gamemanager.assetbundles;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.DynamicPanels.AssetBundleManagerListner;
import com.taltavik.DynamicPanels.DictionaryKeyValueTypedConcurrent;
import com.taltavik.DynamicPanels.PanelManager;
import com.taltavik.DynamicPanels.RemoteAssets.RemoteAssetManager;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.FileDownloader;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.ArrayList;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the process has exactly one manager state, and reset replaces most of
 * it at once.
 */
public class AssetsBundleManager {
    public static NetJavaImpl downloadQueue;
    public static boolean remoteReady;
    /**
     * Starts true but reset sets it to false; verifyChecksums sets it back to true after the
     * remote comparison, and preloadChangedBundles waits for it.
     */
    public static boolean metaReady = true;
    /**
     * Checksums of the bundles listed in default_assets_bundles_list.txt. When a bundle's current
     * checksum equals its entry here, the packaged copy is in use and the extracted copy can be
     * removed.
     */
    public static DictionaryKeyValueTyped<String, String> savedChecksums;
    /**
     * Presence of a key means the bundle is preloaded. The value is the server checksum, or "" for
     * a bundle unzipped from a stored zip. The map is read and written from download threads as
     * well as the render thread.
     */
    public static DictionaryKeyValueTypedConcurrent<String, String> bundleChecksums;
    public static boolean initialized = false;
    /**
     * How many following bundles each preload chain lists; buildPreloadChains reads it.
     */
    public static int preloadBatchSize = 10;
    public static String[] allBundles;
    public static String[] primaryBundles;
    public static String[] secondaryBundles;
    public static String[] optionalBundles;
    /**
     * Bundles that a foreground caller is waiting for. downloadBundle reports a final failure
     * (reason 4) only for these, and a finished background download switches the game view only if
     * its bundle is here.
     */
    public static DictionaryKeyValueTyped<String, String> foregroundBundles;
    /**
     * Only stored with an empty value; the key marks a bundle whose preload is running, so a
     * second request returns early and does not start another download.
     */
    public static DictionaryKeyValueTyped<String, String> preloadingBundles;
    /**
     * The FileDownloader of each running download, so it can be moved to the foreground or
     * deactivated.
     */
    public static DictionaryKeyValueTyped<String, FileDownloader> downloaders;
    /**
     * Maps "name.zip" to the ".zip" names of the bundles that follow it in load order.
     */
    public static DictionaryKeyValueTyped<String, String[]> preloadChains;


    /**
     * Lets only one failure at a time switch to the menu view; see showDownloadFailure.
     */
    public static boolean menuPending = true;
    /**
     * A game view id waiting for the next missing bundle in ensureBundle; -1 means none.
     */
    public static int pendingGameViewId;
    /**
     * Game view to switch to once the bundle under that key has been downloaded and unzipped; only
     * the first registration per key is kept.
     */
    public static DictionaryKeyValueTyped<String, Integer> gameViewIds = new DictionaryKeyValueTyped<>();
    public static DictionaryKeyValueTyped<String, GameViewInterface> gameViews = new DictionaryKeyValueTyped<>();

    /**
     * Access counter saved under "CACHE_COUNTER". Bundle stamps are compared with it to find
     * bundles that have not been used for cacheLimit steps.
     */
    public static long cacheCounter;
    public static int cacheLimit = 10;
    /**
     * Bundle names already preloaded at least once; preloadChangedBundles preloads every bundle
     * not listed here.
     */
    public static ArrayList<String> backgroundHistory;
    /**
     * Bundles in the order of use, with the most recent last; recordAccess keeps it and saves it
     * as "access_buffer".
     */
    public static ArrayList<String> accessBuffer;
    /**
     * Bundles deleted from disk; preloadChangedBundles leaves these out when it re-fetches changed
     * bundles.
     */
    public static ArrayList<String> deleteBuffer;
    /**
     * Queue used by queuePreload. It is only touched inside runnables posted to the render thread.
     */
    public static ArrayList<Runnable> pendingRunnables = new ArrayList<>();
    /**
     * Extra bundle names, searched after the primary and secondary lists in resolveBundleName.
     */
    public static ArrayList<String> extraBundles = new ArrayList<>();

    /**
     * Single worker thread, so bundle deletions run one after another; reset replaces it.
     */
    public static ExecutorService executor;

    public static String preloadedBundlesKey = "preloaded_assets_bundles";
    public static String backgroundHistoryKey = "background_preloaded_bundles_history";
    /**
     * The last bundle passed to recordAccess; a repeat call for the same bundle skips the reorder
     * and the save.
     */
    public static String lastAccessedBundle;

    public static AssetBundleManagerListner listener;

    /**
     * True when the bundle has never been recorded as preloaded, which makes preloadChangedBundles
     * fetch it unconditionally.
     */
    public static boolean isNotBackgroundLoaded(String bundleName) {
        return isNotInBackgroundHistory(bundleName);
    }

    public static boolean isRemoteReady() {
        return remoteReady;
    }

    /**
     * Blocks the calling thread for up to three attempts; see preloadWithRetries.
     */
    public static void preloadBundle(String bundleName, boolean inBackground) {
        preloadWithRetries(bundleName, inBackground);
    }

    /**
     * Shows a "Downloading.." message and then preloads on the calling thread with background mode
     * set. An already preloaded bundle only notifies the listener. The inner try keeps a failing
     * message from stopping the preload.
     */
    public static void preloadWithProgressMessage(String bundleName) {
        try {
            if (!isPreloaded(bundleName)) {
                try {
                    PanelManager.instance.showMessage("Downloading..", bundleName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                preloadWithRetries(bundleName, true);
            } else {
                if (listener != null) {
                    listener.onBundleLoaded(bundleName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs preloads one at a time, each on its own thread. Queueing and dequeueing are posted to
     * the render thread so pendingRunnables is never changed by two threads at once.
     */
    public static void queuePreload(final String bundleName){
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Performs the preload, then posts a step that takes the finished runnable out of
                // the queue and starts the entry at the head on a new thread.
                Runnable runnable  = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isPreloaded(bundleName)) {
                                preloadBundle(bundleName, true);
                            }

                             // Inside the nested anonymous Runnable below, this would mean that
                             // inner object, so the outer runnable is captured first for the
                             // remove call.
                             final Runnable runnable = this;
                            // Start the next queued preload once this one is done
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                pendingRunnables.remove(runnable);
                                if (pendingRunnables.size() > 0) {
                                    // The started entry is removed from the list at once, so the
                                    // list holds only runnables that have not started.
                                    new Thread(pendingRunnables.get(0)).start();
                                    pendingRunnables.removeAt(0);
                                }
                            }
                             });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // An empty queue means nothing is running, so the new preload starts now;
                // otherwise it waits for the running one to finish.
                if (pendingRunnables.size() == 0) {
                    pendingRunnables.add(runnable);
                    new Thread(runnable).start();
                } else {
                    pendingRunnables.add(runnable);
                }
            }
        });
    }

    /**
     * Makes up to three attempts, 3 s apart, with no sleep after the last. For example, three
     * failures give tryCount 2 (sleep), 1 (sleep), 0 (no sleep), and then the failure line is
     * printed.
     */
    public static void preloadWithRetries(String bundleName, boolean inBackground) {
        if (!isPreloaded(bundleName)) {
            int tryCount = 3;

            // tryPreloadBundle returns true only for a bundle that is already preloaded or was
            // unzipped from a stored zip. After a synchronous download it returns false, so the
            // loop asks again.
            while(tryCount > 0 && !tryPreloadBundle(bundleName, inBackground, false)){
                tryCount--;
                if (tryCount > 0){
                    PlatformService.sleep(3000);
                }
            }

            // tryCount reaches 0 only when all three attempts returned false.
            if (tryCount == 0){
                System.out.println("Assets bundle preloading failed: " + bundleName);
            }
        }
    }

    /**
     * Makes a single attempt. With downloadWithRetries true, a needed download runs on a new
     * thread and this call returns at once.
     */
    public static void preloadIfNotReady(String bundleFilePath, boolean inBackground, boolean downloadWithRetries) {
        if (!isPreloaded(bundleFilePath)) {
            tryPreloadBundle(bundleFilePath, inBackground, downloadWithRetries);
        }
    }

    /**
     * Compares each named bundle's local checksum with the remote metadata JSON and removes
     * mismatching keys, so those bundles count as not preloaded and are fetched again. Names
     * without a local checksum are skipped. A null JSON returns early with metaReady left
     * unchanged.
     */
    public static void verifyChecksums(final String names[], final JSONObject json){
        if (json == null){
            return;
        }

        try{
            json.toString();
            if (names.length > 0){
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        //Loop only the bundles lines in the metaData, to check their checksums
                        for (int i = 0; i < names.length; i++) {
                            //There is checksum for this bundle line
                            if (bundleChecksums.containsKey(names[i])){
                                //Make sure checksum matches
                                String remoteChecksum = null;

                                // A remote entry under "<name>.zip" is read first as an object
                                // with a "checksum" field, then as a plain string. If neither form
                                // exists, that bundle is skipped.
                                try {
                                    remoteChecksum = json.getJSONObject(names[i] + ".zip").getString("checksum");
                                }
                                catch (Exception e){
                                    try {
                                        remoteChecksum = json.getString(names[i] + ".zip");
                                    } catch (JSONException e2){
                                        e2.printStackTrace();
                                        continue;
                                    }
                                }

                                // For a bundle with a packaged default, a "bundle not found"
                                // answer keeps the local entry, because the shipped copy stays
                                // valid. Exceptions in this check are ignored and the comparison
                                // below still runs.
                                try {
                                    if (getSavedChecksums().containsKey(names[i])) {
                                        if (remoteChecksum.toLowerCase().contains("bundle not found")) {
                                            continue;
                                        }
                                    }
                                } catch (Exception e){}

                                if (!bundleChecksums.get(names[i]).equals(remoteChecksum)){
                                    //If the checksums are different then mark this bundle line for preloading
                                    bundleChecksums.remove(names[i]);
                                }
                            }
                        }

                        // Saves the pruned map and the background history, then sets metaReady,
                        // which releases the wait in preloadChangedBundles.
                        savePreloadedBundles();
                        flushHistory();
                        metaReady = true;
                    }
                });

            } else {
                // With no names there is nothing to compare, so the metadata counts as ready at
                // once.
                metaReady = true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the calling thread. It makes up to three rounds of a network check, a server
     * request, a download to local "assets_bundles/<name>.zip", an MD5 check and an unzip. message
     * records how the loop ended for the final reason-4 report. Reasons sent to
     * showDownloadFailure: 3 means no internet on the last round, 1 a failed unzip, 2 rounds used
     * up while online, and 4 a foreground bundle that never succeeded.
     */
    public static void downloadBundle(String bundleName, final String bundleFilePath, boolean isBackgroundDownload) {

        int tryCount = 3;
        String message = "";
        // Set once an unzip was attempted, so no further failure is reported
        boolean success = false;

        while(tryCount > 0){
            try {
                // Either the platform's network state or a direct connectivity check counts as
                // online.
                boolean internetAvailable = PlatformService.isNetworkAvailable() || Utility.isInternetConnected();

                // Without internet, earlier rounds fall through to the shared sleep and decrement;
                // only the last round reports and stops.
                if (!internetAvailable){
                    if (tryCount <= 1){
                        System.out.println("Max tries over..no internet" + bundleFilePath + " is On bg " + isBackgroundDownload);
                        if (!isBackgroundDownload)
                        showDownloadFailure(bundleFilePath, 3, "");
                        message = "noInternet";
                        break;
                    }
                } else {
                    String keyValuePairs = "&packageName=" + getPackageName();

                    // Desktop builds the query string by hand from the package name, app version
                    // and client request parameters. Other platforms replace the whole string with
                    // the device parameters.
                    if (Gdx.app.getType() != Application.ApplicationType.Desktop){
                        keyValuePairs = Utility.toQueryString(Utility.getDeviceParams(true));
                    } else {
                        keyValuePairs += "&appVersion=" + Utility.getAppVersion();

                        HashMap<String, String> gameData = ExtensionGDX.clientInterface.getRequestParams();

                        if (gameData != null){
                            for (Map.Entry<String, String> entry : gameData.entrySet()) {
                                keyValuePairs += "&" + entry.getKey() + "=" + entry.getValue();
                            }
                        }
                    }

                    // The bundle is requested by its zip name, appended as the last parameter.
                    String serverResponse = PlatformService.postRequest("https://bundles.example/RemoteAssets/getAssetBundle.php", keyValuePairs + "&bundleName=" + bundleName + ".zip");

                    if (serverResponse != null) {
                        System.out.println("RESPONSE: "+serverResponse);
                        JsonReader jsonReader = new JsonReader();
                        JsonValue serverResponseObject = jsonReader.parse(serverResponse);

                        // libGDX JsonValue getters throw when a named value is missing, so an
                        // incomplete response ends the loop through the outer catch with message
                        // "exception".
                        String downloadUrl = serverResponseObject.getString("url");
                        String serverChecksum = serverResponseObject.getString("checksum");
                        long filesize = serverResponseObject.getLong("filesize");

                        FileDownloader downloader = new FileDownloader(1);

                        // Foreground downloads get priority 3.
                        if(!isBackgroundDownload){
                            downloader.priority = 3;
                        }

                        // Registered before the download starts, so tryPreloadBundle can move it
                        // to the foreground and cancelDownloads can deactivate it meanwhile.
                        downloaders.put(bundleFilePath, downloader);
                        downloader.download(bundleName, downloadUrl, Gdx.files.local("assets_bundles/" + bundleName + ".zip"), filesize, isBackgroundDownload);
                        boolean checkOutput;
                        // The same local path that the downloader wrote to, read back for the
                        // checksum.
                        FileHandle file = Gdx.files.local("assets_bundles/" + bundleName + ".zip");

                        // Any read failure counts as a checksum mismatch.
                        try{
                            checkOutput = computeMd5(file).equals(serverChecksum);
                        } catch (GdxRuntimeException e){
                            e.printStackTrace();
                            checkOutput = false;
                        }

                        // On a mismatch the zip is deleted in the background and control falls to
                        // the tries check below, so the next round downloads again after 3 s.
                        if(!checkOutput){
                            System.out.println("Incorrect bundle checksum: " + computeMd5(file) + " :" + bundleName);
                            deleteFileAsync(file);
                        }else if (file.exists()) {
                            System.out.println("Asset bundle found in remote storage: " + bundleName);
                            // Unzip succeeded: the bundle is marked with the server checksum, the
                            // listener is told, the zip is removed and the preloading flag is
                            // cleared.
                            if (unzipBundle(file, Gdx.files.getLocalStoragePath() + "assets_bundles_extracted/")) {
                                markPreloaded(bundleFilePath, serverChecksum);

                                notifyListener(bundleFilePath);

                                deleteFileAsync(file);
                                preloadingBundles.remove(bundleFilePath);

                                // A registered view id other than -1 is shown once the bundle is
                                // ready, but only for a foreground download or one promoted to the
                                // foreground. The switch runs on the render thread after the old
                                // view of this bundle is deallocated.
                                if (gameViewIds.get(bundleFilePath)!= null){
                                    final int gameViewId = gameViewIds.get(bundleFilePath);
                                    if (gameViewId != -1){
                                        if (!isBackgroundDownload || foregroundBundles.containsKey(bundleFilePath)) {
                                            System.out.println("Setting gameView:" + gameViewId);
                                            ExtensionGDX.clientInterface.onGameViewChanging();
                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    GameViewInterface gv = (GameViewInterface) gameViews().get(bundleFilePath);
                                                    try{
                                                        if (gv != null){
                                                            gv.deallocate();
                                                        }
                                                        gameViews().remove(bundleFilePath);
                                                        // cancelDownloads deactivates every downloader, so
                                                        // this stops all downloads, not only the one for
                                                        // this bundle.
                                                        stopDownloads("");
                                                        getDownloaders().remove(bundleFilePath);
                                                    }catch(Exception e){
                                                        e.printStackTrace();
                                                    }
                                                    ExtensionGDX.clientInterface.setGameView(gameViewId);
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    // The bundle is ready, so success is set and a bundle promoted
                                    // to foreground is not reported with reason 4 below.
                                    success = true;
                                    foregroundBundles.remove(bundleFilePath);
                                    message = "noViewToSet";
                                    break;
                                }
                                success = true;
                                foregroundBundles.remove(bundleFilePath);
                                gameViewIds.remove(bundleFilePath);
                                message = "unzipSuccess";
                                break;

                            }
                            // Reached only when the checksum matched but the unzip failed; the
                            // round counts as done, so success is set and no reason-4 report
                            // follows.
                            success = true;
                            deleteFileAsync(file);
                            preloadingBundles.remove(bundleFilePath);
                            System.out.println("unzip failed.." + bundleFilePath + " is On bg " + isBackgroundDownload);
                            if (!isBackgroundDownload) {
                                showDownloadFailure(bundleFilePath, 1, "");
                            }
                            downloaders.remove(bundleFilePath);
                            message = "unzipFailed";
                            break;
                        }
                    }

                    // Reached after a null server response or a checksum mismatch. The last round
                    // reports reason 2 with the response text when a foreground caller is waiting.
                    if (tryCount <= 1){
                        System.out.println("Max tries over..but internet is connected" + bundleFilePath + " is On bg " + isBackgroundDownload);
                        if (!isBackgroundDownload){
                            showDownloadFailure(bundleFilePath, 2, "serverResponse_"+serverResponse);
                        }
                        message = "triesOver";
                        break;
                    }
                }

                // Common tail of a round that did not end the loop: one try is used and the thread
                // sleeps 3 s.
                System.out.println("Max tries over.." + bundleFilePath + " is On bg " + isBackgroundDownload);
                tryCount--;
                PlatformService.sleep(3000);
            } catch (Exception e) {
                e.printStackTrace();
                message = "exception";
                break;
            }
        }

        // A foreground caller is told about failure once, here, with the last message as details.
        if (foregroundBundles.containsKey(bundleFilePath) && !success){
            downloaders.remove(bundleFilePath);
            foregroundBundles.remove(bundleFilePath);
            showDownloadFailure(bundleFilePath, 4, message);
        }
        // Cleared on every exit, so a later tryPreloadBundle can start over.
        preloadingBundles.remove(bundleFilePath);
    }

    /**
     * Triggers a lazy reset, so any query also brings the manager up.
     */
    public static boolean isPreloaded(String bundlePath) {
        if (!isInitialized()){
            reset();
        }
        return bundleChecksums.containsKey(bundlePath);
    }

    /**
     * Normalizes the name by dropping ".zip" and turning "/" into "_": "levels/forest.zip" gives
     * the path key "levels/forest" and the state key "levels_forest". It returns true only when
     * the bundle is already preloaded or was unzipped from a packaged or local zip; it returns
     * false while another preload is running and after any download.
     */
    public static boolean tryPreloadBundle(String bundleName, final boolean inBackground, boolean downloadWithRetries) {
        if (!isInitialized()){
            reset();
        }

        String bundKey = bundleName.replace(".zip", "");
        final String bundleFilePath = bundKey.replace("/", "_");
        final String bundleNameTemp = bundKey;

        try {
            //check if the bundle is already preloaded
            if (isPreloaded(bundleFilePath)) {
                System.out.println("Asset Bundle already preloaded:" + bundleFilePath);
                return true;
            }

            //check if bundle is being currently downloaded
            if (preloadingBundles.containsKey(bundleFilePath)) {
                if (!inBackground) {
                    foregroundBundles.put(bundleFilePath, bundKey);
                    FileDownloader downloader = downloaders.get(bundleFilePath);
                    if (downloader != null){
                        downloader.setInBackground(bundleFilePath, false);
                    }

                    System.out.println("Preloading on foregroud:" + bundleFilePath);
                }
                System.out.println("Asset Bundle already preloading:" + bundleFilePath);
                return false;
            }

            //Start preloading
            System.out.println("Preloading Asset bundle:" + bundleFilePath);
            // Set before any file work, so a concurrent request sees the running preload and
            // returns early.
            preloadingBundles.put(bundleFilePath, "");

            FileHandle bundle;

            //Check if bundle is already in asset bundles, then attempt unzipping the bundle from there
            bundle = Gdx.files.internal("assets_bundles/"+bundKey+".zip");
            // A zip shipped with the app under internal "assets_bundles/" is tried first.
            if (bundle.exists()) {
                System.out.println("Asset bundle found in internal storage: " + bundKey);

                // The stored zip is extracted, then the bundle is marked as preloaded and the
                // listener notified (the check above already returned for a preloaded bundle).
                {

                    // before marking as preloaded ,we check that bundle is extracted properly or not
                    if (unzipBundle(bundle,Gdx.files.getLocalStoragePath() + File.separator +"assets_bundles_extracted" + File.separator)) {
                        markPreloaded(bundleFilePath, "");
                        notifyListener(bundleFilePath);
                        preloadingBundles.remove(bundleFilePath);
                        return true;

                    }else {
                        // A failed internal unzip falls through to the local zip and then to a
                        // download; the preloading flag stays set until downloadBundle clears it.
                        System.out.println("Asset bundle unzip failed: " + bundKey);
                    }
                }
            }

            //Check the bundle in local storage
            bundle = Gdx.files.local("assets_bundles/"+bundKey+".zip");
            // A zip in local storage, left by an earlier download, is tried next; it is deleted
            // after a successful unzip and also after a failed one, so the next attempt downloads
            // afresh.
            if (bundle.exists()) {
                System.out.println("Asset bundle found in local storage: " + bundKey);

                // The stored zip is extracted, then the bundle is marked as preloaded and the
                // listener notified.
                {
                    // before marking as preloaded ,we check that bundle is extracted properly or not
                    if (unzipBundle(bundle,Gdx.files.getLocalStoragePath() + File.separator +"assets_bundles_extracted" + File.separator)) {
                        markPreloaded(bundleFilePath, "");
                        notifyListener(bundleFilePath);
                        bundle.delete();
                        preloadingBundles.remove(bundleFilePath);
                        return true;
                    }
                }

                System.out.println("Asset bundle unzip failed, deleting...: " + bundKey);
                bundle.delete();
            }
            // The threaded path also notifies the listener and clears the preloading flag when the
            // download ends, whatever the result.
            if (downloadWithRetries){
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        downloadBundle(bundleNameTemp, bundleFilePath, inBackground);
                        notifyBundleReady(bundleFilePath);
                        getPreloadingBundles().remove(bundleFilePath);
                    }
                };
                Thread thread = new Thread(runnable);
                thread.start();

            } else {
                // The synchronous path blocks; downloadBundle clears the preloading flag itself
                // before it returns.
                downloadBundle(bundleNameTemp, bundleFilePath, inBackground);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Also returned after a completed download, because markPreloaded applies its change on
        // the render thread later.
        return false;
    }

    public static void notifyListener(String bundleFilePath) {
        if(listener != null){
            listener.onBundleLoaded(bundleFilePath);
        }
    }

    /**
     * Same effect as notifyListener; the threaded download path calls it after downloadBundle
     * returns.
     */
    public static void notifyBundleReady(String bundleFilePath){
        notifyListener(bundleFilePath);
    }

    /**
     * Extracts every entry of the zip below outputDirectoryPath, creating folders as needed. It
     * returns true only if at least one file entry was written. An entry whose resolved path
     * leaves the output folder makes it return false, and files already written stay on disk. An
     * archive holding only folders, or no entries at all, gives false. An IOException part way
     * through still returns true if an earlier file was written.
     */
    public static boolean unzipBundle(FileHandle zipFile, String outputDirectoryPath) {
        boolean success = false;
        File directory = new File(outputDirectoryPath);
        if (!directory.exists()){
            directory.mkdirs();
        }


        ZipInputStream zis = null;
        try {
            String filename;
            String directoryPath = directory.getCanonicalPath();
            // The prefix ends in a separator, so a sibling such as ".../out2" does not pass as
            // inside ".../out".
            String directoryPrefix = directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator;
            zis = new ZipInputStream(zipFile.read());
            ZipEntry ze = zis.getNextEntry();
            byte[] buffer = new byte[1024];
            int count;

            while (ze != null) {
                filename = ze.getName();
                // Backslash separators in entry names are turned into "/", so archives made on
                // Windows extract into folders.
                File newFile = new File(outputDirectoryPath, filename.replace("\\","/"));
                String newFilePath = newFile.getCanonicalPath();
                // Canonical paths resolve "..", so an entry such as "../x" lands outside the
                // prefix and stops the extraction; the folder itself is also accepted.
                if (!newFilePath.startsWith(directoryPrefix) && !newFilePath.equals(directoryPath)) {
                    return false;
                }
                // A folder entry needs the folder itself; a file entry needs its parent folder.
                File destinationParentFile = ze.isDirectory() ? newFile : newFile.getParentFile();

                if (!destinationParentFile.isDirectory() && !destinationParentFile.mkdirs()) {
                    return false;
                }

                if (ze.isDirectory()) {
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }

                // try-with-resources closes each output file even when a write fails.
                try (FileOutputStream fout = new FileOutputStream(newFile)) {
                    while ((count = zis.read(buffer)) > 0) {
                        fout.write(buffer, 0, count);
                    }
                }
                success = true;
                zis.closeEntry();
                ze = zis.getNextEntry();
            }

            zis.closeEntry();

        } catch(IOException ex) {
            ex.printStackTrace();
        } finally {
            // Closed on every path, the early returns and a failed write included.
            try {
                if (zis != null) zis.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Posted to the render thread, so isPreloaded turns true only after this runnable has run. The
     * bundle is taken out of the delete buffer and the background history is saved before the new
     * key is put, so this bundle joins the history on a later save. A checksum equal to the
     * packaged default makes the extracted copy redundant, and it is deleted on the executor;
     * deleteBundle then keeps the map entry because the checksums match.
     */
    public static void markPreloaded(final String bundleFilePath, final String checkSum) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {

                addToDeleteBuffer(bundleFilePath);
                flushHistory();
                // checksum is saved locally so the bundle won't preload again and again
                bundleChecksums.put(bundleFilePath, checkSum);
                try {
                    // Checksum matches the default one: remove the extracted copy
                    if (getSavedChecksums().containsKey(bundleFilePath)) {
                        if (checkSum.equals(getSavedChecksums().get(bundleFilePath))) {
                            getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    deleteBundle(bundleFilePath);
                                }
                            });
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

                // Writes the map in the same "name,checksum|..." form that reset reads back.
                persistChecksums();
            }
        });
    }

    public static DictionaryKeyValueTyped getPreloadingBundles() {
        return preloadingBundles;
    }

    public static DictionaryKeyValueTyped getDownloaders() {
        return downloaders;
    }

    /**
     * initialize assets bundle manager
     */
    public static void reset() {
        // Rebuilds all state from the client's bundle lists and stored strings. Defaults come
        // first, then saved pairs override them, and the merged map is saved again. Setting
        // bundleChecksums early makes isInitialized true, so the isPreloaded calls below do not
        // re-enter reset.
        downloadQueue = new NetJavaImpl(6);
        metaReady = false;
        savedChecksums = new DictionaryKeyValueTyped<>();

        primaryBundles = ExtensionGDX.clientInterface.getPrimaryBundles();
        secondaryBundles = ExtensionGDX.clientInterface.getSecondaryBundles();
        allBundles = ExtensionGDX.clientInterface.getAllBundles();
        optionalBundles = ExtensionGDX.clientInterface.getOptionalBundles();
        // The stored counter, defaulting to "0", is written back unchanged and then parsed as an
        // int.
        String temp = ExtensionGDX.loadString("CACHE_COUNTER", "0");

        ExtensionGDX.saveString("CACHE_COUNTER", ""+temp);
        cacheCounter = Integer.parseInt(ExtensionGDX.loadString("CACHE_COUNTER", "0"));
        FileDownloader.stopped = false;
        menuPending = true;
        pendingRunnables = new ArrayList<>();

        foregroundBundles = new DictionaryKeyValueTyped<String, String>();
        bundleChecksums = new DictionaryKeyValueTypedConcurrent<>();
        preloadingBundles = new DictionaryKeyValueTyped<String, String>();
        downloaders = new DictionaryKeyValueTyped<String, FileDownloader>();
        preloadChains = new DictionaryKeyValueTyped<String, String[]>();
        backgroundHistory = new ArrayList<>();
        // The old executor is stopped with shutdownNow before a new one replaces it, so queued
        // deletions from earlier state do not run.
        try {
            if (executor != null && !executor.isShutdown()) {
                executor.shutdownNow();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        executor = Executors.newSingleThreadExecutor();



        // Default bundles are loaded only when secondary bundles exist, and each one counts as
        // preloaded with its shipped checksum.
        if (secondaryBundles != null && secondaryBundles.length > 0) {
            DictionaryKeyValueTyped<String, String> defaultBundlesDict = LoadResources.loadDictionary("default_assets_bundles_list.txt");
            Object bundleNames[] = defaultBundlesDict.keys();
            for (int i = 0; i < bundleNames.length; i++) {
                String bundleName = (String)bundleNames[i];
                if (!isPreloaded(bundleName)) {
                    savedChecksums.put(bundleName, defaultBundlesDict.get(bundleName));
                    bundleChecksums.put(bundleName, defaultBundlesDict.get(bundleName));
                }
            }
        }

        // Saved pairs are applied only when the extracted folder exists. For example "a,x|b,y"
        // gives a→x and b→y, and a pair without a comma is skipped.
        String savedBundlesString = ExtensionGDX.loadString(preloadedBundlesKey, null);

        if (savedBundlesString != null) {
            if (Gdx.files.local("assets_bundles_extracted").exists()){
                String[] rawBundlePairs = GameManagerUtility.split(savedBundlesString, "\\|");

                if (rawBundlePairs.length > 0){
                    for (int i = 0; i < rawBundlePairs.length; i++){
                        String[] keyPair = GameManagerUtility.split(rawBundlePairs[i], ",");
                        if (1 < keyPair.length){
                            String key = keyPair[0];
                            String value = keyPair[1];
                            bundleChecksums.put(key, value);
                        }
                    }
                }
            }
        }

        loadDeleteBuffer();
        loadAccessBuffer();
        loadBackgroundHistory();
        persistChecksumPairs();
        initialized = true;
    }

    /**
     * Leaves the state to be rebuilt: with initialized false and the map null, the next lazy check
     * calls reset.
     */
    public static void reset2(){
        bundleChecksums = null;
        metaReady = false;
        initialized = false;
    }

    public static boolean isInitialized(){
        return initialized || bundleChecksums != null;
    }

    /**
     * Also triggers a lazy reset; true while tryPreloadBundle or downloadBundle is working on the
     * bundle.
     */
    public static boolean isPreloading(String bundlePath) {
        if (!isInitialized()){
            reset();
        }

        return preloadingBundles.containsKey(bundlePath);
    }

    public static ArrayList getAccessBuffer(){
        return accessBuffer;
    }

    public static ArrayList getDeleteBuffer(){
        return deleteBuffer;
    }

    public static void persistChecksums() {
        persistChecksumPairs();
    }

    /**
     * For example a→"x" and b→"" are saved as "a,x|b,": each pair gets a trailing "|", and the
     * last one is cut off. An empty map is saved as "".
     */
    public static void persistChecksumPairs(){
        Object keys[] = bundleChecksums.keys();
        Object values[] = bundleChecksums.values();
        String bundleString = "";

        for (int i = 0; i < keys.length; i++){
            String value = i < values.length ? values[i].toString() : "";
            bundleString += keys[i] + "," + value + "|";
        }

        if (bundleString.length() == 0){
            ExtensionGDX.saveString(preloadedBundlesKey, "");
        } else {
            bundleString = bundleString.substring(0, bundleString.length() - 1);
            ExtensionGDX.saveString(preloadedBundlesKey, bundleString);
        }
    }

    /**
     * Builds the same "name,checksum|..." form by looking up each key, adding "|" between pairs
     * only.
     */
    public static void savePreloadedBundles(){
        Object keys[] = bundleChecksums.keys();
        String bundleString = "";

        for (int i = 0; i < keys.length; i++){
            bundleString += (String) keys[i] + "," + (String) bundleChecksums.get((String) keys[i]);
            if (i != keys.length - 1){
                bundleString += "|";
            }
        }

        ExtensionGDX.saveString(preloadedBundlesKey, bundleString);
    }

    /**
     * Orders the bundles secondary first, then primary, and gives each one a chain of up to
     * preloadBatchSize following bundles. Keys and entries use "_" for "/" and end in ".zip". For
     * example [s1, s2, p1, p2] with a batch size of 2 gives s1→[s2.zip, p1.zip], p1→[p2.zip] and
     * p2→[].
     */
    public static void buildPreloadChains() {
        // This local array shadows the static allBundles, so the list set by reset is left
        // unchanged.
        String allBundles[] = new String[primaryBundles.length + secondaryBundles.length];
        java.util.ArrayList<String> bundlesArrayList = new java.util.ArrayList<>();
        bundlesArrayList.addAll(Arrays.asList(secondaryBundles));
        bundlesArrayList.addAll(Arrays.asList(primaryBundles));
        allBundles = bundlesArrayList.toArray(allBundles);
        for (int i = 0; i < allBundles.length; i++){

            String b = allBundles[i].replace("/", "_");
            // The chain is as long as the smaller of the bundles remaining after i and the batch
            // size, so the inner loop fills every slot.
            int chainSize = allBundles.length - i - 1 <= preloadBatchSize ? allBundles.length - i - 1 : preloadBatchSize;
            String[] preloadChain = new String[chainSize];

            for (int j = 1; j <= preloadBatchSize; j++) {
                if (i + j >= allBundles.length) { break;}
                try {
                    preloadChain[j-1] = allBundles[i+j].replace("/", "_") + ".zip";
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            preloadChains.put(b+".zip", preloadChain);
            if (i + 1 >= allBundles.length){
                break;
            }
        }
    }

    /**
     * Preloads, one after another on a new thread, every bundle never preloaded before. It then
     * re-fetches a few recently used bundles that are in the history but lost their checksum, for
     * example after verifyChecksums removed it. The thread polls every 100 ms until the metadata,
     * the manager and remote config are all ready.
     */
    public static void preloadChangedBundles(){
        if (!isInitialized()){
            return;
        }
        buildPreloadChains();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    while (!metaReady || !isInitialized() || !RemoteConfigManager.isReady()){
                        Utility.sleep(100);
                    }

                    //Check for all bundles that dont have checksums, since this means that the bundle has not been downloaded
                    //We will preload and unzip all these bundles
                    ArrayList nonPreloadedBundles = new ArrayList<>();
                    for (int i = 0; i < getAllBundles().length; i++){
                        String b = getAllBundles()[i].replace(".zip", "");
                        // Each of these preloads blocks with retries, so bundles are fetched in
                        // list order.
                        if (isNotBackgroundLoaded(b)){
                            preloadBundle(b, true);
                        } else if (!getDeleteBuffer().contains(b) && getAccessBuffer().contains(b)){
                            if (!isPreloaded(b)){
                                nonPreloadedBundles.add(b);
                            }
                        }
                    }

                    if (nonPreloadedBundles.count() == 0){
                        return;
                    }

                    // The limit comes from stored setting "checksum_changed_preload_count",
                    // defaulting to 3.
                    int checksumChangedPreloadCount = 3;
                    try {
                        checksumChangedPreloadCount = Integer.parseInt(Storage.get("checksum_changed_preload_count", "3"));
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    int count = 0;
                    // Walks from the most recent use backwards. count grows for every entry looked
                    // at, not for every preload. For example, with limit 3, access buffer [a, b,
                    // c, d] and candidates {a, d}, it looks at d, c and b, so only d is preloaded.
                    for (int i = getAccessBuffer().size() - 1; i >= 0 && count < checksumChangedPreloadCount; i--, count++) {
                        String b = (String)getAccessBuffer().get(i);
                        if (nonPreloadedBundles.contains(getAccessBuffer().get(i))) {
                            preloadBundle(b, true);
                        }
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Moves the bundle's cache stamp to the current counter, then deletes bundles whose stamp is
     * older than cacheLimit steps, all on a new thread so the caller does not wait. A path outside
     * every bundle resolves to null and does nothing.
     */
    public static void refreshChecksum(String bundKey) {

        final String key = resolveBundleName(bundKey);

        //Free the calling thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (key == null) {
                        return;
                    }

                    String cacheCountString = touchCacheEntry(key);

                    //Delete bundles that were not used within the last cacheLimit counter steps,
                    //unless they are in the preload chain of this bundle
                    trimCacheEntries(cacheLimit, key, cacheCountString);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Deactivates every registered downloader, whatever bundlePath is, and removes only the entry
     * for bundlePath.
     */
    public static void cancelDownloads(String bundlePath) {
        if (downloaders != null) {
            Object[] keys = downloaders.keys();
            for (Object object : keys) {
                String bundleKey = (String)object;
                FileDownloader downloader = downloaders.get(bundleKey);
                if (downloader != null){
                    downloader.setActive(false);
                }
            }
            downloaders.remove(bundlePath);
        }
    }

    public static void stopDownloads(String bundleName){
        cancelDownloads(bundleName);
    }

    /**
     * Reads the comma list saved as "access_buffer", with spaces removed and duplicates dropped.
     * An empty stored string yields one "" entry, because String.split returns the empty string
     * itself.
     */
    public static void loadAccessBuffer(){
        try {
            accessBuffer = new ArrayList<>();
            String accessBufferString = ExtensionGDX.loadString("access_buffer", "");

            if (accessBufferString != null) {
                accessBufferString = accessBufferString.replace(" ", "");
                String[] bundleArr = accessBufferString.split(",");
                for (int i = 0; i < bundleArr.length; i++) {
                    if (!accessBuffer.contains(bundleArr[i])) {
                        accessBuffer.add(bundleArr[i]);
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads "delete_buffer" the same way as the access buffer, including a single "" entry when
     * nothing is stored.
     */
    public static void loadDeleteBuffer(){
        try {
            deleteBuffer = new ArrayList<>();
            String deletionString = ExtensionGDX.loadString("delete_buffer", "");

            if (deletionString != null) {
                deletionString = deletionString.replace(" ", "");
                String[] deletions = deletionString.split(",");
                for (int i = 0; i < deletions.length; i++) {
                    if (!deleteBuffer.contains(deletions[i])) {
                        deleteBuffer.add(deletions[i]);
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up the preload chain stored under list and reports whether key equals one of its
     * entries; a missing chain gives false.
     */
    public static boolean isBundleInList(String list, String key){
        try {
            String[] bundles = preloadChains.get(list);
            if (bundles == null) {
                return false;
            }
            for (int i = 0; i < bundles.length; i++) {
                if (bundles[i].equals(key)) {
                    return true;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only names found in allBundles are recorded. A name is added once, and the buffer is saved
     * as a comma list without brackets or spaces.
     */
    public static void queueForDeletion(String bundlePath) {
        try {
            String bundleName = bundlePath;

            if (!GameManagerUtility.contains(getAllBundles(), bundleName)) {
                return;
            }

            if (!deleteBuffer.contains(bundleName)) {
                deleteBuffer.add(bundleName);
                ExtensionGDX.saveString("delete_buffer", deleteBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void queueDeletion(String bundlePath){
        queueForDeletion(bundlePath);
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Maps the key back to a folder by turning "_" into "/": "levels_forest" becomes
     * "assets_bundles_extracted/levels/forest". It tries deleteDirectory up to 3 times, 5 ms
     * apart.
     */
    public static void deleteBundle(final String bundlePath) {
        try{
            long timeStart = System.currentTimeMillis();

            FileHandle bundle = Gdx.files.local("assets_bundles_extracted/" + bundlePath.replace("_", "/"));
            int tries = 0;
            while (bundle.exists() && tries < 3) {
                tries++;
                PlatformService.sleep(5);
                System.out.println("Deleting: " + bundlePath);
                bundle.deleteDirectory();
            }
            long timeEnd = System.currentTimeMillis();
            System.out.println("Deletion: Took "+(timeEnd-timeStart)+" For Bundle " + bundlePath);

            // The map entry is kept only when it equals the packaged default, so the shipped copy
            // still serves the bundle. A missing entry throws on equals and is removed in the
            // catch.
            try {
                if (!bundleChecksums.get(bundlePath).equals(savedChecksums.get(bundlePath))) {
                    bundleChecksums.remove(bundlePath);
                }
            } catch (Exception e){
                bundleChecksums.remove(bundlePath);
            }

            // Saving the map and recording the deletion are posted to the render thread.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    savePreloadedBundles();
                    queueDeletion(bundlePath);
                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Waits 3 s before each delete attempt and makes up to 10 of them, so even a free file is
     * removed only after 3 s.
     */
    public static void deleteFileAsync(final FileHandle file) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int tries = 0;

                while (file.exists() && tries < 10) {
                    tries++;
                    PlatformService.sleep(3000);
                    file.delete();
                }

                System.out.println("MAX TRIES = "+tries + " " + file.file().getPath());
            }
        });
        thread.start();
    }

    /**
     * Deletion runs on the executor; if the executor refuses the task, the exception is ignored
     * and nothing is deleted.
     */
    public static void deleteBundleAsync(final String bundleName) {
        try{
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    deleteBundle(bundleName);
                }
            });
        }catch (Exception e){}
    }


    /**
     * cacheString holds "name|stamp" entries joined by commas. An entry older than the window
     * (stamp < counter − maxCacheStoreSize) is deleted from disk unless bundleKey's preload chain
     * lists it, and the rest is saved as "bundle_cache_counter". For example, with counter 25 and
     * size 10, "a|14" is deleted and "b|15" is kept. An empty string saves nothing.
     */
    public static void trimCacheEntries(int maxCacheStoreSize, String bundleKey, String cacheString){
        String resultString = "";
        try {

            if (!cacheString.equals("")){
                String bundles[] = cacheString.split(",");
                for (int i = 0; i < bundles.length; i++){
                    // A stamp that is not a number throws; the catch then ends the trim without
                    // saving.
                    if (Integer.parseInt(bundles[i].split("\\|")[1]) < getCacheCounter() - maxCacheStoreSize){
                        if (!isBundleInList(bundleKey, bundles[i].split("\\|")[0])) {
                            deleteBundle(bundles[i].split("\\|")[0]);
                            bundles[i] = null;
                        }
                    }

                }

                for (int i = 0; i < bundles.length; i++){
                    if (bundles[i] != null){
                        resultString += bundles[i];
                        if (bundles.length - 1 != i){
                            resultString += ",";
                        }
                    }
                }

                System.out.println("Savimg1:: " + resultString);
                ExtensionGDX.saveString("bundle_cache_counter", resultString);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static long getCacheCounter(){
        return cacheCounter;
    }

    /**
     * Each increment is saved at once under "CACHE_COUNTER", the key reset reads.
     */
    public static void incrementCacheCounter() {
        cacheCounter++;
        ExtensionGDX.saveString("CACHE_COUNTER", ""+cacheCounter);
    }

    /**
     * Updates this bundle's stamp in the stored "name|stamp" list and returns the new list without
     * saving it; trimCacheEntries saves it. If the bundle's stamp is counter − 1, it was touched
     * just before, so the stamp and the counter stay unchanged. Otherwise the stamp is set to the
     * counter, or a new entry is appended, and the counter is incremented. For example, with
     * counter 7 and "a|3,b|6", touching b changes nothing, while touching a gives "a|7,b|6" and
     * counter 8.
     */
    public static String touchCacheEntry(String bundKey) {
        String storeString = ExtensionGDX.loadString("bundle_cache_counter", "");
        boolean counterString = false;
        boolean backgroundBundle = true;

        String bundleElements[] = storeString.split(",");
        for (int i = 0; i < bundleElements.length; i++){
            if (bundleElements[i].split("\\|")[0].equals(bundKey)){
                counterString = true;
                if (Integer.parseInt(bundleElements[i].split("\\|")[1]) != getCacheCounter() - 1){
                    bundleElements[i] = bundKey+"|"+getCacheCounter();
                }else{
                    backgroundBundle = false;
                }
                break;
            }
        }

        storeString = "";
        for (int i = 0; i < bundleElements.length; i++){
            storeString += bundleElements[i];
            if (i != bundleElements.length - 1)
                storeString += ",";
        }

        // An empty store splits into one "" element that rebuilds as "", so the first entry is
        // appended without a leading comma, as in "x|0".
        if (!counterString){
            if (!storeString.equals("")){
                storeString += ",";
            }

            storeString += bundKey+"|"+getCacheCounter();
        }


        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (backgroundBundle){
            incrementCacheCounter();
        }

        return storeString;
    }

    /**
     * Adds the stored names to the list that reset created, using addToBackgroundHistory, so names
     * not in allBundles and duplicates are dropped.
     */
    public static void loadBackgroundHistory(){
        try {
            String backgroundHistoryString = ExtensionGDX.loadString(backgroundHistoryKey, "");

            if (backgroundHistoryString != null) {
                backgroundHistoryString = backgroundHistoryString.replace(" ", "");
                String[] bundleArr = backgroundHistoryString.split(",");
                for (int i = 0; i < bundleArr.length; i++) {
                    addToBackgroundHistory(bundleArr[i]);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only names in allBundles are recorded, and each at most once.
     */
    public static void addToBackgroundHistory(String bundleName){
        try {
            boolean isValidBundle = GameManagerUtility.contains(getAllBundles(), bundleName);

            if (!backgroundHistory.contains(bundleName) && isValidBundle) {
                backgroundHistory.add(bundleName);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static boolean isNotInBackgroundHistory(String bundleName){
        return !backgroundHistory.contains(bundleName);
    }

    public static void flushHistory() {
        saveBackgroundHistory();
    }

    /**
     * Adds every key now in bundleChecksums before saving, so a preloaded bundle stays in the
     * history; no method here removes entries.
     */
    public static void saveBackgroundHistory() {
        Object keys[] = bundleChecksums.keys();
        for (int i = 0; i < keys.length; i++) {
            addToBackgroundHistory((String)keys[i]);
        }
        ExtensionGDX.saveString(backgroundHistoryKey, backgroundHistory.toString().replace("[", "").replace("]", "").replace(" ", ""));
    }

    public static DictionaryKeyValueTyped getSavedChecksums() {
        return savedChecksums;
    }

    public static String[] getAllBundles() {
        return allBundles;
    }

    public static String getPackageName() {
        return Utility.getPackageName();
    }

    /**
     * Moves the bundle to the end of the access buffer and saves it. A repeat of the last bundle
     * is skipped, so repeated lookups for one bundle save nothing.
     */
    public static void recordAccess(String bundlePath){
        if (!bundlePath.equals(lastAccessedBundle)) {
            accessBuffer.remove(bundlePath);
            accessBuffer.add(bundlePath);

            ExtensionGDX.saveString("access_buffer", accessBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
        }
        lastAccessedBundle = bundlePath;
    }

    /**
     * Streams the file in 16 KB chunks into an MD5 digest and returns 32 lowercase hex characters,
     * or "" on any exception.
     */
    public static String computeMd5(FileHandle file){
        int buffSize = 16384;
                    try {
                        byte[] buffer = new byte[buffSize];
                        MessageDigest md = MessageDigest.getInstance("MD5");
                        InputStream instream = file.read();
                        int read = 0;

                        while ((read = instream.read(buffer)) > 0) {
                            md.update(buffer, 0, read);
                        }

                        byte[] md5sum = md.digest();
                        BigInteger bigInt = new BigInteger(1, md5sum);
                        String finalBigInt = bigInt.toString(16);
                        // BigInteger drops leading zeros, so a digest starting with byte 0x0a
                        // prints as 31 characters and gets one "0" prepended.
                        while(finalBigInt.length() < 32){
                            finalBigInt = "0" + finalBigInt;
                        }

                        instream.close();

                        return finalBigInt;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return "";
                    }
            }



    /**
     * menuPending lets one failure switch to the menu, and it is set back to true after the menu
     * is shown. When the current view already is the menu, the call returns with menuPending set
     * back to true.
     */
    public static void showDownloadFailure(final String bundleFilePath, final int reason, final String type) {
        // Every download is deactivated first, even when the menu switch below is skipped.
        cancelDownloads(bundleFilePath);
        if (menuPending){
            menuPending = false;
            System.out.println("Setting gameView:"+"Menu View");
            ExtensionGDX.clientInterface.onGameViewChanging();
            // When the current view already is the menu, no dialog or analytics event follows.
            final GameViewInterface gv = ExtensionGDX.clientInterface.getCurrentGameView();
            final int gameViewID = ExtensionGDX.clientInterface.getMenuViewId();
            if (gv != null) {
                if (gv.getId() == gameViewID) {
                    menuPending = true;
                    return;
                }
            }

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    ExtensionGDX.clientInterface.showMenuView();
                    AssetsBundleManager.setMenuPending(true);

                    // Only details "exception" get the error dialog; every other reason, including
                    // a failed unzip or checksum, gets the no-internet dialog.
                    if(type.equals("exception")){
                        ExtensionGDX.clientInterface.showDialog("Error", "You seem to have encountered an error, please contact us at support@mail.example",new DialogBoxButtonInfo("Ok"));
                    } else {
                        ExtensionGDX.clientInterface.showDialog("No Internet Connection", "Please check your internet connection and try again later. ",new DialogBoxButtonInfo("Ok"));
                    }
                    DictionaryKeyValue data = new DictionaryKeyValue();
                    data.put("reason", reason);
                    data.put("bundle", bundleFilePath);
                    data.put("details", type);
                    AnalyticsManager.logEvent("downloadFailed", data, false);
                }
            });
        }
    }

    /**
     * Stores the view id and view for the bundle, keeping the first registration and ignoring id
     * −1 or a null view. It then starts a foreground preload whose download runs on a new thread.
     */
    public static void registerGameView(String bundleFilePath, int gameViewAdded, GameViewInterface gv, boolean force){

        if (gameViewAdded != -1 && !gameViewIds.containsKey(bundleFilePath)) {
            gameViewIds.put(bundleFilePath, gameViewAdded);
        }

        if (gv != null && !gameViews.containsKey(bundleFilePath)) {
            gameViews.put(bundleFilePath, gv);
        }

        preloadIfNotReady(bundleFilePath, false, true);
    }

    public static DictionaryKeyValueTyped gameViews() {
        return gameViews;
    }

    public static boolean setMenuPending(boolean b){
        menuPending = b;
        return b;
    }

    /**
     * Takes a comma list and appends each name not yet present, growing the array by one per name.
     */
    public static void addPrimaryBundles(String assetBundles){
        String[] bundles = assetBundles.split(",");
        for (int i = 0; i < bundles.length; i++) {
            String resolvedBundle = bundles[i];
            if (!GameManagerUtility.contains(primaryBundles, resolvedBundle)) {
                primaryBundles = GameManagerUtility.expandArray(primaryBundles, 1);
                primaryBundles[primaryBundles.length - 1] = resolvedBundle;
            }
        }
    }

    /**
     * Chooses the file for an asset path in this order. A downloaded remote path replaces the path
     * first. Next comes the extracted copy, when the bundle is preloaded with a checksum different
     * from its packaged default and that file exists. Then the packaged file, and finally the
     * extracted path even if it is missing. For example, a preloaded bundle without a default
     * entry compares against null, so it counts as different and its extracted file is chosen.
     */
    public static FileHandle resolveBundleFile(String bundAssetPath) {
        if (!isInitialized()){
            reset();
        }
        final String bundlePath = bundAssetPath;

        // Replace the bundle asset path with the downloaded versions if it exists
        String assetBundleDownloadPath = RemoteAssetManager.getDownloadedPath(bundlePath);
        if (assetBundleDownloadPath != null) {
            bundAssetPath = assetBundleDownloadPath;
        }

        //Get the resolved bundle name without the zip extension
        String bundKey = resolveBundleName(bundAssetPath);
        if (bundKey != null && isPreloaded(bundKey)) {
            try {
                if (!bundleChecksums.get(bundKey).equals(getSavedChecksums().get(bundKey))) {
                    //Check if there is a downloaded asset bundle
                    FileHandle bundleFile = Gdx.files.local("assets_bundles_extracted/" + bundAssetPath);

                    if (bundleFile.exists()) {
                        return bundleFile;
                    }
                }
            } catch (Exception e) {
                //Check if there is a downloaded asset bundle
                FileHandle bundleFile = Gdx.files.local("assets_bundles_extracted/" + bundAssetPath);

                if (bundleFile.exists()) {
                    return bundleFile;
                }
            }
        }

        //Otherwise return the packaged version if it exists
        FileHandle bundleFile = Gdx.files.internal(bundAssetPath);
        if (bundleFile.exists()) {
            return bundleFile;
        }

        //Fall back to the extracted location
        return Gdx.files.local("assets_bundles_extracted/" + bundAssetPath);
    }

    /**
     * Normalizes the path to "/" separators without a leading or trailing slash, then returns the
     * "_"-joined key of the first primary, secondary or extra bundle the path contains. Paths
     * already inside "assets_bundles_extracted", and paths in no bundle, give null.
     */
    public static String resolveBundleName(String bundAssetPath) {
        bundAssetPath = bundAssetPath.replace('\\','/');
        if (bundAssetPath.startsWith("/")) bundAssetPath = bundAssetPath.substring(1);

        if (bundAssetPath.endsWith("/")){
            bundAssetPath = bundAssetPath.substring(0, bundAssetPath.length() - 1);
        }

        if (!bundAssetPath.contains(("assets_bundles_extracted"))) {
            for (int i = 0; i < primaryBundles.length; i++) {
                if (bundAssetPath.contains(primaryBundles[i])) {
                    int lastIndex = bundAssetPath.indexOf(primaryBundles[i]) + primaryBundles[i].length();
                    // The name must end in '/' or be followed by the end of the path, a space or
                    // '/', so bundle "lvl1" is not matched inside "lvl10/a.png".
                    if (primaryBundles[i].endsWith("/") || lastIndex == bundAssetPath.length() || bundAssetPath.charAt(lastIndex) == ' ' || bundAssetPath.charAt(lastIndex) == '/'){
                        // A name ending in "/" is a folder of bundles, and the key adds the last
                        // path segment: bundle "scenes/" with path "scenes/forest" gives
                        // "scenes_forest". A plain bundle "levels/forest" with path
                        // "levels/forest/tree.png" gives "levels_forest".
                        if (primaryBundles[i].endsWith("/")){
                            return (primaryBundles[i]+bundAssetPath.substring(bundAssetPath.lastIndexOf("/") + 1)).replace("/", "_");
                        }
                        return primaryBundles[i].replace("/", "_");
                    }
                }
            }

            // Secondary bundles follow the same matching rules and are checked only when no
            // primary bundle matched.
            for (int i = 0; i < secondaryBundles.length; i++) {
                if (bundAssetPath.contains(secondaryBundles[i])) {
                    int lastIndex = bundAssetPath.indexOf(secondaryBundles[i]) + secondaryBundles[i].length();
                    if (secondaryBundles[i].endsWith("/") || lastIndex == bundAssetPath.length() || bundAssetPath.charAt(lastIndex) == ' ' || bundAssetPath.charAt(lastIndex) == '/'){
                        if (secondaryBundles[i].endsWith("/")){
                            return (secondaryBundles[i]+bundAssetPath.substring(bundAssetPath.lastIndexOf("/") + 1)).replace("/", "_");
                        }
                        return secondaryBundles[i].replace("/", "_");
                    }
                }
            }

            for (int i = 0; i < extraBundles.size(); i++) {
                if (bundAssetPath.contains(extraBundles.get(i))) {
                    int lastIndex = bundAssetPath.indexOf(extraBundles.get(i)) + extraBundles.get(i).length();
                    if (extraBundles.get(i).endsWith("/") || lastIndex == bundAssetPath.length() || bundAssetPath.charAt(lastIndex) == ' ' || bundAssetPath.charAt(lastIndex) == '/'){
                        if (extraBundles.get(i).endsWith("/")){
                            return (extraBundles.get(i)+bundAssetPath.substring(bundAssetPath.lastIndexOf("/") + 1)).replace("/", "_");
                        }
                        return extraBundles.get(i).replace("/", "_");
                    }
                }
            }
        }
        return null;
    }

    /**
     * Takes the bundle out of the delete buffer and saves the buffer, so a bundle fetched again is
     * no longer treated as deleted.
     */
    public static void addToDeleteBuffer(String bundName){
        try {
            deleteBuffer.remove(bundName);
            ExtensionGDX.saveString("delete_buffer", deleteBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the caller must wait: the bundle is not preloaded yet and a download has
     * been started. It returns false once the bundle is ready, after starting background preloads
     * of its chain. For a path in no bundle, or a zip, it returns true only when the packaged file
     * is missing as well.
     */
    public static boolean ensureBundle(String bundleFilePath){

        if (!isInitialized()){
            reset();
        }

        final String bundAssetPath = bundleFilePath;

        // First check if the bundle asset is a remote asset that has been downloaded
        String assetBundleDownloadPath = RemoteAssetManager.getDownloadedPath(bundAssetPath);
        String resolvedBundleLine = bundAssetPath;

        //If it is replace bundAssetPath with the path to downloaded asset
        if (assetBundleDownloadPath != null) {
            resolvedBundleLine = assetBundleDownloadPath;
        }

        //GDX file handler from the corrent path
        FileHandle bundleFile = Gdx.files.internal(resolvedBundleLine);

        String bundKey = resolveBundleName(resolvedBundleLine);
        //If bundKey is null, then there are no secondary bundles found in the path, and we should not bother checking it
        //Zip files are not taken from bundles either
        if (bundKey == null || ZipUtils.isZip(resolvedBundleLine)) {
            System.out.println("This file is missing from bundles please add it: " + resolvedBundleLine);
            //Returns true only when the packaged file does not exist either
            return !bundleFile.exists();
        }

        // Each lookup records the bundle as most recently used, and preloadChangedBundles and the
        // cache logic rely on that order.
        recordAccess(bundKey);

        //Check if there is a downloaded asset bundle
        FileHandle extractedBundleFile = Gdx.files.local("assets_bundles_extracted/" + bundKey.replace("_", "/").replace("Scene/", "Scene_"));

        // A bundle marked preloaded whose folder is gone loses its entry, unless its checksum
        // equals the packaged default and the shipped copy still serves it.
        if (!extractedBundleFile.exists() && isPreloaded(bundKey)) {
            if (getSavedChecksums().containsKey(bundKey)) {
                try {
                    if (!bundleChecksums.get(bundKey).equals(getSavedChecksums().get(bundKey))) {
                        removeBundle(bundKey);
                    }
                } catch (Exception e){
                    removeBundle(bundKey);
                }
            } else {
                removeBundle(bundKey);
            }
        }

        if (!isPreloaded(bundKey)) {
            // A pending view id is used for this bundle's download and then cleared, so the view
            // switches once the bundle arrives.
            if (pendingGameViewId != -1) {
                registerGameView(bundKey, pendingGameViewId, ExtensionGDX.clientInterface.getCurrentGameView(), true);
                pendingGameViewId = -1;
                ExtensionGDX.clientInterface.clearPendingGameView();
            } else {
                registerGameView(bundKey, -1 , null, true);
            }
        } else {
            String[] preloadChain = preloadChains.get(bundKey+".zip");

            if (preloadChain != null){
                for (String b : preloadChain) {
                    if (!isPreloaded(b)) {
                        // The check is on the requested bundle, not on b: chain members start only
                        // when the requested bundle is not itself downloading.
                        if (!isPreloading(bundKey)){
                            Debug.log("Is Preloaded " + isPreloaded(bundKey) + " Is Preloading" + isPreloading(bundKey));
                            preloadIfNotReady(b, true, true);
                        }
                    }
                }
            }

            return false;
        }


        // Reached only after a download was just started; the chain is queued in the background as
        // well.
        String preloadChain[] = preloadChains.get(bundKey+".zip");

        if (preloadChain != null){
            for (String b : preloadChain) {
                if (!isPreloaded(b)) {
                    if (!isPreloading(bundKey)){
                        Debug.log("Is Preloaded " + isPreloaded(bundKey) + " Is Preloading" + isPreloading(bundKey));
                        preloadIfNotReady(b, true, true);
                    }
                }
            }
        }

        return true;
    }

    public static void setPreloadBatchSize(int batchSize) {
        preloadBatchSize = batchSize;
    }

    /**
     * Drops one entry and saves the rest in the same "name,checksum|..." form as
     * persistChecksumPairs, or "" when the map becomes empty.
     */
    public static void removeBundle(String key){
        bundleChecksums.remove(key);
        Object[] keys = bundleChecksums.keys();
        Object[] values = bundleChecksums.values();
        String save = "";
        for (int i = 0; i < keys.length; i++) {
            String val = "";
            if (values.length > i) {
                val = values[i].toString();
            }

            save += keys[i] + "," + val + "|";
        }

        if (save.length() == 0){
            ExtensionGDX.saveString(preloadedBundlesKey, "");
        } else {
            save = save.substring(0, save.length() - 1);
            ExtensionGDX.saveString(preloadedBundlesKey, save);
        }
    }

    /**
     * Preloaded bundle names, together with their zip names joined by "|".
     */
    public static class BundlesMetaData{
        public String[] bundleNames;
        public String bundleList;

        public BundlesMetaData(String[] bundleNames, String bundleList){
            this.bundleNames = bundleNames;
            this.bundleList = bundleList;
        }
    }

    /**
     * Built from the keys now in bundleChecksums: {a, b} gives names [a, b] and list
     * "a.zip|b.zip"; an empty map gives an empty array and "".
     */
    public static BundlesMetaData buildMetaData(){

        Object[] keys = bundleChecksums.keys();
        String list = "";
        String[] bundleNames = new String[keys.length];

        for (int i = 0; i < keys.length; i++){
            if (i != keys.length - 1){
                list += keys[i] + ".zip" + "|";
            } else {
                list += keys[i] + ".zip";
            }
            bundleNames[i] = (String) keys[i];
        }

        BundlesMetaData metaData = new BundlesMetaData(bundleNames, list);
        return metaData;
    }

    /**
     * True while the file's bundle is not on this device yet (a foreground download has then been
     * requested), or for a file outside every bundle that the assets lack.
     */
    public static boolean isUnavailable(String path) {
        return ensureBundle(path);
    }

    /**
     * Same result as resolveBundleFile, including the lazy reset.
     */
    public static FileHandle getFileHandle(String path) {
        return resolveBundleFile(path);
    }
}
