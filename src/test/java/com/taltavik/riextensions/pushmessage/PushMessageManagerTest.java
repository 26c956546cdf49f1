/*
 * Checks both ways a payload reaches the game: a message delivered to PushMessagingService, and
 * the "payload_data" extra of the intent that launched the activity. Either way, the payload's
 * reward "coins|50" must add 50 coins. The launch case also expects a "ri_notificationClicked"
 * analytics event carrying the notification's title.
 */
package com.taltavik.riextensions.pushmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.riextensions.Host;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.pushmessage.util.PushMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Payloads reaching the game: a push message, and the extras of the notification that opened the
 * launcher. The game grants the rewards a payload names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageManagerTest {
    /**
     * One reward entry, "coins|50", which both tests expect to raise the coin balance by exactly
     * 50.
     */
    static final String PAYLOAD = "{\"rewards\":[\"coins|50\"]}";
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aPushPayloadReachesTheGame() throws Exception {
        host = new Host().start();
        int coins = PlayerWallet.getBalance(PlayerWallet.COINS);
        // The payload travels as the "payload_data" extra on the messaging event action.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        message.putExtra("payload_data", PAYLOAD);
        // create() then startCommand(flags 0, startId 1) hands the intent to the service as the
        // system would.
        Robolectric.buildService(PushMessagingService.class, message).create().startCommand(0, 1);
        host.waitFor(() -> PlayerWallet.getBalance(PlayerWallet.COINS) == coins + 50);
    }

    @Test
    public void theExtrasOfTheNotificationThatOpenedTheLauncherAreHandled() throws Exception {
        host = new Host();
        // Launch extras of a clicked notification: id, title, content, a delay in milliseconds
        // given as a string, and the payload.
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.putExtra("ID", 1000);
        launch.putExtra("title", "Come back");
        launch.putExtra("content", "Your squadron is ready");
        launch.putExtra("delay", "7200000");
        launch.putExtra("payload_data", PAYLOAD);
        host.start(launch);
        // Read after start but before consent; the wait below expects the reward to arrive after
        // consent.
        int coins = PlayerWallet.getBalance(PlayerWallet.COINS);
        host.consent(true);
        host.waitFor(() -> PlayerWallet.getBalance(PlayerWallet.COINS) == coins + 50);
        host.waitFor(() -> String.valueOf(RIAnalyticsAgent.getCachedData()).contains("ri_notificationClicked"));
        // The cached event carries the notification's title from the launch extras.
        assertTrue(String.valueOf(RIAnalyticsAgent.getCachedData()).contains("Come back"));
    }
}
