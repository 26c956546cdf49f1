/*
 * Base for config providers: a subclass loads values into the dictionary it is given, calls
 * markReady when done and answers getString, while the manager polls isReady. Refetch does nothing
 * unless overridden.
 */
package com.taltavik.riextensions.remoteConfig;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public abstract class RemoteConfigProviderAbstract {
    public boolean ready = false;

    public boolean isReady() {
        return ready;
    }

    public void markReady() {
        ready = true;
    }

    public void logKeyValue(String key, String value) {
        Debug.log(key + ":" + value);
    }

    public abstract void loadConfig(DictionaryKeyValue defaults);
    public void refetch(RemoteConfigRefetchListener refetchListener, DictionaryKeyValue defaults) {
    }

    public abstract String getString(String key);
}
