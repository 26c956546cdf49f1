package com.taltavik.platform;

import com.taltavik.gamemanager.GUIObject;

/**
 * Told when an animated GUI object is activated (touched) or unlocked.
 */
public interface GUIObjectEventListener {
    boolean onActivated(GUIObject object);

    boolean onUnlocked(GUIObject object);
}
