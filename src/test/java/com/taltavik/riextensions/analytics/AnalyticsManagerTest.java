/*
 * Checks that, after consent, analytics events are cached locally, uploaded as a Base64 form field
 * when the launcher pauses, and that uploaded lines leave the cache. The init config turns
 * analytics on with an upload time threshold of "0" and points its URL at a path this server
 * answers. The local cache files are deleted after each test so events do not carry over.
 */
package com.taltavik.riextensions.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.Host;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    /**
     * Only the path matters to Host, so the analyticsURL in the config reaches this server through
     * it.
     */
    static final String UPLOAD = "/analytics_all_games.php";
    Host host;

    @After
    public void stop() {
        host.stop();
        // Both report files live in local storage and would otherwise survive into the next test.
        Gdx.files.local("analyticsReport_cached").delete();
        Gdx.files.local("analyticsReport_uploaded").delete();
    }

    @Test
    public void afterConsentEventsAreBatchedAndUploadedWhenTheLauncherPauses() throws Exception {
        host = new Host();
        host.answer("/DynamicConfiguration/AppInitializeConfig/GalaxyWar1945SpaceShooter.php", "{\"ri_analytics_config\":{\"enabled\":\"true\","
                + "\"showLogs\":\"false\",\"workManagerDelayInSeconds\":\"60\",\"workManagerGapInSeconds\":\"15\",\"chunkSizeInBytes\":\"7800\","
                + "\"maxWorkManagerJobs\":\"20\",\"analyticsURL\":\"https://analytics.example/analytics_all_games.php\","
                + "\"uploadTimeThresholdInSeconds\":\"0\",\"failedUploadAutoScheduleDelay\":\"10\"}}");
        host.answer(UPLOAD, "{\"response\":\"ok\"}");
        host.start();
        host.consent(true);
        // Consent is stored as the string preference "true"; "NA" is the default when none is
        // stored.
        assertEquals("true", Utility.getStringPref("userConsent", "NA"));
        // String.valueOf makes a null cache read as "null", so the wait keeps polling instead of
        // failing with an NPE.
        host.waitFor(() -> String.valueOf(RIAnalyticsAgent.getCachedData()).contains("ri_ad_request"));

        // Pausing the launcher starts the upload.
        host.controller.pause();
        host.waitFor(() -> host.requests.stream().anyMatch(r -> r[0].equals(UPLOAD)));
        // The form field "data" holds the batch in Base64; decoding it gives newline-separated
        // event lines.
        String uploaded = new Base64EncoderAndroid().decode(host.param(UPLOAD, "data"));
        assertTrue(uploaded.contains("\"eventName\":\"ri_ad_request\""));
        // Events logged after the upload (later ad requests) stay; the uploaded lines leave the cache.
        for (String line : uploaded.split("\n"))
            host.waitFor(() -> !String.valueOf(RIAnalyticsAgent.getCachedData()).contains(line));
    }
}
