/*
 * Static list of explosive entities shared across the game; clearStatics empties it so nothing
 * from an earlier level remains.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.platform.ArrayList;

/**
 * The explosives the player has set off in the level; a new level starts without any.
 */
public class ExplosiveObject {
    public static ArrayList<Entity> explosives = new ArrayList<>();

    public static void clearStatics() {
        explosives.clear();
    }
}
