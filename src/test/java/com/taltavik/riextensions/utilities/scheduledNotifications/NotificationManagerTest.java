package com.taltavik.riextensions.utilities.scheduledNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;

import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.Host;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {
    Host host;

    @Before
    public void start() throws Exception {
        host = new Host(new DictionaryKeyValue());
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aScheduledNotificationIsPostedByTheAlarmWhileTheGameIsAway() throws Exception {
        ExtensionManager.onPause(host.activity);
        long now = System.currentTimeMillis();
        NotificationManager.scheduleNotification(1001, 3600000, "Come back", "Your squadron is ready");

        AlarmManager alarms = host.activity.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= now + 3600000);
        shadowOf(alarms).fireAlarm(alarm);

        android.app.NotificationManager notifications = host.activity.getSystemService(android.app.NotificationManager.class);
        Host.waitFor(() -> shadowOf(notifications).getNotification(1001) != null);
        Notification posted = shadowOf(notifications).getNotification(1001);
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AndroidLauncher.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("3600000_Come back_Your squadron is ready", Utility.getStringPref("notification_received_1001", null));
    }
}
