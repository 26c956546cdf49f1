/*
 * A debug text that sits near the screen centre and fades out. It records its start time when
 * built and is drawn each frame until its duration in milliseconds has passed.
 */
package com.taltavik.ext_gamemanager.debug;

import com.taltavik.platform.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ToastMessage {


    public long startTime;
    public int duration;
    public String text;
    public int x, y, alpha;

    public ToastMessage(String text, int duration) {
        this.text = text;
        this.duration = duration;
        this.startTime = PlatformService.getTimeMillis();
        // x centres the text, drawn at scale 0.8, on half of getClientCount(). y sits 1.6 line
        // heights above half of getClientInt().
        this.x = (int) (ExtensionGDX.getClientCount() / 2 - Bitmap.getTextWidth(text) / 2 * 0.8f);
        this.y = (int) (ExtensionGDX.getClientInt() / 2.0f - Bitmap.getLineHeight() * 2 * 0.8f);
        alpha = 255;
    }

    public boolean draw(PolygonSpriteBatch spriteBatch, int yIndex) {
        long passed = PlatformService.getTimeMillis() - startTime;
        if (passed > duration)
            return true;
        // Each step in the stack index raises the toast by 0.8 line heights.
        Bitmap.drawTextRotated(spriteBatch, text, x, y - Bitmap.getLineHeight() * (yIndex) * 0.8f, 255, 100, 0, alpha, 0.8f, 0f, 0f, 0f);
        // Alpha is computed after drawing, so it applies from the next frame on. With a duration
        // of 2000 and 500 ms passed it becomes 191.
        alpha = (int) (255 * (1 - passed / (float) duration));

        return false;
    }


}
