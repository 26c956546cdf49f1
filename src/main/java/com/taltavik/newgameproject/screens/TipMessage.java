/*
 * Holds no state and has only an empty deallocate().
 */
package com.taltavik.newgameproject.screens;

public class TipMessage {
    public void deallocate() {
    }
}
