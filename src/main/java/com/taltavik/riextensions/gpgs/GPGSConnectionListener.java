/*
 * Two callbacks without arguments, one for success and one for failure, so no error detail reaches
 * the listener.
 */
package com.taltavik.riextensions.gpgs;

/**
 * Told whether signing in to the games service worked.
 */
public interface GPGSConnectionListener {
    void onConnected();

    void onConnectionFailed();
}
