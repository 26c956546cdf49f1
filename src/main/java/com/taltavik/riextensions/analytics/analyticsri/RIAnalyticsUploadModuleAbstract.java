/*
 * uploadAsync starts a send, and onDataUploaded receives the sent text together with the sync
 * flag.
 */
package com.taltavik.riextensions.analytics.analyticsri;

/**
 * Sends the cached events to the analytics server and reports what reached it.
 */
public interface RIAnalyticsUploadModuleAbstract {
    void uploadAsync();

    void onDataUploaded(String uploadedData, boolean sync);
}
