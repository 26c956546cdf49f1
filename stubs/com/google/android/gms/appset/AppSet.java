/*
 * Stand-in for Google Play services' app set id (play-services-appset is an AAR, not served as a
 * jar): the id is a random UUID kept in this app's own preferences, scope SCOPE_APP.
 */
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class AppSet {

    public static AppSetIdClient getClient(final Context context) {
        return new AppSetIdClient() {
            @Override
            public Task<AppSetIdInfo> getAppSetIdInfo() {
                SharedPreferences prefs = context.getSharedPreferences("appset_id", Context.MODE_PRIVATE);
                String id = prefs.getString("id", null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString("id", id).commit();
                }
                // Returns an already complete task; the preference read and write run on the
                // calling thread.
                return Tasks.forResult(new AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP));
            }
        };
    }
}
