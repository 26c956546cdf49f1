package com.taltavik.ext_gamemanager.debug;

import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.ArrayList;

public class DebugScreenDisplay {

    public static DebugScreenDisplay instance;
    public static ArrayList<ToastMessage> toasts;

    public DebugScreenDisplay() {
        toasts = new ArrayList<ToastMessage>();
    }

    public static DebugScreenDisplay getInstance() {
        if (instance == null)
            instance = new DebugScreenDisplay();
        return instance;
    }

    public void drawToasts(PolygonSpriteBatch spriteBatch) {
        // The index steps back after a removal so the toast shifted into this slot still draws
        // this frame; a toast's slot index sets its vertical offset.
        for (int i = 0; i < toasts.size(); i++) {
            if (toasts.get(i).draw(spriteBatch, i)) {
                toasts.remove(i);
                i--;
            }
        }
    }

    public void showToast(String text, int durationInMs) {

        if (ExtensionGDX.clientInterface.getDisplayScale())
            return;


        // No new toast once the stack of 0.8-scaled lines would pass 90% of getClientInt().
        if (toasts.size() * 0.8f * Bitmap.getLineHeight() > ExtensionGDX.getClientInt() * 0.90f) //control toasts Display
            return;
        toasts.add(new ToastMessage(text, durationInMs));

    }
}
