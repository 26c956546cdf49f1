/*
 * Reads the notification id from the "ID" extra, logs it and sends an analytics event carrying the
 * id as text.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * Told when the user swipes away a notification posted by AlarmReceiver; logs which one.
 */
public class DeleteBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0, so such a notification is reported as ID 0.
        int id = intent.getIntExtra("ID", 0);
        Debug.log("Notification dismissed, ID = " + id);
        DictionaryKeyValue params = new DictionaryKeyValue();
        // Concatenation turns the id into text, for example 7 becomes "7".
        params.put("ID", "" + id);
        AnalyticsManager.logEvent("ri_notificationDismissed", params, false);
    }
}
