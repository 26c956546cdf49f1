/*
 * Stand-in for Firebase Remote Config (firebase-config is an AAR, not served as a jar, and its
 * server can't be had): a fetch reaches no server and activates nothing, so only values already
 * active are read.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FirebaseRemoteConfig {
    static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    /**
     * Nothing in this stub fills this map, so every key reads as unset.
     */
    final Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public Task<Void> reset() {
        active.clear();
        return Tasks.forResult(null);
    }

    public Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new HashSet<>();
        for (String key : active.keySet()) {
            if (key.startsWith(prefix))
                keys.add(key);
        }
        return keys;
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
