package com.taltavik.newgameproject.android;

import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ExtensionManager;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

/**
 * The Android start: the game's view in a layout that also holds the loading spinner.
 */
public class AndroidLauncher extends AndroidApplication {
    public static ProgressBar progressBar;
    public RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionManager.onCreate(this);
        layout = new RelativeLayout(this);
        layout.addView(initializeForView(new GameGDX(new PlatformUtilitiesAndroid(this)), new AndroidApplicationConfiguration()));
        ProgressSpiner.createSpinner(layout, this);
        setContentView(layout);
    }

    /** Starts the service layer (ads, purchases, analytics, remote config, push). */
    public void initSdks() {
        ExtensionManager.initialize();
    }
}
