/*
 * Collects on-screen debug output (timed toast messages, named values and queued sprite draws) in
 * static lists and paints it once per call to drawToasts. The static helpers all route through one
 * lazily created instance: showMessage and its aliases end in showToast, and addDebugValue and its
 * aliases write into the value map. The constructor creates the toasts list, so the instance has
 * to exist before drawToasts is called. showToast drops messages in release builds and once the
 * stacked toasts would pass 90% of getClientInt().
 */
package com.taltavik.debug;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.debug.ToastMessage;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DebugScreenDisplay {

    public static DebugScreenDisplay instance;
    public static ArrayList<ToastMessage> toasts;
    /** Sprite draws queued by Bitmap while it had no batch; drawn and cleared with the toasts. */
    public static ArrayList<DebugDrawable> drawables = new ArrayList<>();
    /** Named values shown one per line at the top left, in the order first added. */
    public static LinkedHashMap<String, String> debugValues = new LinkedHashMap<>();
    public static boolean trackDrawArea;

    /**
     * Replaces the static toasts list, so building a second instance discards any toasts already
     * queued.
     */
    public DebugScreenDisplay() {
        toasts = new ArrayList<ToastMessage>();
    }

    public static DebugScreenDisplay getInstance() {
        if (instance == null)
            instance = new DebugScreenDisplay();
        return instance;
    }

    public static void showMessage(String text, int durationInMs) {
        getInstance().showToast(text, durationInMs);
    }

    public static void addMessage(String text, int durationInMs) {
        showMessage(text, durationInMs);
    }

    public static void addDebugMessage(String text, int durationInMs) {
        showMessage(text, durationInMs);
    }

    public static void showTimedMessage(String text, int durationInMs) {
        showMessage(text, durationInMs);
    }

    public static void addDebugText(String text, int durationInMs) {
        showMessage(text, durationInMs);
    }

    public static void addDebugValue(String key, Object value) {
        debugValues.put(key, String.valueOf(value));
    }

    public static void addDebugText(String key, Object value) {
        addDebugValue(key, value);
    }

    public static void print(String key, Object value) {
        addDebugValue(key, value);
    }

    public static void clearDebugValues() {
        debugValues.clear();
    }

    /**
     * Draws the queued drawables first, then the values, then the toasts, so later items paint
     * over earlier ones. Value rows start at y 10 and step by half a line height; with a line
     * height of 40 they sit at y 10, 30 and 50, drawn at scale 0.5 with colour 255,255,0,255.
     */
    public void drawToasts(PolygonSpriteBatch spriteBatch) {
        for (int i = 0; i < drawables.size(); i++)
            drawables.get(i).draw(spriteBatch);
        drawables.clear();
        int line = 0;
        for (String key : debugValues.keySet())
            Bitmap.drawTextScaledTinted(spriteBatch, key + " " + debugValues.get(key), 10, 10 + line++ * Bitmap.getLineHeight() * 0.5f, 255, 255, 0, 255, 0.5f);
        for (int i = 0; i < toasts.size(); i++) {
            // draw returns true once a toast has expired; stepping i back after the removal keeps
            // the next toast from being skipped, and the ones below move up a slot.
            if (toasts.get(i).draw(spriteBatch, i)) {
                toasts.remove(i);
                i--;
            }
        }
    }

    public void showToast(String text, int durationInMs) {

        if (ExtensionGDX.clientInterface.isReleaseBuild())
            return;


        // Each toast takes 0.8 line heights. With a line height of 40 and getClientInt() of 720
        // the limit is 648, so a new toast is dropped once 21 are queued (21 × 32 = 672).
        if (toasts.size() * 0.8f * Bitmap.getLineHeight() > ExtensionGDX.getClientInt() * 0.90f) //control toasts Display
            return;
        toasts.add(new ToastMessage(text, durationInMs));

    }
}
