/*
 * Loads remote config values through the Firebase singleton client and copies them into the
 * caller's dictionary. loadConfig resets the client's cache when the app version name saved after
 * the last updating fetch differs from the current one, then starts fetchConfig. fetchConfig
 * returns at once, and the rest happens in a completion listener: it copies every key the client
 * holds, saves the version name only when the fetch activated new values, and logs the outcome
 * with elapsed time. markReady runs after the listener's try block whether the fetch succeeded or
 * not.
 */
package com.taltavik.riextensions.remoteConfig.providers;


import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.remoteConfig.RemoteConfigProviderAbstract;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;


import java.util.Set;

/**
 * Remote config values fetched through the FirebaseRemoteConfig client; which keys are readable is decided by
 * getStoredKeys.
 */
public class FireBaseRemoteConfigProvider extends RemoteConfigProviderAbstract {
    /**
     * Set only in loadConfig; getString, fetchConfig and getStoredKeys dereference it, so
     * loadConfig must run before any of them.
     */
    public FirebaseRemoteConfig remoteConfig;

    @Override
    public void loadConfig(final DictionaryKeyValue configKeys) {

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // On a first run the empty default never equals the version name, so the cache is reset;
        // after an app update the saved name differs and the reset happens again.
        if (!Storage.getString("last_cached_version_name", "").equals(Utility.getAppVersionName())) {
            remoteConfig.reset();
        }
        fetchConfig(configKeys);
    }

    @Override
    public String getString(String key) {
        return remoteConfig.getString(key);
    }

    public final void fetchConfig(final DictionaryKeyValue configkeys) {

        long start = System.currentTimeMillis();

        // The listener is not bound to any activity, so it still runs if the app is left before
        // the fetch completes.
        remoteConfig.fetchAndActivate().addOnCompleteListener(
                new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        try {
                            //Adding Firebase Values To Config Keys Dictionary
                            Set<String> inputConfigKeys = getStoredKeys();
                            for (String key : inputConfigKeys) {
                                try {
                                    configkeys.put(key, remoteConfig.getString(key));
                                } catch (Exception ignored) {
                                    ignored.printStackTrace();
                                }
                            }


                            if (task.isSuccessful()) {
                                // The result is true only when fetched values were activated, so
                                // the version name is saved only on a real update.
                                boolean updated = task.getResult();
                                if (updated) {
                                    Storage.setString("last_cached_version_name", Utility.getAppVersionName());
                                }
                                logKeyValue("FirebaseRemoteConfig", "Config params updated: " + updated + "Thread " + Utility.isMainThread() + "Time = " + (System.currentTimeMillis() - start));
                            } else {
                                logKeyValue("FirebaseRemoteConfig", "Config params fetch failed: ");
                            }
                        } catch (Exception ignored) {
                            InitTracker.initFailed("FirebaseRC");
                            ignored.printStackTrace();
                        }
                        markReady();
                    }
                });
        logKeyValue("FirebaseRemoteConfig", "Waiting For fetch to complete");



    }

    public final Set<String> getStoredKeys() {
        // An empty prefix matches every key, so this returns all keys known to the client.
        return remoteConfig.getKeysByPrefix("");
    }
}
