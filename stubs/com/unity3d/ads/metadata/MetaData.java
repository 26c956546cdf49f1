/*
 * Stand-in for the Unity Ads SDK's MetaData (not served as a jar): values set are kept in the
 * app's preferences on commit.
 */
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    final Context context;
    final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
        this.context = context;
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        SharedPreferences.Editor editor = context.getSharedPreferences("unityads_metadata", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : values.entrySet())
            editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
        editor.commit();
    }
}
