/*
 * Runs the download on a background thread while the game thread polls. The worker sets the
 * volatile finished flag, and update clears it and switches view depending on whether the bundle
 * ended up preloaded. paint only shows the message in the middle of the screen.
 */
package com.taltavik.newgameproject;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Downloads the current level's asset bundle (up to three tries, on its own thread) and starts
 * the level once it is there; when every try failed it returns to the home view.
 */
public class ViewDownloader extends GameView {
    public static final String message = "DOWNLOADING...";
    public String bundleName;
    /**
     * Volatile so the game thread sees the worker's write.
     */
    public volatile boolean finished;

    public ViewDownloader() {
        super("ViewDownloader", 999);
        // Assigned before the thread starts, so the worker sees the value.
        bundleName = LevelInfo.getBundleName(LevelInfo.getCurrentLevel());
        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetsBundleManager.preloadWithRetries(bundleName, false);
                finished = true;
            }
        }).start();
    }

    @Override
    public void update() {
        if (finished) {
            // Cleared first so switchTo runs only once.
            finished = false;
            // Switches to view 500 when the bundle is preloaded and to 505 otherwise.
            switchTo(AssetsBundleManager.isPreloaded(bundleName) ? 500 : 505);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // The text is drawn at scale 2 while its width is subtracted only once; with a width
        // measured at scale 1, that centres the text.
        Bitmap.drawTextScaledTinted(batch, message, GameManager.screenWidth / 2f - Bitmap.getTextWidth(message), GameManager.screenHeight / 2f, 255, 255, 255, 255, 2);
    }

    @Override
    public void deallocate() {
    }
}
