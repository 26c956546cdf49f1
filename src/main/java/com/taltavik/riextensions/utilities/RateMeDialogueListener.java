/*
 * A single callback without arguments, so the game learns neither the rating nor the outcome.
 */
package com.taltavik.riextensions.utilities;

/**
 * Told when the store's review flow has closed.
 */
public interface RateMeDialogueListener {
    void onDialogueClosed();
}
