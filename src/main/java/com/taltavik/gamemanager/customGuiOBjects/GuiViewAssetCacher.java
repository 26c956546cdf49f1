/*
 * Loads the shared GUI atlas and font once; a non-null font marks loading as done.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.platform.Bitmap;

/**
 * Assets the GUI views share, loaded once at the start: the yellow font the save-me screens write
 * prices with, and the packed atlas of the buttons and bars the menus and result screens draw.
 */
public class GuiViewAssetCacher {
    public static GameFont font;

    public static void load() {
        if (font != null) {
            return;
        }
        Bitmap.registerAtlas("Images/GUI/TabbedView/packed/package");
        // A failed font load is only logged. font stays null, so the next load() registers the
        // atlas again and retries.
        try {
            font = new GameFont("fonts/yellow/fonts");
        } catch (Exception e) {
            Debug.logException("GuiViewAssetCacher.load", e);
        }
    }
}
