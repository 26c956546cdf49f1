/*
 * Checks that remote config values served by the backend reach the game's fields once the remote
 * config has loaded. The init config selects source 3, and the params send "rateMeLevel" and
 * "interstitalLevelCap" as strings. The game must read them as the ints 3 and 5.
 */
package com.taltavik.riextensions.remoteConfig;

import static org.junit.Assert.assertEquals;

import com.taltavik.newgameproject.Game;
import com.taltavik.riextensions.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theServersConfigIsReadByTheGame() throws Exception {
        host = new Host();
        host.answer("/DynamicConfiguration/AppInitializeConfig/GalaxyWar1945SpaceShooter.php", "{\"remote_config_source\":3}");
        host.answer("/BackendManager/GalaxyWar1945SpaceShooter.php", "{\"remote_config\":{\"params\":{\"rateMeLevel\":\"3\",\"interstitalLevelCap\":\"5\"}}}");
        host.start();
        host.consent(true);
        // The fields are checked only after Game.remoteConfigLoaded, so their defaults are not
        // mistaken for loaded values.
        host.waitFor(() -> Game.remoteConfigLoaded);
        assertEquals(3, Game.rateMeLevel);
        assertEquals(5, Game.interstitialLevelCap);
    }
}
