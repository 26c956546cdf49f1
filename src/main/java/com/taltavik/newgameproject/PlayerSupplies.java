/*
 * loadSupplies must run before applyToPlayer, which does nothing without a config; deallocate
 * disposes the config and returns to that state. applyToPlayer adds health for each pack owned and
 * refills health. It grants drones only to a player holding none.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;

/**
 * Supplies a level starts with, from Configs/PlayerSupplies.csv: "healthPacks" extra health per
 * pack owned, "droneCount" drones given when none are owned.
 */
public class PlayerSupplies {
    public static ConfigrationAttributes config;

    public static void loadSupplies() {
        config = new ConfigrationAttributes("Configs/PlayerSupplies.csv");
    }

    public static void applyToPlayer(Player player) {
        if (config == null) {
            return;
        }
        String packHealth = config.attributes.get("healthPackHP");
        int packs = PlayerInventory.getCount("healthPack", player);
        if (packHealth != null && packs > 0) {
            // Two packs at 25 add 50 to maxHealth. Each call adds again, and health is then set to
            // the new maximum.
            player.maxHealth += packs * Float.parseFloat(packHealth);
            player.health = player.maxHealth;
        }
        String drones = config.attributes.get("droneCount");
        if (drones != null && PlayerInventory.getCount("machineGunDrone", player) == 0) {
            PlayerInventory.addDrones(Integer.parseInt(drones), true, player);
        }
    }

    public static void deallocate() {
        if (config != null) {
            config.dispose();
        }
        config = null;
    }
}
