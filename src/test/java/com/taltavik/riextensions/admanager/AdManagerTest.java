/*
 * Checks that a rewarded video credits its reward only when it plays to the end. After consent and
 * the first cache, a show with no completion queued leaves the coin balance unchanged while the
 * next video ("video2") loads. A second show, after UnityAds.completeNextShow, adds the 50 coins
 * named in "coins:50".
 */
package com.taltavik.riextensions.admanager;

import static org.junit.Assert.assertEquals;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.riextensions.Host;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rewarded video the game caches at its start ("video1", then "video2"), with the game as the
 * ad manager's listener; the ids are the app's (assets/appConfig.json).
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aRewardedVideoPaysTheGamesRewardOnlyWhenWatchedToTheEnd() throws Exception {
        // Clears what earlier tests left in the static UnityAds state, so this test starts with
        // only the fill below.
        UnityAds.clear();
        UnityAds.fill("rewardedVideo");
        host = new Host().start();
        host.consent(true);
        host.waitFor(Game::isRewardedVideoAvailable);
        // Taken after startup and caching, so only the shows' effect on the balance is compared.
        int coins = PlayerWallet.getBalance(PlayerWallet.COINS);

        // Filled again before the first show, so the following wait for "video2" can succeed.
        UnityAds.fill("rewardedVideo");
        Game.showRewardedVideoWithoutListener("coins:50", "test");
        host.waitFor(() -> AdManager.isAdAvailable("video2"));
        // Two more frames give any reward a chance to land before asserting that none did.
        host.frames(2);
        assertEquals(coins, PlayerWallet.getBalance(PlayerWallet.COINS));

        UnityAds.completeNextShow();
        Game.showRewardedVideoWithoutListener("coins:50", "test");
        host.waitFor(() -> PlayerWallet.getBalance(PlayerWallet.COINS) == coins + 50);
    }
}
