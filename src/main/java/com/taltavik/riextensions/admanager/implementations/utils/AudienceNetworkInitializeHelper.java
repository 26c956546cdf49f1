/*
 * init only logs one line and starts nothing, so repeat calls only repeat that line in the log.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Would start the Facebook Audience Network SDK, which is not part of this build.
 */
public class AudienceNetworkInitializeHelper {

    public static void init() {
        Debug.log("AudienceNetworkInitializeHelper: the Facebook Audience Network SDK is not in this build");
    }
}
