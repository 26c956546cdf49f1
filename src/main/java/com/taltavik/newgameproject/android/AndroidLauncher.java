/*
 * Hosts the game on Android. onCreate hands the activity to the extension layer, then wraps the
 * libGDX view built from GameGDX and the Android platform utilities in a RelativeLayout, with the
 * progress spinner on top. initSdks is called later, from the game side. It gathers the package
 * names and every appConfig.json entry into one dictionary, then configures and initializes the
 * extension manager. Each lifecycle, activity-result and permission callback goes to
 * ExtensionManager after the superclass has handled it, except onDestroy, which forwards first.
 */
package com.taltavik.newgameproject.android;

import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The Android start: the game's view in a layout that also holds the loading spinner.
 */
public class AndroidLauncher extends AndroidApplication {
    public static ProgressBar progressBar;
    public RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extension layer receives the activity before the game view or layout exists.
        ExtensionManager.onCreate(this);
        layout = new RelativeLayout(this);
        layout.addView(initializeForView(new GameGDX(new PlatformUtilitiesAndroid(this)), new AndroidApplicationConfiguration()));
        // The spinner is added after the game view, so in the RelativeLayout it draws over it.
        ProgressSpiner.createSpinner(layout, this);
        setContentView(layout);
    }

    /**
     * Starts the service layer (ads, purchases, analytics, remote config, push), once the game has
     * made the extension layer (GameGDX.create, through PlatformUtilities.initialize). Its ids are
     * the app's, and the keys of the assets' appConfig.json (the ad networks' ids).
     */
    public void initSdks() {
        DictionaryKeyValue ids = new DictionaryKeyValue();
        ids.put("applicationPackage", getPackageName());
        ids.put("mainActivityPackage", getClass().getName());
        // A missing or unreadable config is printed and skipped, and whatever ids were put before
        // the failure are still passed on.
        try {
            JSONObject appConfig = new JSONObject(Gdx.files.internal("appConfig.json").readString());
            for (Iterator<String> keys = appConfig.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every top-level key is added after the two package entries, so a config key with
                // the same name replaces one of them.
                ids.put(key, appConfig.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The ids are handed over before initialize runs, and null is passed as the third
        // argument.
        ExtensionManager.configure(this, ids, null);
        ExtensionManager.initialize();
    }

    /* The activity's lifecycle goes on to the service layer. */
    @Override
    protected void onStart() {
        super.onStart();
        ExtensionManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExtensionManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExtensionManager.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ExtensionManager.onStop();
    }

    @Override
    protected void onDestroy() {
        // The service layer is told of the exit before the activity is torn down, the reverse of
        // the order in the other callbacks.
        ExtensionManager.onExit(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ExtensionManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ExtensionManager.onPermissionResult(requestCode, permissions, grantResults);
    }
}
