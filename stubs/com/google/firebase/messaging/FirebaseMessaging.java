/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging is an AAR, not served as a jar, and
 * its server can't be had): no token can be registered, so getToken fails; messages reach the
 * app through FirebaseMessagingService.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {
    static final FirebaseMessaging instance = new FirebaseMessaging();

    boolean autoInitEnabled = true;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    public void setAutoInitEnabled(boolean enabled) {
        // This is only kept in memory, where real Firebase persists this setting across restarts.
        autoInitEnabled = enabled;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }
}
