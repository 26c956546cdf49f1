/*
 * A subclass implements loading, showing and cancelling, and this base keeps the shared
 * bookkeeping. prepare stamps the start time, and markCached turns the elapsed time into seconds
 * for getCacheTimeInSec. reportError, setErrorCode and setTimeoutReason fill the reason fields
 * that callers read back.
 */
package com.taltavik.riextensions.admanager;

/**
 * One ad of one network for one spot. AdManager creates it by class, caches it through the
 * waterfall and shows it once. prepare and markCached time the load; reportError and
 * setErrorCode give the reason a load failed, "NA" while none is known.
 */
public abstract class Ad {
    public String networkName;
    public String adUnitId;
    public long prepareTime;
    public float loadTime;
    public String reasonCode = "NA";
    public String reasonMessage = "NA";

    /**
     * Loads an ad for the spot, blocking until it has loaded or failed.
     *
     * @return true when the ad can be shown
     */
    public abstract boolean cache(String spot, String adUnitId) throws Exception;

    public abstract void show(String spot);

    public abstract void cancel();

    /**
     * Waits for the ad to appear after show.
     *
     * @return true when the ad has been shown
     */
    public abstract boolean isReady();

    public void prepare() {
        prepareTime = System.currentTimeMillis();
    }

    public void markCached() {
        // The milliseconds are divided by a float so that fractions survive: prepared at 10000 and
        // cached at 12500 gives 2.5 seconds. Without an earlier prepare, prepareTime is 0 and the
        // result is the whole clock value in seconds.
        setLoadTime((System.currentTimeMillis() - prepareTime) / 1000f);
    }

    public void setLoadTime(float seconds) {
        loadTime = seconds;
    }

    public float getCacheTimeInSec() {
        return loadTime;
    }

    public void reportError(String message) {
        reasonMessage = message;
    }

    public void setErrorCode(float code) {
        // The code is cut to an int before it becomes text, so 3.0 gives "3" and 2.9 gives "2".
        reasonCode = "" + (int) code;
    }

    public void setTimeoutReason(String reason) {
        reasonCode = reason;
        reasonMessage = reason;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public String getReasonMessage() {
        return reasonMessage;
    }
}
