package com.taltavik.gamemanager.customGuiOBjects;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;

/**
 * Assets the GUI views share, loaded once at the start: the yellow font the save-me screens write
 * prices with.
 */
public class GuiViewAssetCacher {
    public static GameFont font;

    public static void load() {
        if (font != null) {
            return;
        }
        try {
            font = new GameFont("fonts/yellow/fonts");
        } catch (Exception e) {
            Debug.logException("GuiViewAssetCacher.load", e);
        }
    }
}
