/*
 * Builds the opening view in a fixed order: player data, then config registration, then the view.
 * It returns whatever GameManager.currentView holds after Game.createView.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;

/**
 * The first view of a start: the player's data is loaded (Game.initPlayerData), the game listens
 * for the server's IAP packs, and the splash view (516) opens.
 */
public class GameStart {
    public static final int START_VIEW_ID = 516;

    public static GameView createStartView() {
        Game.initPlayerData();
        DynamicConfigClient.register();
        Game.createView(START_VIEW_ID);
        return GameManager.currentView;
    }
}
