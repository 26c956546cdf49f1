/*
 * Holds the list of characters and a separate controlled player, which setPlayer can point at
 * something outside the list. The first player added becomes current. getMainPlayer prefers the
 * first listed character, and get and getPlayers are fixed aliases of the overridable getters.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;

/**
 * The level's players: the characters the map made, and the one under control (a character, or
 * the ride it drives).
 */
public class PlayerQuery {
    public ArrayList<Player> players = new ArrayList<>();
    public Player current;

    public void addPlayer(Player player) {
        players.add(player);
        // Only the first addPlayer sets current; later characters are listed without taking
        // control.
        if (current == null) {
            current = player;
        }
    }

    public void setPlayer(Player player) {
        current = player;
    }

    /**
     * The controlled player.
     */
    public Player getPlayer() {
        return current;
    }

    public final Player get() {
        return getPlayer();
    }

    /**
     * The first character, also while it sits in a ride.
     */
    public Player getMainPlayer() {
        // With an empty list this falls back to the controlled player, which may be null.
        return players.isEmpty() ? current : players.get(0);
    }

    public ArrayList<Player> getPlayerList() {
        return players;
    }

    public final ArrayList<Player> getPlayers() {
        return getPlayerList();
    }

    /**
     * Tells each character about a level event (617: a bomb site went off).
     */
    public void sendMessage(int message, BombSite sender) {
        for (int i = 0; i < players.size(); i++) {
            // Every listed character receives the message through onChildAdded, in list order;
            // current is not told separately.
            players.get(i).onChildAdded(message, sender);
        }
    }

    public void dispose() {
        players.clear();
        // Clears the list and the controlled player, so getPlayer returns null afterwards.
        current = null;
    }

    public final void deallocate() {
        dispose();
    }
}
