/*
 * Prints error reports to standard error as "GAME ERROR (level): message". Every overload ends in
 * showError, with level 0 when none is given.
 */
package com.taltavik.debug;

/**
 * Reports an error in the game's data or state (a missing entity, bone or switch). The game goes
 * on; the message goes to the error stream.
 */
public class GameError {

    public static void showError(String message, int level) {
        // E.g. showError("no bone", 2) prints GAME ERROR (2): no bone. Nothing is thrown.
        System.err.println("GAME ERROR (" + level + "): " + message);
    }

    public static void showError(String message) {
        showError(message, 0);
    }

    public static void show(String message, int level) {
        showError(message, level);
    }

    public static void report(String message) {
        showError(message, 0);
    }

    public static void report(String message, int level) {
        showError(message, level);
    }
}
