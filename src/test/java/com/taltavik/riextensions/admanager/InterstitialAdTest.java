/*
 * Checks that an interstitial from the ad server is cached at startup, launched as
 * ServerSideAdActivity when the game changes view, and that closing it lets the pending view
 * change run. Answers are registered on a Host that has not started yet, so startup requests
 * already find the ad payload and a remote config with a level cap of 0. The ad's creative and
 * beacon URLs reach this same server by path, which makes the beacon request visible in
 * host.requests.
 */
package com.taltavik.riextensions.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.riextensions.Host;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The interstitial the game caches at its start ("start"), down the waterfall to the ad server,
 * with the game as the ad manager's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void anInterstitialFromTheAdServerIsShownAndItsCloseReachesTheGame() throws Exception {
        // The Host is built without starting it, so the answers below exist before the launcher's
        // first requests.
        host = new Host();
        host.answer("/adManager/serverside/ad.php", "{\"render\":[{\"type\":\"image\",\"url\":\"https://www.ads.example/creative.png\"}],"
                + "\"action\":[{\"type\":\"url\",\"url\":\"https://example.org/game\",\"action\":\"1\"}],\"beacon\":[\"https://www.ads.example/beacon\"]}");
        // interstitials from the first mission on
        host.answer("/DynamicConfiguration/AppInitializeConfig/GalaxyWar1945SpaceShooter.php", "{\"remote_config_source\":3}");
        // The cap is sent as the string "0"; the wait below expects Game.interstitialLevelCap to
        // read it as 0.
        host.answer("/BackendManager/GalaxyWar1945SpaceShooter.php", "{\"remote_config\":{\"params\":{\"interstitalLevelCap\":\"0\"}}}");
        host.start();
        // Added after start because it needs the activity's resources; any image bytes will do for
        // "/creative.png".
        host.answers.put("/creative.png", host.activity.getResources().openRawResource(R.drawable.notification_large_icon).readAllBytes());
        host.consent(true);
        // All three must hold before changing views, or the view change would find no ad or the
        // cap still unread.
        host.waitFor(() -> AdManager.isAdAvailable("start") && Game.interstitialLevelCap == 0 && AdManager.adManagerInitialized);
        // Moves to view 508 first and keeps that view, so the final wait can tell a newly made
        // view from it.
        Game.changeView(508);
        GameView menu = GameManager.currentView;

        // the game shows it as it goes to a mission (Game.changeView), and makes the view once it closes
        Game.changeView(500);
        // Peeking leaves the intent queued; the line below takes it.
        host.waitFor(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
        Intent shown = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(ServerSideAdActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("https://example.org/game", shown.getStringExtra("clickUrl"));
        // A beacon request shows the ad counted as shown.
        host.waitFor(() -> host.requests.stream().anyMatch(r -> r[0].equals("/beacon")));

        // its close reaches the game (Game.onAdClosed), which runs the view change the ad stood before
        assertEquals(null, GameManager.currentView);
        // Builds the ad activity from the captured intent, then presses back to close it.
        Robolectric.buildActivity(ServerSideAdActivity.class, shown).setup().get().onBackPressed();
        host.waitFor(() -> GameManager.currentView != null && GameManager.currentView != menu);
        // The shown ad is used up: "start" reports no ad until another one loads.
        assertFalse(AdManager.isAdAvailable("start"));
    }
}
