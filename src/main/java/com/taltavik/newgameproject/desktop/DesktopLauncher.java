/*
 * Starts the game on the desktop: it builds an LWJGL3 configuration and opens a Lwjgl3Application
 * that runs GameGDX with the desktop platform utilities.
 */
package com.taltavik.newgameproject.desktop;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.DesktopPlatformUtilities;
import com.taltavik.platform.GameGDX;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * The desktop start: the game in a window of the game's size on libGDX's LWJGL3 backend. The
 * working directory holds the assets.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("New Game Project");
        config.setWindowedMode(GameManager.screenWidth, GameManager.screenHeight);
        // Caps rendering at 60 frames per second while the window has focus.
        config.setForegroundFPS(60);
        // The constructor runs the game loop, so main does not return until the window closes.
        new Lwjgl3Application(new GameGDX(new DesktopPlatformUtilities()), config);
    }
}
