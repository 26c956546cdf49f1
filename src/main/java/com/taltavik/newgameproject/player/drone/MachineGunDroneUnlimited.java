/*
 * Holds the MachineGunDroneUnlimited tuning values: loadConfig reads its CSV into the shared
 * config field, which stays null until it runs.
 */
package com.taltavik.newgameproject.player.drone;

import com.taltavik.newgameproject.ConfigrationAttributes;

/**
 * The MachineGunDroneUnlimited's values, from Configs/GameObjects/Player/Drones/MachineGunDroneUnlimited.csv.
 */
public class MachineGunDroneUnlimited {
    public static ConfigrationAttributes config;

    public static void loadConfig() {
        config = new ConfigrationAttributes("Configs/GameObjects/Player/Drones/MachineGunDroneUnlimited.csv");
    }
}
