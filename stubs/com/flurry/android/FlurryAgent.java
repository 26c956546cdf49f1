/*
 * Stand-in for the Flurry analytics SDK (an AAR, not served as a jar; its server can't be had):
 * errors reported to it are written to the log.
 */
package com.flurry.android;

import android.util.Log;

public class FlurryAgent {

    public static void onError(String errorId, String message, Throwable throwable) {
        Log.e("FlurryAgent", errorId + ": " + message, throwable);
    }
}
