/*
 * A single callback without arguments; closing the game is left to the implementation.
 */
package com.taltavik.riextensions.pushmessage;

/**
 * Told when a notification's "exit" action asks the game to close.
 */
public interface PushMessageExitListener {
    void onExit();
}
