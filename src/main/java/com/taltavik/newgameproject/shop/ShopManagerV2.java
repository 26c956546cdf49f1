/*
 * postScore sends the request on a new thread, so the caller never waits for the network.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.PlatformService;

/**
 * Posts a score typed into one of gameplay's name dialogs to the leaderboard server, the way
 * ViewLeaderBoard submits its "level|score;" pairs.
 */
public class ShopManagerV2 {
    public static void postScore(final String playerName, final int score, final int level) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The level goes out one-based: level index 0 is submitted as "1|score;". The name
                // is appended to the body as given.
                PlatformService.postRequest("https://leaderboards.example/scores.php",
                        "&UUID=" + GameManager.uuid + "&fname=" + playerName + "&submitScore=" + (level + 1) + "|" + score + ";");
            }
        }).start();
    }
}
