/*
 * A single callback taking a title and message text, with no return value.
 */
package com.taltavik.riextensions.iap;

/**
 * Shows the purchase flow's messages in the game's own way instead of a system dialog.
 */
public interface MessageListener {
    void showMessage(String title, String message);
}
