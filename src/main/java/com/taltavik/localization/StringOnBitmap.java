package com.taltavik.localization;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.io.IOException;

public class StringOnBitmap {
    public String text; // The string to show on screen
    public float scale;
    /**Fraction of the string width by which the string is shifted left*/
    public float widthFactor;
    /**Fraction of the font height by which the string is shifted up*/
    public float heightFactor;

    /**
     * -999 means no upper limit on the scale.
     */
    public float maxScale;
    public String fontName; // font asset name for an object for loading
    public GameFont font; // used to show the text on screen
    public float offsetX, offsetY;
    public boolean isHidden;
    public boolean shrinkToFit; //Shrink so that the string fits inside the width of the bitmap
    public boolean growWithScale; //If this is set to true, the string will scale up with the rootbone.
    /** The text stands in for the image: Bitmap.paintBitmap then draws the text alone. */
    public boolean hidesBitmap;

    public void draw(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, float scaleX, float scaleY) {
        // Example: scale 1 with scaleX 1.5 gives 1.5. With growWithScale set, any scaleX of 1 or
        // less keeps plain scale, so the text never shrinks with the bone.
        float newScale = scale +scaleX-1;
        if(growWithScale && scaleX <= 1)
            newScale = scale;

        if(maxScale != -999){
            if(newScale > maxScale)
                newScale = maxScale;
        }

        if(shrinkToFit) {
            // Shrinks in 0.01 steps until the text plus four spaces of margin fits the scaled
            // bitmap width.
            while (font.getStringWidth(text + "    ") * newScale > bitmap.getWidth() * scaleX) {
                newScale -= .01f;
            }
        }

        // Moves back by half the bitmap's growth to keep the text centred. Offsets are fractions
        // of the scaled bitmap size.
        x += -(bitmap.getWidth() * (scaleX-1))/2;
        x += offsetX * (bitmap.getWidth() * scaleX);

        y += -(bitmap.getHeight() * (scaleY-1))/2;
        y += offsetY * (bitmap.getHeight() * scaleY);


        x-= (font.getStringWidth(text)*newScale) * widthFactor;
        y-= (font.getFontHeight() * newScale) * heightFactor;

        font.drawString(text, spriteBatch, x, y,
                255, 255, 255, 255, newScale, newScale);
    }

    public void loadFont() {
        try {
            font = StringsOnBitmapManager.loadedFonts.get(fontName);
            if (font == null) {
                font = new GameFont(fontName);
                StringsOnBitmapManager.loadedFonts.put(fontName, font);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Called by Bitmap when it loads the image the text goes on. */
    public void load() {
        loadFont();
    }
}
