/*
 * Processes notification payloads pushed through the server config. A background thread waits up
 * to about 30 seconds for ExtensionManager.serverConfig, then takes a notification and a dialog
 * from that config or, failing that, from storage. Each one is validated before it is dispatched.
 * A notification is stored under "notification" and replaced when its signature changes. It is
 * gated by an expiry timestamp and by a launch counter that is decremented each time it is
 * handled, and its "actions" array is run one object at a time by type. Listeners for messages and
 * for exit live in static fields shared by every caller, and the messaging token is passed to
 * ExtensionManager.setRegionCode.
 */
package com.taltavik.riextensions.pushmessage;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManager {

    /**
     * Set by setListener and read by notifyListener; while it is null, received messages are
     * dropped.
     */
    public static PushMessageListener pushListener;
    /**
     * When set, an "exit" action calls this listener instead of finishing the activity.
     */
    public static PushMessageExitListener exitListener;

    /**
     * Kept so that a later startProcessingThread call can interrupt a thread that is still
     * running.
     */
    public static Thread notificationThread;
    /**
     * Runs processPendingNotifications on a new thread so the caller is not blocked by its wait of
     * up to 30 seconds for server config. Any live earlier thread is interrupted first. Exceptions
     * inside the thread are printed, not rethrown.
     */
    public static void startProcessingThread()
    {
        try {
            if(notificationThread!=null && notificationThread.isAlive())notificationThread.interrupt();
        }catch (Exception e){e.printStackTrace();}
        notificationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    processPendingNotifications();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        notificationThread.start();
    }

    /**
     * Failures are printed and swallowed, so callers such as isExpired carry on either way.
     */
    public static void removeStored(String name)
    {
        try {
            Utility.removeDefaultPref(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Catching NoClassDefFoundError lets the app run without the messaging library on the
     * classpath; that case is recorded as a "FirebaseInit" failure. The token itself arrives later
     * through the callback in fetchFirebaseToken.
     */
    public static void connectFirebase() {
        try {
            Debug.log("Connecting to FCM");
            fetchFirebaseToken();
        } catch (NoClassDefFoundError e) {
            InitTracker.markFailed("FirebaseInit");
            Debug.log("Firebase is not implemented for this project");
            e.printStackTrace();
        }

    }

    public static void log(String log)
    {
        Debug.log("PushMessageManager >>> "+log);
    }

    /**
     * A missing "type" leaves "Unknown", which only reaches the final logging branch. The optional
     * "thread" value "ui" is honoured only by the url branch. fromServer decides whether a
     * promo_anim action is registered.
     */
    public static void doAction2(final JSONObject action, boolean fromServer) {
        log("doAction("+action+")");
        String type = "Unknown";
        try {
            type = action.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean running_on_ui = false;
        try {
            if(action.has("thread")){
                running_on_ui = action.getString("thread").equals("ui");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(type.equals("dialogbox")) {
            try {
                DialogboxManager.showDialogFromJson(action.getJSONObject("dialogbox"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(type.equals("url")){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        openUrl(action.getString("url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            // Which thread runs openUrl changes what it does: on the main thread the URL is
            // opened, and off it the URL is sent a POST request.
            if(running_on_ui)
                Utility.runOnMainThread(runnable);
            else runnable.run();
        } else if(type.equals("exit")) {
            log("inside exit");
            // The listener is called on the current thread. Without a listener, finishing is
            // posted to the main thread, and a ClassCastException from a non-Activity context is
            // caught and printed.
            if(exitListener!=null){
                log("ExitListener NOT NULL");
                exitListener.onExit();
            }
            else Utility.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        log("ExitListener NULL");
                        ((Activity) ExtensionManager.context).finish();
                    }catch (Exception e){e.printStackTrace();}
                }
            });
        } else if(type.equals("promo_anim")) {
            // fromServer is true only when this run's server config itself carried a
            // "notification".
            if(fromServer)
                try {
                    PromoAnimationManager.registerAction(action);
                } catch (Exception e)  {
                    e.printStackTrace();
                }
        } else {
            log("Unknown action type : "+type);
        }
    }

    /**
     * Each element is handled on its own, so an element that is not an object is skipped after
     * printing and the remaining actions still run.
     */
    public static void doActions2(JSONArray actions, boolean fromServer) {
        log("doActions("+actions+")");
        for(int i = 0; i < actions.length(); i++) {
            try {
                doAction2(actions.getJSONObject(i), fromServer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public static String getStoredNotification()
    {
        return Utility.getStringPref("notification", null);
    }
    /**
     * A null argument falls back to the stored notification. The literal string "null" is returned
     * when nothing is stored, the JSON cannot be parsed or it has no "signature", so callers
     * compare against that string rather than against null.
     */
    public static String getSignature(String jsonString)
    {
        try{
            JSONObject json = null;
            if(jsonString==null)
            {
                jsonString = getStoredNotification();
                if(jsonString==null)return "null";
                json = new JSONObject(jsonString);
            }
            else
            {
                json = new JSONObject(jsonString);
            }

            return json.getString("signature");
        }catch (Exception e){e.printStackTrace();}
        return "null";
    }
    public static PushMessageListener getListener()
    {
        return pushListener;
    }


    /**
     * Polls once per second, at most 30 times. For example, if the config arrives after 4.2
     * seconds, the loop exits after 5 sleeps. The notification and the dialog are each handled in
     * their own try block, so a failure in one does not skip the other.
     * PromoAnimationManager.initialize runs last even when no config ever arrived.
     */
    public static void processPendingNotifications() {
        long maxWaitTime = 30;
        // wait for server response
        JSONObject serverConfig=ExtensionManager.serverConfig;
        while(serverConfig == null && maxWaitTime>0) {
            maxWaitTime --;
            Utility.sleepMillis(1000);
            serverConfig=ExtensionManager.serverConfig;
        }
        if(serverConfig==null)log("Failed to get ad orders from server");
        // Re-reads the config to pick up one that arrived just after the final loop check.
        serverConfig=ExtensionManager.serverConfig;
        if(serverConfig != null) {
            try{
                JSONObject notification = null;
                boolean fromServer = false;
                if(serverConfig.has("notification")) {
                    try {
                        notification = ExtensionManager.serverConfig.getJSONObject("notification");
                        fromServer = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{ PromoAnimationManager.setWaiting(false);
                    // With no stored copy, this parse fails and the catch below skips the
                    // notification. The promo waiting flag has already been cleared at this point.
                    notification = new JSONObject(Storage.getString("notification", null));
                }
                // Requires "signature", "maximum_launch_count", "expire_on_time" and
                // "notification_type"; see isValidNotification.
                if(isValidNotification(notification)) {
                    log("Received notification via SERVER");
                    receivedNewNotification2(notification, fromServer);
                }
            }catch(Exception e){e.printStackTrace();}
            try {
                JSONObject dialog = null;
                if(serverConfig.has("dialog")){
                    dialog = ExtensionManager.serverConfig.getJSONObject("dialog");
                }else dialog = new JSONObject(Storage.getString("dialog", null));
                if(isValidNotification(dialog)){
                    log("Has Dialog to process");
                    DialogboxManager.receivedNewDialog(dialog);                }

            }catch(Exception e){e.printStackTrace();}
        }
        try {
            PromoAnimationManager.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asynchronous: a failure is only logged, with no retry, and on success the token is passed to
     * setRegionCode.
     */
    public static void fetchFirebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Debug.log("Token FAILED : "+task.getException());
                    return;
                }
                String token = task.getResult();
                ExtensionManager.setRegionCode(token);
                Debug.log("Token Obtained : "+token);
            }
        });
    }

    public static void initializeFirebaseApp() {
        FirebaseApp.initializeApp((Context) ExtensionManager.context);
    }

    /**
     * Returns true when the launch limit is reached, meaning the notification must not run. The
     * result uses the count read before decrementing: a stored 1 returns false and saves 0, and
     * the next call then returns true. getString turns the saved int back into text, so parseInt
     * keeps working. A missing or non-numeric count returns true.
     */
    public static boolean checkLaunchCount(JSONObject notification, String key, boolean decrement_count) {
        int count = 0;
        try {
            count = Integer.parseInt(notification.getString("maximum_launch_count"));
            if(decrement_count) {
                notification.put("maximum_launch_count", count - 1);
                Utility.saveDefaultString(key, notification.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        if(count>0) {
            return false;
        }
        return true;
    }

    /**
     * expire_on_time is epoch milliseconds compared with the current time. The stored key is
     * removed only when the notification has expired and remove is true. A missing or unparsable
     * value removes the key and reports the notification as expired.
     */
    public static boolean isExpired(JSONObject notification, String key, boolean remove){
        try {
            long expiry_time = Long.parseLong(notification.getString("expire_on_time"));
            boolean result = System.currentTimeMillis() > expiry_time;
            if(result && remove){
                removeStored(key);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            removeStored(key);
        }
        return true;
    }


    /**
     * Does nothing without a listener; exceptions thrown by the listener are printed and
     * swallowed.
     */
    public static void notifyListener(final DictionaryKeyValue userData){
        try {

            if (pushListener != null) {
                pushListener.onMessageReceived(userData);
            }
        }catch(Exception e){e.printStackTrace();}

    }

    /**
     * Both checks run before the test, so the launch counter is decremented and saved even for an
     * expired notification.
     */
    public static void handleNotification(JSONObject notification, boolean fromServer) {
        boolean isExpired = isExpired(notification, "notification", true);
        boolean maximumLaunch = checkLaunchCount(notification, "notification", true);

        if (!isExpired && !maximumLaunch) {
            try {
                JSONArray actions = notification.getJSONArray("actions");
                doActions2(actions, fromServer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Signatures are compared without regard to case. Keeping the stored copy on a match carries
     * its decremented launch count across launches. A different signature drops the stored copy
     * and saves the new notification.
     */
    public static void receivedNewNotification2(JSONObject notification, boolean fromServer) {
        log("receivedNewNotification("+notification+")");
        try {
            log("isAppInForeground : "+ExtensionManager.resumed);
            JSONObject storedNotification = null;
            // a stored notification with the same signature is used instead of the new one
            try{
                if(Storage.getString("notification", null)!=null) storedNotification = new JSONObject(Storage.getString("notification", null));
                if(storedNotification!=null) {
                    if(!storedNotification.getString("signature").equalsIgnoreCase(notification.getString("signature"))) {
                        removeStored("notification");
                        storedNotification = null;
                    }
                    else{
                        // A matching signature also clears the promo animation waiting flag.
                        PromoAnimationManager.isWaiting=false;
                    }

                }
                if(storedNotification==null)
                    Storage.setString("notification",notification.toString());
            }catch (Exception e){e.printStackTrace();}

            // The actions run from whichever copy survived: the stored one on a signature match,
            // otherwise the new one.
            handleNotification(storedNotification != null ? storedNotification : notification, fromServer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Enabling also fetches a token. Disabling sets the region code to "NA" in place of a token.
     */
    public static void setFirebaseEnabled(boolean enabled){
        try {
            if(FirebaseMessaging.getInstance()!=null) {
                FirebaseMessaging.getInstance().setAutoInitEnabled(enabled);
                if(enabled)
                    connectFirebase();
                else
                    ExtensionManager.setRegionCode("NA");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setExitListener(PushMessageExitListener listener){
        exitListener = listener;
    }
    public static void setListener(PushMessageListener listener) {
        pushListener = listener;
    }

    /**
     * Off the main thread the URL receives a POST request with no body, and the response is
     * ignored.
     */
    public static void openUrl(final String url) {
        log("startURL("+url+")");
        if(Utility.isMainThread())
            Utility.openUrl(url);
        else
            Utility.sendServerRequestText(url, null, "POST");
    }

    /**
     * Collects every problem before logging, so a single log entry lists all missing keys. The
     * notification is valid only when nothing was collected. For example, lacking only
     * expire_on_time gives one message and a false result.
     */
    public static boolean isValidNotification(JSONObject notification) {
        if(notification == null)
            return false;

        String errorLogs = "";

        try {
            if(!notification.has("signature"))
                errorLogs += "signature key is missing.\n";
            if(!notification.has("maximum_launch_count") || !notification.has("expire_on_time"))
                errorLogs += "maximum_launch_count and/or expire_on_time keys is missing. Provide both.\n";
            if(!notification.has("notification_type"))
                errorLogs += "notification_type key is missing.\n";
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(errorLogs.length() > 0) {
            log("******************************Notification has following problems******************************************* : \n" + errorLogs);
        }

        return errorLogs.equals("");
    }
}
