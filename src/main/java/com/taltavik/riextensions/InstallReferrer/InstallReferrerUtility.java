/*
 * A lazily made single instance. getCampaign reads Storage on every call, so a campaign stored
 * later is returned from then on.
 */
package com.taltavik.riextensions.InstallReferrer;

import com.taltavik.riextensions.utilities.Storage;

/**
 * The campaign the app was installed from. The store's install referrer service is not part of
 * this build, so it is the stored "install_campaign", "NA" when none is stored.
 */
public class InstallReferrerUtility {
    public static InstallReferrerUtility instance;

    public static InstallReferrerUtility getInstance() {
        // Created on the first call, then reused by every later call.
        if (instance == null)
            instance = new InstallReferrerUtility();
        return instance;
    }

    public String getCampaign() {
        return Storage.getString("install_campaign", "NA");
    }
}
