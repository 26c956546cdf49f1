/*
 * Holds a single static flag shared by every caller; initialize sets it back to false.
 */
package com.taltavik.gamemanager;

/**
 * The debug selection of entities (a selected entity is outlined and frozen, see
 * Entity.isSelected). It is off during play.
 */
public class Selector {
    public static boolean enabled;

    public static void initialize() {
        enabled = false;
    }
}
