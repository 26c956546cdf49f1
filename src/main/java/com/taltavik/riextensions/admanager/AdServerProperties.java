/*
 * Holds one network's settings for one spot's waterfall. setSpotAndReset ties the object to a
 * spot, which renames label and so changes the storage key. When counts are kept across exits,
 * setSpotAndReset reads the count back from Storage, and onCacheChanged and onCacheReset write it
 * again.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Storage;

/**
 * One network in a spot's waterfall: how long to wait for it and how many ads it may serve
 * before the others get their turn (cacheCount, refilled from defaultCacheCount). unfilled and
 * ignored are the waterfall's marks for the current download.
 */
public class AdServerProperties {
    public String networkName;
    public int timeoutSeconds;
    public int defaultCacheCount;
    public int cacheCount;
    public String adUnitId;
    public String label;
    public String spot = "";
    public boolean resetCacheCountOnExit = true;
    public boolean unfilled;
    public boolean ignored;

    public AdServerProperties(String networkName, int timeoutSeconds, int defaultCacheCount, String adUnitId) {
        this.networkName = networkName;
        this.timeoutSeconds = timeoutSeconds;
        this.defaultCacheCount = defaultCacheCount;
        // The count starts full at the default; setSpotAndReset may replace it with a stored
        // value.
        this.cacheCount = defaultCacheCount;
        this.adUnitId = adUnitId;
        this.label = networkName;
    }

    /**
     * With resetCacheCountOnExit false the count left at the last run is taken up again.
     */
    public void setSpotAndReset(String spot, boolean resetCacheCountOnExit) {
        this.spot = spot;
        this.resetCacheCountOnExit = resetCacheCountOnExit;
        // label must change before storageKey is read below: network "Net" and spot "menu" give
        // the key "ad_cache_count_Net_menu".
        this.label = networkName + "_" + spot;
        if (!resetCacheCountOnExit)
            cacheCount = Integer.parseInt(Storage.getString(storageKey(), "" + defaultCacheCount));
    }

    public void onCacheChanged() {
        // With resetCacheCountOnExit at its default of true, nothing is written, so the count
        // starts again from the default on the next run.
        if (!resetCacheCountOnExit)
            Storage.setString(storageKey(), "" + cacheCount);
    }

    public void onCacheReset() {
        onCacheChanged();
    }

    public String storageKey() {
        return "ad_cache_count_" + label;
    }
}
