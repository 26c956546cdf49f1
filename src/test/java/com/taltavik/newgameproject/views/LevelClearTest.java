/*
 * Plays the first mission to its clear with playFromTitle and killFromBelow, checking the static
 * score state after each kill. It then checks the saved stars and unlock in Storage and the wallet
 * once the level clear screen opens. Finally it follows Next into the second mission and, with the
 * current level set directly, into the mission picked after the last one.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.platform.Storage;

import org.junit.Test;

/**
 * The first mission played to its end: the player's shots kill both drones (score, coins), the
 * last kill meets the level's goal and the level clear screen counts the result, saves the stars,
 * pays the mission's reward and unlocks the next mission, whose Next button plays it.
 */
public class LevelClearTest extends GameplayHost {

    @Test
    public void shootingBothDronesClearsTheMissionAndNextPlaysTheSecond() {
        playFromTitle(1);
        // enemyCount comes from the map as it was loaded.
        assertEquals("the map's enemies", 2, ScoreManager.enemyCount);

        killFromBelow(880, "drone1");
        assertEquals(1, ScoreManager.getKillCount());
        // After one kill the whole score is that drone's 100.
        assertEquals("points for a drone (Score.csv)", 100, ScoreManager.getScore());
        killFromBelow(1680, "drone2");
        // Coins count only when they reach the player, so the wait ends at 6, the coins of both
        // drones.
        until("the dropped coins reach the player", 300, () -> ScoreManager.getCoins() == 6);

        until("the level clear screen", 600, () -> ViewGameplay.currentScreen instanceof ScreenLevelClear);
        ScreenLevelClear clear = (ScreenLevelClear) ViewGameplay.currentScreen;
        // LevelStarInfo_LevelCurrent0 holds the first mission's stars as a string.
        assertEquals("three stars: every enemy killed", "3", Storage.get("LevelStarInfo_LevelCurrent0", "0"));
        assertEquals("the second mission unlocked", "1", Storage.get("UnlockedLevel", "0"));
        // With an empty wallet before, 100 is the reward alone; the 6 coins picked up are not
        // added.
        assertEquals("the mission's reward, in place of the coins picked up", 100, PlayerWallet.getBalance(1));

        until("the counts done and the buttons shown", 1200, () -> {
            // A visible ability chest is tapped away at the centre on each check, as on the game
            // over screen.
            if (clear.abilityChest.visible) tap(640, 360);
            return clear.totalRevealed && clear.canContinue;
        });
        assertTrue(clear.totalScore > 0);
        // Next.
        tap(790, 595);
        untilPlaying();
        // Indices start at 0: index 1 is the second mission.
        assertEquals(1, LevelInfo.getCurrentLevel().getLevelIndex());
        assertEquals("the second mission's drones", 3, ScoreManager.enemyCount);

        // after the last mission, Next plays one picked between Game.minRandomLevel and
        // maxRandomLevel, kept within the three missions
        LevelInfo.setCurrentLevel(2);
        ((ScreenLevelClear) ViewGameplay.levelCompleteScreen).proceedToNextLevel();
        untilPlaying();
        assertEquals(2, LevelInfo.getCurrentLevel().getLevelIndex());
    }
}
