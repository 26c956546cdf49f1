/*
 * loadConfig logs, marks the provider ready and reports its init step done right away, so the
 * provider is ready as soon as loading is asked for.
 */
package com.taltavik.riextensions.remoteConfig.providers;

import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.remoteConfig.RemoteConfigProviderAbstract;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * Remote config from Flurry's config service, which is not part of this build: the bundled
 * defaults stay, and the provider has no values of its own.
 */
public class FlurryRemoteConfigProvider extends RemoteConfigProviderAbstract {

    @Override
    public void loadConfig(DictionaryKeyValue configKeys) {
        logKeyValue("FlurryRemoteConfig", "no config service in this build");
        markReady();
        InitTracker.initCompleted("FlurryRC");
    }

    @Override
    public String getString(String key) {
        // Every key answers null, whatever configKeys held.
        return null;
    }
}
