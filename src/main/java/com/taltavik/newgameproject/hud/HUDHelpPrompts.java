/*
 * Keeps four prompt bitmaps and two visibility flags as static state shared by every caller.
 * releaseBitmaps and deallocate both dispose each bitmap that is set and then null all four, so
 * repeated calls skip what is already gone. resetFirstPrompt and resetSecondPrompt each clear only
 * their own flag. The visibility, input and hide methods have empty bodies.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class HUDHelpPrompts {
    public static Bitmap firstPromptBitmap;
    public static Bitmap secondPromptBitmap;
    public static Bitmap thirdPromptBitmap;
    public static Bitmap fourthPromptBitmap;
    public static boolean firstPromptVisible = false;
    public static boolean secondPromptVisible = false;

    public static void setVisible(boolean isVisible) {

    }

    public static void releaseBitmaps() {
        setVisible(false);
        // The null check skips prompts that were never loaded. Nulling the field right after means
        // a second call cannot dispose the same bitmap again.
        if (firstPromptBitmap != null) {
            firstPromptBitmap.dispose();
        }
        firstPromptBitmap = null;
        if (secondPromptBitmap != null) {
            secondPromptBitmap.dispose();
        }
        secondPromptBitmap = null;
        if (thirdPromptBitmap != null) {
            thirdPromptBitmap.dispose();
        }
        thirdPromptBitmap = null;
        if (fourthPromptBitmap != null) {
            fourthPromptBitmap.dispose();
        }
        fourthPromptBitmap = null;
    }

    public static void resetFirstPrompt() {
        firstPromptVisible= false;
    }

    public static void resetSecondPrompt() {
        secondPromptVisible= false;
    }

    /**
     * Same effect as releaseBitmaps, except that every reference is nulled only after all four
     * disposals.
     */
    public static void deallocate() {
        setVisible(false);
        if (firstPromptBitmap != null) {
            firstPromptBitmap.dispose();
        }
        if (secondPromptBitmap != null) {
            secondPromptBitmap.dispose();
        }
        if (thirdPromptBitmap != null) {
            thirdPromptBitmap.dispose();
        }
        if (fourthPromptBitmap != null) {
            fourthPromptBitmap.dispose();
        }
        firstPromptBitmap = null;
        secondPromptBitmap = null;
        thirdPromptBitmap = null;
        fourthPromptBitmap = null;
    }

    public static void handlePress(PolygonSpriteBatch g, Point point) {

    }

    public static void handleDrag(PolygonSpriteBatch g, Point point) {

    }

    public static void handleRelease(PolygonSpriteBatch g, Point point) {

    }

    public static void hide() {

    }
}
