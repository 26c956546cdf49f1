/*
 * Fetches, caches and launches ads described by a backend response. cache posts device parameters
 * and the ad location, then walks the "render" array: "text" and "image" entries fill text and
 * bitmapUrl, while the first "webview" entry downloads an HTML page and its files into
 * serverAdRoot/adLocation/configId and returns right away. Responses without a webview entry
 * instead download a bitmap into a static shared field and must carry a click URL and a beacon
 * list. show posts the beacons on a background thread, then launchAd opens the WebView activity if
 * the cached page exists, otherwise the image activity if a bitmap is shared, and otherwise
 * reports a dismissal. launchAd builds its path from spot, so it finds the cached page only when
 * show receives the value that cache used as adLocation.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServersideAd extends Ad {
    public Bitmap bitmap = null;
    public String bitmapUrl = null;
    public String text = null;
    public String clickUrl = null;
    /**
     * Tracking URLs posted by sendBeacons; they are filled only by the non-webview branch of
     * cache.
     */
    public String[] beacons = null;
    /**
     * Names the per-configuration subfolder under the ad location; it is set by the webview branch
     * and read by launchAd to locate WebView.html.
     */
    public String configId = null;

    public static void init() {
        Debug.log("serversidead init");
    }

    public static void register() {
        init();
    }

    /**
     * Files-dir path ending in "serverAdLocal"; ServerSideAdWebViewActivity looks for that
     * substring to decide that a URL is a local file.
     */
    public static String getServerAdRoot() {
        return ((Context) ExtensionManager.context).getFilesDir().getPath() + "/serverAdLocal";
    }

    /**
     * Static, so the most recent downloaded bitmap is shared by all instances; launchAd checks it
     * to choose the image activity.
     */
    public static Bitmap sharedBitmap;

    /**
     * Canonical paths resolve ".." and symlinks, and the trailing separator stops "/root/a" from
     * matching "/root/ab". For example, base /root/a and f /root/a/../b resolve to /root/b, which
     * gives false. The base folder itself also gives false.
     */
    private static boolean isInsideFolder(File base, File f) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return f.getCanonicalPath().startsWith(basePath);
    }

    @Override
    public boolean cache(String adLocation, String spot) throws JSONException {
        Debug.log("cache serversidead ad");
        try {
            prepare();
            String URL = "https://www.ads.example/adManager/serverside/ad.php?gaID=0";

            DictionaryKeyValue valuesMap = Utility.buildPostParams(true);
            valuesMap.put("adLocation", adLocation);
            valuesMap.put("isWebviewSupport", true);

            String pairs = Utility.buildUrlEncodedParams(valuesMap);
            String responseString = Utility.sendServerRequestText(URL, pairs, "POST");

            // Null responses and responses shorter than 10 characters skip parsing and are
            // reported below as failures.
            if (responseString != null && responseString.length() >= 10) {

                JSONObject response = new JSONObject(responseString);

                FileWriter fw = null;
                BufferedWriter bw = null;
                // A missing "render", "action" or "beacon" array throws JSONException, which the
                // outer catch turns into a false return.
                JSONArray renderArray = response.getJSONArray("render");
                for (int i = 0; i < renderArray.length(); i++) {
                    JSONObject obj = renderArray.getJSONObject(i);
                    // Entries with any other type are ignored, and a later text or image entry
                    // overwrites an earlier one.
                    switch (obj.getString("type")) {
                        case "text":
                            text = obj.getString("text");
                            Debug.log("-----serverSideAd text = " + text);
                            break;
                        case "image":
                            bitmapUrl = obj.getString("url");
                            Debug.log("-----serverSideAd bitmapUrl = " + bitmapUrl);
                            break;
                        case "webview":
                            // For webview entries, the URL is the HTML page itself; it is fetched
                            // by POST with the same parameters as the ad request and kept in
                            // bitmapUrl.
                            bitmapUrl = obj.getString("url");
                            logServerAd("WebView URL : " + URL);
                            JSONArray files = obj.getJSONArray("files");
                            String webViewParams = Utility.buildUrlEncodedParams(valuesMap);
                            // The page is fetched even when WebView.html already exists; in that
                            // case the fetched text is not written.
                            String webViewResponse = Utility.sendServerRequestText(bitmapUrl, webViewParams, "POST");
                            configId = obj.getString("config_id");

                            // Remove cached ads that belong to other configurations
                            String folderPath = getServerAdRoot() + "/" + adLocation + "/";
                            // configId comes from the server, so the config folder must resolve
                            // inside the location folder; an id such as "../other" fails the check
                            // and caching is refused.
                            File dir = new File(folderPath);
                            File configDir = new File(folderPath + configId);
                            if (!isInsideFolder(dir, configDir)) {
                                reportError("Invalid config id " + configId);
                                return false;
                            }
                            // Deletes sibling config folders whose names differ from configId,
                            // ignoring case, while plain files in the location folder are kept.
                            File[] files1 = dir.listFiles();
                            if (files1 != null) {
                                for (File f : files1) {
                                    if (f.isDirectory() && !configId.equalsIgnoreCase(f.getName())) {
                                        Utility.deleteRecursively(f);
                                    }
                                }
                            }

                            String filePath = getServerAdRoot() + "/" + adLocation + "/" + configId + "/WebView.html";
                            File file = new File(filePath);
                            // An existing WebView.html is kept as it is, so a configuration's page
                            // is written once until its folder is deleted.
                            if (!file.exists()) {
                                File parentFile = file.getParentFile();
                                if (parentFile != null) {
                                    parentFile.mkdirs();
                                }
                                // If the page fetch returned null, nothing is written and caching
                                // still continues; launchAd then falls back, because WebView.html
                                // is missing.
                                if (webViewResponse != null) {
                                    try {

                                        fw = new FileWriter(file);
                                        bw = new BufferedWriter(fw);
                                        bw.write(webViewResponse);

                                        bw.close();
                                    } catch (Exception e) {
                                        // On a write failure, the partial file is deleted and both
                                        // writers are closed before the false return, so a later
                                        // cache can write the page again.
                                        try {
                                            file.delete();
                                            if (fw != null)
                                                fw.close();
                                            if (bw != null)
                                                bw.close();
                                            reportError("writerFailed");
                                            return false;
                                        } catch (Exception e2) {
                                            reportError("writerFailedException");
                                            e.printStackTrace();
                                            return false;
                                        }
                                    }
                                }
                            }

                            for (int j = 0; j < files.length(); j++) {
                                String file2Url = files.get(j).toString();
                                String fileName = file2Url.substring(file2Url.lastIndexOf('/') + 1);
                                String file2Path = getServerAdRoot() + "/" + adLocation + "/" + configId + "/" + fileName;
                                logServerAd("File To download : " + fileName + " : " + file2Path);
                                File file2 = new File(file2Path);
                                // Names that escape the config folder are rejected: ".." resolves
                                // to the location folder, and a URL ending in '/' yields an empty
                                // name that resolves to the config folder itself, so both fail.
                                if (!isInsideFolder(configDir, file2)) {
                                    logServerAd("Invalid file name " + fileName);
                                    reportError("Invalid file name " + fileName);
                                    return false;
                                }
                                boolean fileExists = false;
                                if (!file2.exists()) {
                                    fileExists = false;
                                } else {
                                    fileExists = true;
                                    logServerAd("File already in memory, No need to download");
                                }

                                if (fileExists != true) {
                                    // Entries that start with "assets/" are copied from the app's
                                    // bundled assets, and all others are downloaded. The first
                                    // failure aborts caching and leaves the files already stored
                                    // in place.
                                    if (file2Url.startsWith("assets/")) {
                                        if (Utility.copyFileFromAssets2(file2Url, file2Path) == false) {
                                            logServerAd("Failed to copy file " + file2Url);
                                            reportError("Failed to copy file" + file2Url);
                                            return false;
                                        }
                                    } else {
                                        if (Utility.downloadFileFromServer2(file2Url, file2Path) == false) {
                                            logServerAd("Failed to download file " + file2Url);
                                            reportError("Failed to download file " + file2Url);
                                            return false;
                                        }
                                    }
                                }
                            }
                            // Returning inside the render loop means entries after the first
                            // webview entry are never read, and the bitmap, action and beacon
                            // steps are skipped.
                            markCached();
                            return true;
                    }
                }

                // The result is stored in both the instance field and the static sharedBitmap that
                // launchAd later checks.
                bitmap = sharedBitmap = Utility.downloadBitmap(bitmapUrl);

                // A cached ad needs either a downloaded bitmap or text; with neither, caching
                // fails.
                if ((bitmapUrl == null || bitmap == null) && text == null) {
                    reportError("URL:" + URL + " bitmap:" + bitmap + " text:" + text);
                    return false;
                }

                // The last action of type "url" sets clickUrl. Every action object must also have
                // an "action" key, otherwise getString throws and the whole cache fails.
                JSONArray actionsArray = response.getJSONArray("action");
                for (int i = 0; i < actionsArray.length(); i++) {
                    JSONObject obj = actionsArray.getJSONObject(i);
                    if (obj.getString("type").equals("url")) {
                        clickUrl = obj.getString("url");
                        Debug.log("----clickUrl in cacheAd = " + clickUrl);
                    }

                    if (obj.getString("action") != null) {
                        obj.getString("action").equals("1");
                    }
                }
                // A null or blank click URL fails caching even when a bitmap or text was found.
                if (clickUrl == null || clickUrl.trim().equals("")) {
                    reportError("clickUrl:" + clickUrl);
                    return false;
                }

                JSONArray beaconsArray = response.getJSONArray("beacon");
                this.beacons = new String[beaconsArray.length()];
                for (int i = 0; i < this.beacons.length; i++) {
                    this.beacons[i] = beaconsArray.getString(i);
                }
                markCached();
                return true;
            }

            reportError("responseString:" + responseString);
        } catch (Exception e) {
            // Every exception, including missing JSON keys and IO errors from the canonical-path
            // checks, ends here and makes cache return false.
            reportError("clickUrl:" + e.getMessage());
            Debug.log("<<Exception Invalid response for House AD-----!!!!!!");
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void show(String spot) {
        // Beacons are sent before the ad is launched, so the impression is posted whether or not
        // launchAd finds something to show.
        sendBeacons();
        launchAd(spot);
    }


    public final void logServerAd(String s) {
        Debug.log("<SERVER_AD>" + s);
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Each call starts a new thread that posts to each beacon URL in order with no body. An
     * exception stops the remaining posts, and a null beacons array is caught the same way.
     */
    public final void sendBeacons() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < beacons.length; i++) {
                        Utility.sendServerRequestText(beacons[i], null, "POST");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    public final void launchAd(String spot) {
        // The path rebuilt from spot and configId must match the one written during cache for the
        // WebView branch to be chosen.
        String filePath = getServerAdRoot() + "/" + spot + "/" + configId + "/WebView.html";
        File file = new File(filePath);
        if (file.exists()) {
            Intent intent = new Intent((Activity) ExtensionManager.context, ServerSideAdWebViewActivity.class);
            intent.putExtra("url", filePath);
            intent.putExtra("timer", 99999);
            logServerAd("launchServerSideAdActivity() : " + filePath);
            ((Activity) ExtensionManager.context).startActivity(intent);
        } else {
            if (sharedBitmap != null) {
                // In this branch the "url" extra still points at the missing HTML file, and the
                // image comes from sharedBitmap.
                Intent intent = new Intent((Activity) ExtensionManager.context, ServerSideAdActivity.class);
                intent.putExtra("url", filePath);
                intent.putExtra("timer", 99999);
                intent.putExtra("clickUrl", clickUrl);
                intent.putExtra("beacons", beacons);
                intent.putExtra("spot", spot);
                intent.putExtra("cacheTimeInSeconds", getCacheTimeInSec());
                logServerAd("launchServerSideAdActivity() : " + filePath);
                ((Activity) ExtensionManager.context).startActivity(intent);
            } else {
                // With nothing to show, the ad is reported as dismissed at once so the caller does
                // not wait for a close.
                AdManager.markAdDismissed();
            }

        }
    }
}
