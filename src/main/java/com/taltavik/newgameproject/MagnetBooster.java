/*
 * Runs a timed magnet on the controlled player. The constructor loads the shared config once,
 * writes radius and speed straight onto the player, and starts the timer. update ticks the timer
 * each frame and calls activate when it fires. activate clears the radius unless another running
 * booster is found, stops the timer, removes the booster and resets the gameplay overlay.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Booster that, while its timer runs, turns enemy bullets within the player's magnet radius into
 * player bullets (CustomBullet reads magnetPosition, magnetRadius and magnetSpeed). Values come
 * from Configs/GameObjects/Boosters/Magnet.csv, map attributes first.
 */
public class MagnetBooster extends BoosterParent {
    public static ConfigrationAttributes config;
    public Timer magnetTimer;
    public Player player;

    public MagnetBooster(int type, EntityMapInfo mapInfo) {
        super(type, mapInfo);
        // The config is static, so the first magnet made loads it and later magnets reuse it.
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Boosters/Magnet.csv");
        }
        // Radius and speed live on the player rather than on the booster, so a newer magnet
        // overwrites the values an older one wrote.
        player = ViewGameplay.playerQuery.getPlayer();
        player.magnetRadius = getValue("MagnetRadius");
        player.magnetSpeed = getValue("MagnetSpeed");
        magnetTimer = new Timer(getValue("MagnetTimer"));
        magnetTimer.activate();
    }

    public final float getValue(String key) {
        // A map attribute wins over the CSV. The CSV value is looked up even when the map has the
        // key. If neither has the key, parseFloat gets null and throws.
        return Float.parseFloat(mapInfo.attributes.getOrDefault(key, config.attributes.get(key)));
    }

    /**
     * Ends the magnet early, as its timer does.
     */
    @Override
    public void activate() {
        // When otherRunning finds another running booster for this player, the radius stays on the
        // player, so that magnet keeps its effect.
        if (otherRunning(player) == null) {
            player.magnetRadius = 0;
        }
        magnetTimer.deactivate();
        setRemoved(true);
        ViewGameplay.getInstance().resetOverlayState();
    }

    @Override
    public boolean isRunning() {
        return magnetTimer.isEnabled();
    }

    @Override
    public void update() {
        // The isEnabled check keeps a timer that activate has already stopped from being ticked
        // again.
        if (magnetTimer.isEnabled() && magnetTimer.update()) {
            activate();
        }
    }

    @Override
    public void onLifecycleEnd() {
        super.onLifecycleEnd();
        HUDManager.showMessage("magnet");
    }
}
