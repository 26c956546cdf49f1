/*
 * Plays the first mission on the Android build under Robolectric. Host supplies canned answers for
 * the two backend requests, so rateMeLevel becomes 0. The test then drives the game with real
 * pointer and key events from the title through the menus into the level and shoots down both
 * drones. On the level clear screen it checks that a rating is offered and that five stars lead to
 * starting the store activity. All waiting is counted in frames, so timing does not depend on the
 * machine.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewTitle;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.Host;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first mission played to its end on Android, where the remote config's rateMeLevel lets the
 * level clear screen ask for a rating: five stars open the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelClearRatingTest {
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Advances one frame at a time until the condition holds or maxFrames frames have run. The
     * final assertion checks the condition again, so a timeout fails with the given description.
     */
    void until(String what, int maxFrames, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++) {
            host.frames(1);
            // the loading screen's thread posts its GL work to these frames
            if (GameGDX.instance.loadingThread != null) Thread.sleep(5);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Press and release go on separate frames, so the game sees a frame with the pointer down
     * before the one where it is released.
     */
    void tap(float x, float y) throws InterruptedException {
        GameGDX.instance.gameManager.pointerPressed(0, (int) x, (int) y);
        host.frames(1);
        GameGDX.instance.gameManager.pointerReleased(0, (int) x, (int) y);
        host.frames(1);
    }

    /**
     * Holds RIGHT until the player's x reaches the target, then holds UP and A until the named
     * enemy has left the entity map or its health is at most zero, and releases every key it
     * pressed. The target x values at the call sites are where the player stops under each drone.
     */
    void killFromBelow(float x, String name) throws InterruptedException {
        GameGDX.instance.keyDown(Keys.RIGHT);
        until("the player runs to " + x, 600, () -> ViewGameplay.playerQuery.getPlayer().position.x >= x);
        GameGDX.instance.keyUp(Keys.RIGHT);
        GameGDX.instance.keyDown(Keys.UP);
        GameGDX.instance.keyDown(Keys.A);
        until(name + " shot down", 600, () -> PolygonMap.entityMap.get(name) == null || ((EnemyCustomAnim) PolygonMap.entityMap.get(name)).health <= 0);
        GameGDX.instance.keyUp(Keys.A);
        GameGDX.instance.keyUp(Keys.UP);
    }

    @Test
    public void theLevelClearScreenAsksForARatingWhereTheRemoteSettingAllowsIt() throws Exception {
        host = new Host();
        // The first answer names remote config source 3, and the second supplies the params where
        // rateMeLevel is "0". Both must be registered before start, because the requests are made
        // during start-up.
        host.answer("/DynamicConfiguration/AppInitializeConfig/GalaxyWar1945SpaceShooter.php", "{\"remote_config_source\":3}");
        host.answer("/BackendManager/GalaxyWar1945SpaceShooter.php", "{\"remote_config\":{\"params\":{\"rateMeLevel\":\"0\"}}}");
        host.start();
        host.consent(true);
        until("the title", 2000, () -> GameManager.currentView instanceof ViewTitle);
        // Waits until the remote value has reached Game, since the level clear screen reads
        // rateMeLevel only later.
        host.waitFor(() -> com.taltavik.newgameproject.Game.rateMeLevel == 0);
        tap(640, 360);
        until("the main menu", 600, () -> GameManager.currentView instanceof ViewMenu);
        GUIObject play = ((ViewMenu) GameManager.currentView).buttons[0];
        tap(play.getCenterX(), play.getCenterY());
        until("the level select", 600, () -> GameManager.currentView instanceof ViewLevelSelect);
        ViewLevelSelect select = (ViewLevelSelect) GameManager.currentView;
        // Taps the first cell, which is the first mission.
        tap(select.getCellX(0), select.getCellY(0));
        until("the mission's story", 600, () -> GameManager.currentView instanceof ViewStory);
        tap(640, 360);
        // The level counts as playing only after the loading thread has finished, no overlay
        // screen is open and a player exists, because killFromBelow reads the player's position
        // straight away.
        until("the level playing", 6000, () -> GameManager.currentView instanceof ViewGameplay && GameGDX.instance.loadingThread == null
                && ViewGameplay.playerQuery != null && ViewGameplay.currentScreen == null && ViewGameplay.playerQuery.getPlayer() != null);
        killFromBelow(880, "drone1");
        killFromBelow(1680, "drone2");
        until("the level clear screen", 1200, () -> ViewGameplay.currentScreen instanceof ScreenLevelClear);
        ScreenLevelClear clear = (ScreenLevelClear) ViewGameplay.currentScreen;
        assertTrue("the rating asked for", clear.showRating);

        // Taps 5 pixels right of the fifth star's point, so the tap lands inside the star.
        tap(clear.ratingPoint5.x + 5, clear.ratingPoint5.y);
        GameGDX.instance.gameManager.pointerPressed(0, (int) clear.closeButton.getCenterX(), (int) clear.closeButton.getCenterY());
        // The started activity is polled on the host until it appears, then its data must be the
        // store page's URI.
        host.waitFor(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.taltavik.newgameproject", shadowOf(host.activity).getNextStartedActivity().getData().toString());
    }
}
