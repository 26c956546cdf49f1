/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message has its data map copied into
 * a DictionaryKeyValue, which is handed to PushMessageManager.notifyListener. Each newly issued
 * token is passed to ExtensionManager.setRegionCode.
 */
package com.taltavik.riextensions.pushmessage.util;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.Iterator;
import java.util.Set;

public class PushMessagingService extends FirebaseMessagingService {
    public static void logMessage(String message) {
        Debug.log("PushMessagingService >>> " + message);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The service itself becomes the shared context only when the app has not resumed and no
        // context was set, so an existing context is never replaced.
        if (!ExtensionManager.resumed && ExtensionManager.context == null)
            ExtensionManager.context = this;
        // Only the key/value data map of the message is copied, one entry per key, so the
        // notification part of the RemoteMessage never reaches the listener.
        DictionaryKeyValue payload = new DictionaryKeyValue();
        Set<String> keys = remoteMessage.getData().keySet();
        for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            payload.put(key, remoteMessage.getData().get(key));
        }
        logMessage("payload received via FCM "+payload);
        PushMessageManager.notifyListener(payload);

    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        System.out.println("PushMessagingService:-> New Token Generated:-> "+s);
        // The token string is passed on unchanged to ExtensionManager.setRegionCode.
        ExtensionManager.setRegionCode(s);
    }
}
