package com.taltavik.riextensions.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.Host;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    static final String UPLOAD = "/analytics_all_games.php";
    Host host;

    @Before
    public void start() throws Exception {
        host = new Host(new DictionaryKeyValue());
        host.answer("/DynamicConfiguration/AppInitializeConfig/GalaxyWar1945SpaceShooter.php", "{\"ri_analytics_config\":{\"enabled\":\"true\","
                + "\"showLogs\":\"false\",\"workManagerDelayInSeconds\":\"60\",\"workManagerGapInSeconds\":\"15\",\"chunkSizeInBytes\":\"7800\","
                + "\"maxWorkManagerJobs\":\"20\",\"analyticsURL\":\"https://analytics.example/analytics_all_games.php\","
                + "\"uploadTimeThresholdInSeconds\":\"0\",\"failedUploadAutoScheduleDelay\":\"10\"}}");
        host.answer(UPLOAD, "{\"response\":\"ok\"}");
        AppInitializeConfig.fetchConfig(false);
        AnalyticsManager.setUserConsent(true);
        AnalyticsManager.initialize();
    }

    @After
    public void stop() {
        host.stop();
        Gdx.files.local("analyticsReport_cached").delete();
        Gdx.files.local("analyticsReport_uploaded").delete();
    }

    static DictionaryKeyValue level(String level) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("level", level);
        return params;
    }

    @Test
    public void eventsAreBatchedAndUploadedWhenTheGamePauses() throws Exception {
        AnalyticsManager.logEvent("level_start", level("3"), false);
        AnalyticsManager.logEvent("level_clear", level("3"), false);
        Host.waitFor(() -> RIAnalyticsAgent.getCachedData().contains("level_clear"));

        ExtensionManager.onPause(host.activity);
        Host.waitFor(() -> host.requests.stream().anyMatch(r -> r[0].equals(UPLOAD)));
        String uploaded = new Base64EncoderAndroid().decode(host.param(UPLOAD, "data"));
        assertTrue(uploaded.contains("\"eventName\":\"level_start\""));
        assertTrue(uploaded.contains("\"eventName\":\"level_clear\""));
        Host.waitFor(() -> !RIAnalyticsAgent.getCachedData().contains("level_start"));
    }

    @Test
    public void withoutConsentNothingIsRecorded() throws Exception {
        AnalyticsManager.setUserConsent(false);
        AnalyticsManager.logEvent("level_start", level("1"), false);
        Thread.sleep(200);
        assertFalse(RIAnalyticsAgent.getCachedData().contains("level_start"));
    }
}
