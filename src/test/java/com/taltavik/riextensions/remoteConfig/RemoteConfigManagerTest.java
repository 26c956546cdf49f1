package com.taltavik.riextensions.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.Host;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {
    static final String BACKEND = "/BackendManager/GalaxyWar1945SpaceShooter.php";
    Host host;
    final AtomicInteger fetched = new AtomicInteger();

    @Before
    public void start() throws Exception {
        host = new Host(new DictionaryKeyValue());
        host.answer("/DynamicConfiguration/AppInitializeConfig/GalaxyWar1945SpaceShooter.php", "{\"remote_config_source\":3}");
        host.answer(BACKEND, "{\"remote_config\":{\"params\":{\"adInterval\":\"45\",\"showPlayerID\":\"false\"}}}");
        RemoteConfigManager.setListener(fetched::incrementAndGet);
        AppInitializeConfig.fetchConfig(false);
        ExtensionManager.fetchServerFeedback();
        ExtensionManager.serverFeedbackState = ExtensionManager.serverFeedbackRequestStates.finished;
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theServersConfigIsFetchedOverTheDefaultsAndApplied() throws Exception {
        RemoteConfigManager.initProvider(AppInitializeConfig.getInstance().getRemoteConfigSource());
        assertEquals(1, fetched.get());
        assertEquals("2", host.param("/DynamicConfiguration/AppInitializeConfig/GalaxyWar1945SpaceShooter.php", "initialize_config_version"));
        assertEquals("false", RemoteConfigManager.getString("showPlayerID"));
        assertEquals("8", RemoteConfigManager.getString("rateMeLevel"));
        assertEquals(45, AdManager.interstitialIntervalSec);
    }

    @Test
    public void aRefetchedValueIsReadBack() throws Exception {
        RemoteConfigManager.initProvider(AppInitializeConfig.getInstance().getRemoteConfigSource());
        host.answer(BACKEND, "{\"remote_config\":{\"params\":{\"dpsJSON\":\"{}\"}}}");
        AtomicBoolean done = new AtomicBoolean();
        RemoteConfigManager.refetch(new RemoteConfigRefetchListener() {
            public void onResult(JSONObject configObject, String json) {
                done.set(true);
            }

            public void onError() {
            }
        });
        Host.waitFor(done::get);
        assertEquals("{}", RemoteConfigManager.getString("dpsJSON"));
    }
}
