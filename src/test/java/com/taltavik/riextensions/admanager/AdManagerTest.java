package com.taltavik.riextensions.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taltavik.riextensions.Host;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdActivity;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.unity3d.ads.UnityAds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    Host host;
    final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        DictionaryKeyValue ids = new DictionaryKeyValue();
        ids.put("unity_key", "unity-game");
        ids.put("unity_video1", "rewardedVideo");
        ids.put("unityVideo_video", "rewardedVideo");
        host = new Host(ids);
        host.answer("/adManager/serverside/ad.php", "{\"render\":[{\"type\":\"image\",\"url\":\"https://www.ads.example/creative.png\"}],"
                + "\"action\":[{\"type\":\"url\",\"url\":\"https://example.org/game\",\"action\":\"1\"}],\"beacon\":[\"https://www.ads.example/beacon\"]}");
        host.answers.put("/creative.png", host.activity.getResources().openRawResource(R.drawable.notification_large_icon).readAllBytes());
        UnityAds.clear();
        AdManager.setHardcodedWaterfall();
        AdManager.initAdManager();
        AdManager.setEventListener(new AdManagerEvents() {
            public void onReward() { events.add("reward"); }
            public void onAdClicked() { events.add("clicked"); }
            public void onVideoSkipped() { events.add("skipped"); }
            public void onAdClosed() { events.add("closed"); }
            public void onAdShown() { events.add("shown"); }
            public void onAdDownloadEvent(String adSpot) { events.add("loaded " + adSpot); }
            public void onAdDownloadFailed(String adSpot) { events.add("failed " + adSpot); }
        });
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void anInterstitialComesDownTheWaterfallFromTheAdServerAndIsShown() throws Exception {
        AdManager.cacheAd("start");
        Host.waitFor(() -> AdManager.isAdAvailable("start"));
        assertTrue(events.contains("loaded start"));

        AdManager.showAd("start");
        Host.waitFor(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
        Intent shown = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(ServerSideAdActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("https://example.org/game", shown.getStringExtra("clickUrl"));
        Host.waitFor(() -> host.requests.stream().anyMatch(r -> r[0].equals("/beacon")));

        Robolectric.buildActivity(ServerSideAdActivity.class, shown).setup().get().onBackPressed();
        Host.waitFor(() -> events.contains("closed"));
        assertTrue(events.contains("shown"));
        assertFalse(AdManager.isAdAvailable("start"));
    }

    @Test
    public void aRewardedVideoPaysOnlyWhenWatchedToTheEnd() throws Exception {
        UnityAds.fill("rewardedVideo");
        AdManager.cacheAd("video1");
        Host.waitFor(() -> AdManager.isAdAvailable("video1"));
        AdManager.showAd("video1");
        Host.waitFor(() -> events.contains("closed"));
        assertTrue(events.contains("skipped"));
        assertFalse(events.contains("reward"));

        UnityAds.fill("rewardedVideo");
        AdManager.cacheAd("video1");
        Host.waitFor(() -> AdManager.isAdAvailable("video1"));
        UnityAds.completeNextShow();
        AdManager.showAd("video1");
        Host.waitFor(() -> events.contains("reward"));
    }
}
