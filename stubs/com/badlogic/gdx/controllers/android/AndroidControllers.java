/*
 * Stand-in for gdx-controllers-android's controller manager (not served), which Controllers
 * creates by this name on Android: a device with no pad connected. Listeners are kept.
 */
package com.badlogic.gdx.controllers.android;

import com.badlogic.gdx.controllers.AbstractControllerManager;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.utils.Array;

public class AndroidControllers extends AbstractControllerManager {
    private final Array<ControllerListener> listeners = new Array<>();

    @Override
    public void addListener(ControllerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ControllerListener listener) {
        listeners.removeValue(listener, true);
    }

    @Override
    public Array<ControllerListener> getListeners() {
        return listeners;
    }

    @Override
    public void clearListeners() {
        listeners.clear();
    }
}
