/*
 * File calls go to the AnalyticsClient stored by setClient, preferences go to Storage, and
 * requests and parameters go to Utility. setClient must run before any file method, because with
 * client null each of them throws NullPointerException.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

/**
 * The analytics agent's access to files (through the platform's AnalyticsClient, which the
 * game's start sets), preferences and the network.
 */
public class RIAnalyticsHelper {
    public static AnalyticsClient client;

    public static AnalyticsClient getClient() {
        return client;
    }

    public static void setClient(AnalyticsClient analyticsClient) {
        client = analyticsClient;
    }

    public static String getPreference(String key, String defaultValue) {
        return Storage.getString(key, defaultValue);
    }

    public static void savePreference(String key, String value) {
        Storage.setString(key, value);
    }

    public static boolean fileExists(String fileName) {
        // A file exists when the client's isValid reports true for its name.
        return client.isValid(fileName);
    }

    public static String readFile(String fileName) throws Exception {
        // The file's text is what the client's postData returns for the name.
        return client.postData(fileName);
    }

    public static void writeFile(String fileName, String data) {
        // Calls writeToFile with append false; writeToFile passes the flag to the client
        // unchanged.
        writeToFile(fileName, data, false);
    }

    public static void writeToFile(String fileName, String data, boolean append) {
        client.saveData(fileName, data, append);
    }

    public static DictionaryKeyValue getDefaultParams() {
        return Utility.buildPostParams(false);
    }

    public static String toPostData(DictionaryKeyValue params) {
        return Utility.buildUrlEncodedParams(params);
    }

    /**
     * Both timeouts are those of the app-initialize config, which Utility's requests use.
     *
     * @return the response body, or null when the request failed
     */
    public static String sendRequest(String url, int connectTimeout, int readTimeout, String postData, String method) {
        // The method and body go to Utility as given; the two timeout arguments are not passed on.
        return Utility.sendServerRequestText(url, postData, method);
    }
}
