/*
 * Declares what an analytics backend supplies: saving data to a path, checking a value, its
 * endpoint, posting data and logging errors.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import java.io.IOException;

public interface AnalyticsClient {
    void saveData(String path, String data, boolean append);
    boolean isValid(String value);
    String getEndpoint();
    String postData(String data) throws IOException;
    void logError(String TAG, String error);
}
