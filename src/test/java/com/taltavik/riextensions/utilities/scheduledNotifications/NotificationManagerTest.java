/*
 * Checks that a notification from the remote config is scheduled as an alarm and, once the
 * launcher is paused and stopped and the alarm fires, posted with its title. Its content intent
 * must reopen AndroidLauncher with a payload built from the config's output ids.
 * notificationConfig is a JSON object sent as a string inside the params, hence the double
 * escaping.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;

import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aNotificationOfTheRemoteConfigIsPostedWhileTheGameIsAwayAndOpensTheLauncher() throws Exception {
        host = new Host();
        host.answer("/DynamicConfiguration/AppInitializeConfig/GalaxyWar1945SpaceShooter.php", "{\"remote_config_source\":3}");
        // Decoded, notificationConfig is {"2":{"title":"Come back","message":["Your squadron is
        // ready"],"output_ids":["coins|50"]}}.
        host.answer("/BackendManager/GalaxyWar1945SpaceShooter.php", "{\"remote_config\":{\"params\":{\"notificationConfig\":"
                + "\"{\\\"2\\\":{\\\"title\\\":\\\"Come back\\\",\\\"message\\\":[\\\"Your squadron is ready\\\"],\\\"output_ids\\\":[\\\"coins|50\\\"]}}\"}}}");
        // Read before start, so it is a lower bound for any trigger time the game computes.
        long now = System.currentTimeMillis();
        host.start();
        host.consent(true);
        AlarmManager alarms = host.activity.getSystemService(AlarmManager.class);
        host.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The trigger must lie at least 2 × 3,600,000 = 7,200,000 ms after now.
        assertTrue(alarm.triggerAtTime >= now + 2 * 3600000);

        // The game is moved to the background before the alarm fires.
        host.controller.pause().stop();
        shadowOf(alarms).fireAlarm(alarm);
        android.app.NotificationManager notifications = host.activity.getSystemService(android.app.NotificationManager.class);
        // The notification is looked up by id 1000.
        host.waitFor(() -> shadowOf(notifications).getNotification(1000) != null);
        Notification posted = shadowOf(notifications).getNotification(1000);
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(AndroidLauncher.class.getName(), opens.getComponent().getClassName());
        // The output id "coins|50" comes back as the single entry of "rewards" in the payload.
        assertEquals("{\"rewards\":[\"coins|50\"]}", opens.getStringExtra("payload_data"));
    }
}
