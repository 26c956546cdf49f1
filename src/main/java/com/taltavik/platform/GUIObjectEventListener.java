/*
 * Callbacks for an animated GUI object; each returns a boolean to its caller.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.GUIObject;

/**
 * Told when an animated GUI object has played its press (click) or its release (exit).
 */
public interface GUIObjectEventListener {
    boolean onObjectPressed(GUIObject object);

    boolean onObjectReleased(GUIObject object);
}
