package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * One glyph of a GameFont: its image, how far it moves the pen and its vertical offset. TAB marks
 * a tab character in a converted string.
 */
public class FontSprite {
    public static final FontSprite TAB = new FontSprite();

    public Bitmap bitmap;
    public float advance;
    public float offsetY;
}
