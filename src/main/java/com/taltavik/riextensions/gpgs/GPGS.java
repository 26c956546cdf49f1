/*
 * A static facade over the games-services sign-in layer that forwards connect, disconnect and
 * initialize to GPGSV2 and GoogleGameSyncV2, but only after ExtensionManager reports that consent
 * was accepted. Connection outcomes come back through notifyConnected and notifyConnectionFailed,
 * which relay them to the one static connectionListener. Without consent, initialize only marks
 * "GPGS" as initialized in InitTracker. With consent it runs both initializers and leaves the
 * InitTracker entry untouched.
 */
package com.taltavik.riextensions.gpgs;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.cloudstore.GPGSV2;
import com.taltavik.riextensions.cloudstore.GoogleGameSyncV2;
import com.taltavik.riextensions.utilities.Debug;

public class GPGS implements LifeCycleEventListener {

    /**
     * Single shared slot, so assigning a new listener replaces the old one; while it is null, both
     * notify methods do nothing.
     */
    public static GPGSConnectionListener connectionListener;

    /**
     * Always returns 2, whether or not consent was given or the connection succeeded; the outcome
     * of the connection is not carried by this value.
     */
    public static int connect() {
        if (ExtensionManager.isConsentAccepted()) {
            GPGSV2.connect();
        }
        return 2;
    }

    public static void disconnect() {
        Debug.log("GPGS disconnect");
        if (ExtensionManager.isConsentAccepted()) {
            GPGSV2.disconnect();
        }
    }

    public static void notifyConnected() {
        if (connectionListener != null) connectionListener.onConnected();
    }

    public static void notifyConnectionFailed() {
        if (connectionListener != null) connectionListener.onConnectionFailed();
    }

    /**
     * Both initializers run only with consent, in this order; the log line is written on both
     * paths.
     */
    public static void initialize() {
        if (ExtensionManager.isConsentAccepted()) {
            GPGSV2.initialize();
            GoogleGameSyncV2.initialize();
        } else {
            InitTracker.markInitialized("GPGS");
        }
        Debug.log("GPGS init");
    }

    public static boolean isSignedIn() {
        return false;
    }

    public static void ensureInitialized() {
        if (!ExtensionManager.isConsentAccepted()) {
            return;
        }
    }

    public static void signOut() {

    }

    public static void submitScore(String leaderboardID, long score) {
        if (!ExtensionManager.isConsentAccepted()) {
            return;
        }
    }

    public static void unlockAchievement(String achievement) {
        if (!ExtensionManager.isConsentAccepted()) {
            return;
        }
    }

    public static void incrementAchievement(String achievement, int incrementBy) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume(Object intent) {
    }

    @Override
    public void onDestroy(Object intent) {
    }

    @Override
    public void onPause(Object intent) {
    }

    public void onCreate(Object intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object intent) {
    }

}
