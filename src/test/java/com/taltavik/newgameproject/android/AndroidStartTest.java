/*
 * Starts the Android launcher under Robolectric through Host and runs five frames. It then checks
 * the start-up state: extension services are initialized, GameGDX was initialized exactly once, a
 * view is current, and no game pads are present even though GameGDX is registered as a controller
 * listener.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controllers;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidStartTest {
    Host host;

    @After
    public void stop() {
        // host is assigned inside the test, so this stop only works if the test reached its first
        // line.
        host.stop();
    }

    @Test
    public void theLauncherStartsTheGameWithItsServicesOnADeviceWithoutPads() throws Exception {
        host = new Host().start();
        host.frames(5);
        assertTrue(ExtensionManager.initialized);
        assertEquals(1, GameGDX.initializedCount);
        assertNotNull(GameManager.currentView);
        assertTrue(Controllers.getControllers().isEmpty());
        assertTrue(Controllers.getListeners().contains(GameGDX.instance, true));
        assertFalse(GameGDX.controllerConnected);
    }
}
