/*
 * Handles a scheduled notification alarm: onReceive records the delivery, then hands the intent to
 * an AsyncTask that downloads an optional image in the background and builds and posts the
 * notification on the main thread. The notification, and the shared-preferences record of its
 * arrival, are produced only while ExtensionManager.resumed is false, so alarms firing with the
 * app in the foreground post nothing. The extras ID, title, content, delay, image_url and
 * payload_data set by the scheduler are read here and copied onto the launch intent.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.log("Received pending intent with context = " + context + " and intent = " + intent);
        // A missing ID extra logs as 999 here, while the posted notification falls back to 0
        // later.
        Debug.log("ID = " + intent.getIntExtra("ID", 999));

        try {
            // Receipt is persisted only when the app is not in the foreground, notifications are
            // allowed and the alarm carried a delay extra; the value joins delay, title and
            // content with underscores, so a 24-hour alarm titled Hi with content Play stores
            // 86400000_Hi_Play.
            if (!ExtensionManager.resumed) {
                boolean hasPermission = NotificationManagerCompat.from(context).areNotificationsEnabled();
                System.out.println("HAS PERMISSION = " + hasPermission);
                //remember in shared prefs that the notification was received
                if (NotificationManagerCompat.from(context).areNotificationsEnabled() && intent.getStringExtra("delay") != null) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("notification_received_" + intent.getIntExtra("ID", 999), intent.getStringExtra("delay") + "_" + intent.getStringExtra("title") + "_" + intent.getStringExtra("content"));
                    editor.apply();
                }
            }
            // The key is also queued in ExtensionManager's pending list whenever that list exists,
            // regardless of foreground state or permission.
            ArrayList pendingKeys = ExtensionManager.pendingStorageKeys;
            if (pendingKeys != null) {
                pendingKeys.add("notification_received_" + intent.getIntExtra("ID", 999));
            }

        } catch (Exception e) {
            // A failure in this bookkeeping is printed and swallowed so the notification is still
            // attempted.
            e.printStackTrace();
        }
        //create a async function to send notification
        new SendNotification(context, intent).execute();
    }

    /**
     * Inner, non-static class so its field initializer can call goAsync on the enclosing receiver
     * while onReceive is still running.
     */
    public class SendNotification extends AsyncTask<Void, Void, Bitmap> {
        public Context context;
        public Intent intent;
        /**
         * Dominant colour of the downloaded image; written in doInBackground and read in
         * onPostExecute only when a bitmap was returned, so its default 0 is never applied.
         */
        public int color;
        // Made inside onReceive: the receiver's process is kept until onPostExecute finishes it.
        public PendingResult pendingResult = goAsync();

        public SendNotification(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            // Any download or decoding failure returns null, which makes onPostExecute fall back
            // to the text-only style with the bundled large icon.
            try {
                String imageUrl = null;
                if (intent.hasExtra("image_url")) {
                    imageUrl = intent.getStringExtra("image_url");
                }
                Bitmap bitmap = null;
                if (imageUrl != null) {
                    bitmap = Utility.downloadBitmap(imageUrl);
                }

                if (bitmap != null) {
                    //average color of the image, used to colour the notification
                    color = dominantColor(bitmap);
                }

                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;


        }

        /**
         * Filtered downscaling to one pixel blends all source pixels, so the single remaining
         * pixel approximates the image's average colour; the temporary bitmap is then recycled.
         */
        public final int dominantColor(Bitmap bitmap) {
            //scale down to a single pixel to get the average color
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
            int color = newBitmap.getPixel(0, 0);
            newBitmap.recycle();
            return color;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                // Masks the clock to its low 28 bits so the request code stays a non-negative int;
                // it repeats every 268,435,455 ms, about 74.6 hours, and two notifications in the
                // same millisecond share it.
                int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
                Debug.log("ExtensionManager.isAppInForeground = " + ExtensionManager.resumed);
                // Foreground state is checked again at posting time because it may have changed
                // during the image download.
                if (!ExtensionManager.resumed) {


                    android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Channels exist from Android 8.0 on; the channel id default must match the
                    // one given to the builder below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel("default", "RENDERED_IDEAS", NotificationManagerCompat.IMPORTANCE_DEFAULT);
                        notificationChannel.setDescription("RENDERED_IDEAS_NOTIFICATION");
                        // Importance is raised to high after construction, before the channel is
                        // registered.
                        notificationChannel.setImportance(NotificationManagerCompat.IMPORTANCE_HIGH);
                        if (notificationManager != null)
                            notificationManager.createNotificationChannel(notificationChannel);
                    }

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "default");
                    notificationBuilder.setContentTitle(intent.getStringExtra("title"));
                    // With an image, the expanded view shows it as a big picture, hides the large
                    // icon when expanded and tints the notification with the dominant colour.
                    if (bitmap != null) {
                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                        bigPictureStyle.bigPicture(bitmap);
                        bigPictureStyle.bigLargeIcon(null);
                        notificationBuilder.setStyle(bigPictureStyle);
                        notificationBuilder.setColorized(true);
                        notificationBuilder.setColor(color);
                        notificationBuilder.setContentText(intent.getStringExtra("content"));
                        notificationBuilder.setLargeIcon(bitmap);
                    } else {
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.bigText(intent.getStringExtra("content"));
                        notificationBuilder.setStyle(bigTextStyle);
                        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon));
                    }
                    notificationBuilder.setSmallIcon(R.drawable.notification_small_icon);
                    notificationBuilder.setSubText(intent.getStringExtra("content"));
                    // Priority applies on systems without channels; from Android 8.0 the channel
                    // importance governs instead.
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

                    //launch intent of the app, carrying the notification data
                    Intent launchActivityIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    // If the package has no launcher activity the intent is null and no extras are
                    // attached.
                    if (launchActivityIntent != null) {
                        // ID falls back to 0 here, matching the id the notification is posted
                        // under below.
                        launchActivityIntent.putExtra("ID", intent.getIntExtra("ID", 0));
                        launchActivityIntent.putExtra("title", intent.getStringExtra("title"));
                        launchActivityIntent.putExtra("content", intent.getStringExtra("content"));
                        launchActivityIntent.putExtra("delay", intent.getStringExtra("delay"));
                        if (intent.hasExtra("payload_data")) {
                            String payloadData = intent.getStringExtra("payload_data");
                            // Payload built by scheduleFromJson is at least an empty JSON object,
                            // two characters long, so it is forwarded whenever that method set it.
                            if (payloadData != null && !payloadData.isEmpty()) {
                                launchActivityIntent.putExtra("payload_data", payloadData);
                            }
                        }
                    }
                    //create a pending intent to launch the activity
                    PendingIntent pendingIntent;
                    // FLAG_IMMUTABLE exists from Android 6.0, and Android 12 and later reject
                    // PendingIntents that declare no mutability flag.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), requestCode, launchActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), requestCode, launchActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    notificationBuilder.setAutoCancel(true);
                    // Dismissing the notification broadcasts its ID to DeleteBroadcastReceiver;
                    // sharing requestCode with the content intent causes no clash because activity
                    // and broadcast PendingIntents are matched separately.
                    Intent deleteIntent = new Intent(context, DeleteBroadcastReceiver.class);
                    deleteIntent.putExtra("ID", intent.getIntExtra("ID", 0));
                    PendingIntent deletePendingIntent;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        deletePendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        deletePendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setDeleteIntent(deletePendingIntent);
                    notificationBuilder.build();
                    // Posting under an ID already shown replaces that notification.
                    if (notificationManager != null)
                        notificationManager.notify(intent.getIntExtra("ID", 0), notificationBuilder.build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // finish runs on every path, including exceptions, releasing the broadcast that
                // goAsync held open.
                pendingResult.finish();
            }
        }
    }
}
