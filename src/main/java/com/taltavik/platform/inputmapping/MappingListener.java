/*
 * ID is the one the device mapping received with the input, passed through unchanged so each press
 * stays tied to its source.
 */
package com.taltavik.platform.inputmapping;

/**
 * Told by a device mapping when a bound key or button goes up or down. A mapping reports a press
 * through onActionPressed and a release through onActionReleased (InputToGameMapper turns them
 * into gameManager.keyPressed and keyReleased).
 */
public interface MappingListener {
    void onActionPressed(AG2Action action, int ID);

    void onActionReleased(AG2Action action, int ID);
}
