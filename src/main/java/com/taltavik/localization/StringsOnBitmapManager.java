/*
 * Keeps two static lookup tables shared by the whole program: arrays of texts keyed by image path,
 * and fonts keyed by name.
 */
package com.taltavik.localization;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Texts drawn over images, by image path without its extension, and the fonts they share by name.
 * A Bitmap loaded from a path found here draws these texts over itself.
 */
public class StringsOnBitmapManager {
    public static DictionaryKeyValue<String, StringOnBitmap[]> stringsMap = new DictionaryKeyValue<>();
    /**
     * Fonts are stored once by name, so many texts can use the same GameFont object.
     */
    public static DictionaryKeyValue<String, GameFont> loadedFonts = new DictionaryKeyValue<>();
}
