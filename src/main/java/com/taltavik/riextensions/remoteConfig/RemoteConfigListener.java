/*
 * One-method callback interface whose implementers receive onRemoteConfigFetched with no
 * arguments.
 */
package com.taltavik.riextensions.remoteConfig;

public interface RemoteConfigListener {
    public void onRemoteConfigFetched();
}
