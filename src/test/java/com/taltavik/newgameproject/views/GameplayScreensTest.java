/*
 * Drives the first mission through its failure and pause screens, each test starting from wherever
 * the game was left before. playFirstMission reaches the level select from the title, from a
 * finished play or from the level select itself. untilTheSaveMeOffer waits for the drones to kill
 * the idle player, and untilTheGameOverButtons waits out the game over counts. The tests chain
 * these with taps at fixed screen positions and assert on static state in ViewGameplay,
 * PlayerWallet and ScoreManager. A test that changes a static setting (the save-me mode, the
 * remote config) restores it in a finally block, and coins a test adds are spent again, so later
 * tests start from the same state.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenGameOverExperiment;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.screens.ScreenSaveMeExperiment;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import org.junit.Test;

/**
 * The screens over the first mission: the drones' fire kills the player, the save-me offer comes
 * (revive for coins; an ad, which the desktop can't show; or no thanks), then the game over
 * screen with Retry and Levels (the experiment's offers and game over screen when the remote
 * setting turns it on); and the pause screen's resume and restart.
 */
public class GameplayScreensTest extends GameplayHost {

    /** The first mission from the level select (reached from wherever the game is). */
    static void playFirstMission() {
        // A gameplay view counts only once game.loadingThread is null, so the next step never acts
        // on a view that is still loading.
        until("a view to play from", 2000, () -> GameManager.currentView instanceof ViewTitle || GameManager.currentView instanceof ViewLevelSelect
                || GameManager.currentView instanceof ViewGameplay && game.loadingThread == null);
        if (GameManager.currentView instanceof ViewTitle) leaveTitle();
        // From a mission, view 505 is asked for; the wait below expects it to be the level select.
        if (GameManager.currentView instanceof ViewGameplay) Game.switchViewWithStack(505);
        until("the level select", 600, () -> GameManager.currentView instanceof ViewLevelSelect);
        // The first mission's cell at the level select's fixed layout; throughTheStory then plays
        // on until the mission is under control.
        tap(256, 216);
        throughTheStory();
    }

    static void untilTheSaveMeOffer() {
        // The player is left untouched, so the wait covers the whole time the drones take to kill
        // it, hence the long limit; the offer occupies the pauseScreen slot.
        until("the drones' fire kills the player and the save-me offer opens", 3000, () -> ViewGameplay.currentScreen == ViewGameplay.pauseScreen);
        assertTrue(ViewGameplay.pauseScreen instanceof ScreenSaveME);
        assertTrue(player().isDead());
        // Callers tap only after this, once the offer's countdown is running.
        until("its gauge filled and its countdown started", 120, () -> ((ScreenSaveME) ViewGameplay.pauseScreen).timerActive);
    }

    static ScreenGameOver untilTheGameOverButtons() {
        until("the game over screen", 600, () -> ViewGameplay.currentScreen instanceof ScreenGameOver);
        ScreenGameOver over = (ScreenGameOver) ViewGameplay.currentScreen;
        until("its counts done and its buttons shown", 1200, () -> {
            // A visible ability chest is tapped away at the screen's centre each check, otherwise
            // the buttons behind it would never be reached.
            if (over.abilityChest.visible) tap(640, 360);
            // Ready once the buttons are shown and either the coins were credited or continuing is
            // allowed.
            return over.showButtons && (over.coinsAdded || over.canContinue);
        });
        return over;
    }

    @Test
    public void decliningTheSaveMeOfferLeadsToGameOverWithRetryAndLevels() {
        playFirstMission();
        // Kept so the retried mission's view can be told apart from this one.
        ViewGameplay first = (ViewGameplay) GameManager.currentView;
        untilTheSaveMeOffer();
        // A point outside every button of the offer: after 30 frames it must still be open.
        tap(100, 650);
        frames(30);
        assertSame("a tap beside the buttons does nothing", ViewGameplay.pauseScreen, ViewGameplay.currentScreen);
        // No Thanks on the save-me offer.
        tap(840, 430);
        untilTheGameOverButtons();
        // Retry.
        tap(890, 595);
        untilPlaying();
        assertTrue("Retry plays the mission again", GameManager.currentView != first);
        // The first play and the retry: 2.
        assertEquals(2, ViewGameplay.levelPlayCount);
        assertTrue("the art the first play disposed is loaded again",
                player().animation.spineSkeleton.resources.atlas.getTextures().first().getTextureObjectHandle() != 0);
        float x = player().position.x;
        press(Keys.RIGHT);
        frames(30);
        release(Keys.RIGHT);
        // Thirty frames of RIGHT must carry the player more than 20 units.
        assertTrue("and the keys the save-me offer blocked move the player again", player().position.x > x + 20);
        // Pointer 0 is released again below so it does not stay down into the rest of the test.
        game.gameManager.pointerPressed(0, 1205, 665);
        frames(1);
        assertFalse("a click where the desktop leaves the touch buttons undrawn presses no SHOOT", ControllerManager.isPressed(AG2Action.SHOOT));
        game.gameManager.pointerReleased(0, 1205, 665);

        // The retried mission ends the same way, this time to test Levels.
        untilTheSaveMeOffer();
        tap(840, 430);
        untilTheGameOverButtons();
        // Levels.
        tap(390, 595);
        until("Levels goes back to the level select", 600, () -> GameManager.currentView instanceof ViewLevelSelect);
    }

    @Test
    public void theGameOverScreenCreditsTheCoinsCollectedAndItsAdAsManyAgain() {
        playFirstMission();
        // Killing drone1 first gives coins to collect before the player dies.
        killFromBelow(880, "drone1");
        untilTheSaveMeOffer();
        // Both read while the offer is open, before game over credits the coins; wallet 1 is the
        // one every test here uses.
        int coins = ScoreManager.getCoins(), wallet = PlayerWallet.getBalance(1);
        assertTrue("drone1's coins collected", coins > 0);
        tap(840, 430);
        ScreenGameOver over = untilTheGameOverButtons();
        assertEquals("the coins collected credited", wallet + coins, PlayerWallet.getBalance(1));
        // Double coins, which hands the ad request to Game.adEventListener.
        tap(640, 600);
        until("double coins asks for its ad", 120, () -> Game.adEventListener == over.doubleCoinsListener);
        AdManager.getAdManagerEvents().onReward(); // the video watched to its end
        assertEquals("the ad's reward: the coins once more", wallet + 2 * coins, PlayerWallet.getBalance(1));
        // Credited once at game over and once by the ad: spending 2 * coins puts the balance back
        // where it was.
        PlayerWallet.spend(2 * coins, 1);
    }

    @Test
    public void theSaveMeOfferRevivesForItsCoins() {
        playFirstMission();
        // With the balance at 0, as the other tests leave it, 150 less the revive's 100 gives the
        // 50 asserted below; the spend at the end empties the wallet again.
        PlayerWallet.addCurrency(150, 1);
        untilTheSaveMeOffer();
        // Revive for coins.
        tap(640, 430);
        // A null screen means play resumed.
        until("back to play", 120, () -> ViewGameplay.currentScreen == null);
        assertEquals("the revive's cost", 50, PlayerWallet.getBalance(1));
        assertEquals(player().maxHealth, player().health, 0);
        assertTrue(!player().isDead());
        PlayerWallet.spend(50, 1);
    }

    @Test
    public void theSaveMeAdOnTheDesktopRevivesNobody() {
        // Cost 100 with the ad mode on for this test only; the finally block puts back cost 100
        // without it.
        ScreenSaveME.setCostAndMode(100, true);
        try {
            playFirstMission();
            untilTheSaveMeOffer();
            // The ad button: the desktop shows no ad, so nothing revives.
            tap(440, 430);
            frames(60);
            assertSame("no connection on the desktop: the offer stays", ViewGameplay.pauseScreen, ViewGameplay.currentScreen);
            assertTrue(player().isDead());
            // The countdown runs out by itself and the offer gives way to game over.
            untilTheGameOverButtons();
        } finally {
            ScreenSaveME.setCostAndMode(100, false);
        }
    }

    @Test
    public void theExperimentsOffersEndInItsGameOverScreen() {
        // the remote setting that turns the experiment on, as a fetched config would hold it
        RemoteConfigManager.configValues = new DictionaryKeyValue();
        RemoteConfigManager.configValues.put("experimentEnabled", "true");
        try {
            playFirstMission();
            until("the experiment's save-me offer", 3000, () -> ViewGameplay.currentScreen instanceof ScreenSaveMeExperiment);
            ScreenSaveMeExperiment offer = (ScreenSaveMeExperiment) ViewGameplay.currentScreen;
            // Each No Thanks waits first for the named idle animation of the offer it answers.
            until("its first offer waiting", 120, () -> offer.skeleton.currentAnimation == ScreenSaveMeExperiment.coinSaveMe1Idle);
            tap(840, 430);
            until("No Thanks: the XP offer", 120, () -> offer.skeleton.currentAnimation == ScreenSaveMeExperiment.coinSaveMe4XpHalfIdle);
            tap(840, 430);
            until("No Thanks again: its game over screen", 600, () -> ViewGameplay.currentScreen instanceof ScreenGameOverExperiment
                    && ((ScreenGameOverExperiment) ViewGameplay.currentScreen).buttonsReady);
            // Retry, at the same place as on the plain game over screen.
            tap(890, 595);
            untilPlaying();
        } finally {
            // Null leaves the remote config unset again for the tests after.
            RemoteConfigManager.configValues = null;
        }
    }

    @Test
    public void pauseResumesAndRestartsAfterItsQuestion() {
        playFirstMission();
        ViewGameplay view = (ViewGameplay) GameManager.currentView;
        int plays = ViewGameplay.levelPlayCount;
        // The pause icon, top right; the screen opens on the same frame, so no wait comes before
        // the assert.
        tap(1240, 70);
        assertTrue(ViewGameplay.currentScreen instanceof ScreenPause);
        ScreenPause pause = (ScreenPause) ViewGameplay.currentScreen;
        // RESUME; two frames let the screen close.
        tap(640, 252);
        frames(2);
        assertSame("RESUME", null, ViewGameplay.currentScreen);

        tap(1240, 70);
        // HOME, which opens a question instead of leaving.
        tap(640, 360);
        assertTrue("HOME asks first", pause.homePopUp != null);
        frames(30);
        // No.
        tap(770, 470);
        until("No closes the question", 120, () -> pause.homePopUp == null);
        // RESTART, which asks the same way; the tap at 184 answers Yes.
        tap(640, 468);
        frames(30);
        tap(510, 470);
        untilPlaying();
        assertTrue("RESTART, Yes: the mission again", GameManager.currentView != view);
        // Exactly one more play: the restart.
        assertEquals(plays + 1, ViewGameplay.levelPlayCount);
    }
}
