/*
 * Schedules and cancels notification alarms through AlarmManager, each alarm being a broadcast to
 * AlarmReceiver whose PendingIntent request code is the notification ID. scheduleFromJson turns a
 * JSON map of hour delays into notifications with IDs counted up from 1000 and saves the next
 * unused ID under custom_notif_ids, which cancelAllNotifications later reads to cancel that range.
 * Every method takes its Context from ExtensionManager.context, and the permission helpers cast it
 * to Activity.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationManager {
    public static void cancelNotification(int id) {
        System.out.println("Cancelling notification with id = " + id);
        // The PendingIntent is rebuilt with the same receiver and request code; extras play no
        // part in PendingIntent matching, so it resolves to the alarm scheduled under that ID.
        Intent intent = new Intent((Context) ExtensionManager.context, AlarmReceiver.class);
        intent.putExtra("ID", id);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager alarmManager = (AlarmManager) ((Context) ExtensionManager.context).getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    public static void cancelAllNotifications() {
        // The stored value is the first ID not used by scheduleFromJson: 1003 cancels 1000, 1001
        // and 1002, the default 1000 cancels nothing, and a non-numeric value throws
        // NumberFormatException.
        int custom_notif_ids = Integer.parseInt(Storage.getString("custom_notif_ids", "1000"));
        for (int i = 1000; i < custom_notif_ids; i++) {
            cancelNotification(i);
        }
    }


    /**
     * time is a delay in milliseconds from now; scheduling the same ID again replaces its earlier
     * alarm, because the PendingIntent matches and FLAG_UPDATE_CURRENT refreshes its extras.
     */
    public static void scheduleNotification(int id, long time, String title, String content) {
        System.out.println("Scheduling Notification: " + id + " Title : " + title + " Content: " + content);
        Intent intent = new Intent((Context) ExtensionManager.context, AlarmReceiver.class);
        intent.putExtra("ID", id);
        intent.putExtra("title", title);
        intent.putExtra("content", content);

        // The raw delay, not the trigger time, travels as a string; AlarmReceiver only checks that
        // it is present and stores it.
        intent.putExtra("delay", time + "");

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        long duration = (long) time;
        long triggerTime = System.currentTimeMillis() + duration;
        AlarmManager alarmManager = (AlarmManager) ((Context) ExtensionManager.context).getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP uses wall-clock time and wakes the device; set may deliver inexactly on
            // newer Android versions.
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }
    }


    public static void scheduleNotificationWithImage(int id, long time, String title, String content, String imageURL, int type, String payloadData) {
        //type 1 schedules relative to the install time, any other type relative to now

        System.out.println("Scheduling Notification: " + id + " Title : " + title + " Content: " + content);
        Intent intent = new Intent((Context) ExtensionManager.context, AlarmReceiver.class);
        intent.putExtra("ID", id);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("image_url", imageURL);
        intent.putExtra("payload_data", payloadData);
        intent.putExtra("delay", time + "");

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        long duration = (long) time;
        long triggerTime = System.currentTimeMillis() + duration;
        // Type 1 measures from first install: installed at T with a 48-hour delay, the alarm fires
        // at T plus 48 hours, and is skipped entirely if that moment has already passed.
        if (type == 1) {//install time follow up
            try {
                // A read or parse failure jumps to the empty catch with triggerTime still now plus
                // delay, so the alarm is scheduled relative to now.
                triggerTime = Long.parseLong(Utility.getFirstInstallTime()) + duration;

                if (triggerTime < System.currentTimeMillis()) {
                    return;
                }//do not send notifications after retro time
            } catch (Exception e) {

            }
        }

        AlarmManager alarmManager = (AlarmManager) ((Context) ExtensionManager.context).getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }
    }

    public static void scheduleFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            // IDs follow the JSON object's key iteration order, starting at 1000.
            int id = 1000;
            while (keys.hasNext()) {
                String delayStr = keys.next();
                // Keys are hour counts as decimal strings: 1.5 becomes 1.5 × 60 × 60 × 1000 =
                // 5,400,000 ms; the product is computed in float, so very large or fine-grained
                // values lose precision.
                long delay = (long) (Float.parseFloat(delayStr) * 60 * 60 * 1000);
                JSONObject notification = jsonObject.getJSONObject(delayStr);

                String title = notification.getString("title");
                JSONArray contentArray = notification.getJSONArray("message");
                // One message is picked from the array using GameManagerUtility.randomInt with the
                // array length.
                String content = contentArray.getString(GameManagerUtility.randomInt(contentArray.length()));
                String imageURL = null;
                if (notification.has("image_url")) {
                    imageURL = notification.getString("image_url");
                }
                // A missing or non-integer type stays 0, which schedules relative to now.
                int type = 0;
                if (notification.has("type")) {
                    try {
                        type = notification.getInt("type");
                    } catch (Exception e) {

                    }
                }

                //parse paylaod data from json, extract output ids and max session if exists
                JSONObject payloadData = new JSONObject();
                if (notification.has("output_ids")) {
                    payloadData.put("rewards", notification.getJSONArray("output_ids"));
                }
                if (notification.has("max_session")) {
                    payloadData.put("max_session", notification.getInt("max_session"));
                }
                scheduleNotificationWithImage(id, delay, title, content, imageURL, type, payloadData.toString());
                id++;
            }
            // Reached only if every entry parsed; any exception ends the loop early and leaves the
            // stored ID unchanged, even for entries already scheduled.
            Storage.setString("custom_notif_ids", id + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestNotificationPermission() {


        // Runtime notification permission exists only from Android 13, so earlier versions skip
        // the request; request code 501 identifies the answer in the Activity's permission result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission((Activity) ExtensionManager.context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                AnalyticsManager.logPermissionRequest("android.permission.POST_NOTIFICATIONS");
                ActivityCompat.requestPermissions((Activity) ((Activity) ExtensionManager.context), new String[]{"android.permission.POST_NOTIFICATIONS"}, 501);
            }
        }
    }

    /**
     * Delegates to ActivityCompat for the POST_NOTIFICATIONS permission, so the context must be an
     * Activity.
     */
    public static boolean shouldShowPermissionRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) ((Activity) ExtensionManager.context), "android.permission.POST_NOTIFICATIONS");
    }
}
