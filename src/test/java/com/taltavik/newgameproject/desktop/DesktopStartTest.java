/*
 * Runs the desktop launcher on a daemon thread and polls the game's static view state from the
 * test thread for up to two minutes. The first view seen must be the splash with the start view
 * id. The test then requires the game's own loop to move on to the title without any input, and
 * after that asks the app to exit and waits for the thread to end.
 */
package com.taltavik.newgameproject.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameStart;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.newgameproject.views.ViewTitle;

/**
 * The desktop start as the README's command runs it: the launcher's LWJGL3 window in the assets
 * folder (game/pom.xml's desktop-start run), on a virtual display where the machine has none.
 * The game reaches the start view, the splash, and its loop carries it on to the title.
 */
public class DesktopStartTest {
    /**
     * Written by the game thread and read by the polling loop, hence volatile.
     */
    static volatile Throwable failure;
    /**
     * Recorded only once, the first time any view is current, so later views do not overwrite it.
     */
    static volatile Class<?> startView;

    @Test
    public void theGameReachesTheStartViewAndGoesOnToTheTitle() throws Exception {
        Thread game = new Thread(() -> {
            try {
                DesktopLauncher.main(new String[0]);
            } catch (Throwable t) {
                failure = t;
            }
        });
        // A daemon thread cannot keep the test JVM alive if exiting the game doesn't end its loop.
        game.setDaemon(true);
        game.start();
        long end = System.currentTimeMillis() + 120_000;
        // The loop stops on the first of four things: a game failure, the game thread ending, the
        // title appearing, or the two-minute deadline. The assertions below tell which one it was.
        while (failure == null && game.isAlive() && !(GameManager.currentView instanceof ViewTitle) && System.currentTimeMillis() < end) {
            if (startView == null && GameManager.currentView != null) {
                startView = GameManager.currentView.getClass();
                assertEquals(GameStart.START_VIEW_ID, GameManager.currentViewId);
            }
            Thread.sleep(5);
        }
        assertNull("the game stopped with " + failure, failure);
        assertEquals(ViewSplash.class, startView);
        assertTrue("the splash goes on to the title", GameManager.currentView instanceof ViewTitle);
        // Exit is requested through libGDX, and the join gives the window up to 20 s to close.
        Gdx.app.exit();
        game.join(20_000);
    }
}
