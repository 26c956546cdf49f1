/*
 * Holds the HeavyDrone tuning values: loadConfig reads the CSV into the shared config field, which
 * stays null until it runs.
 */
package com.taltavik.newgameproject.player.drone;

import com.taltavik.newgameproject.ConfigrationAttributes;

/**
 * The HeavyDrone's values, from Configs/GameObjects/Player/Drones/HeavyDrone.csv.
 */
public class HeavyDrone {
    public static ConfigrationAttributes config;

    public static void loadConfig() {
        config = new ConfigrationAttributes("Configs/GameObjects/Player/Drones/HeavyDrone.csv");
    }
}
