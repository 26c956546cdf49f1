/*
 * Pools bolt sprites drawn as lines. obtain takes a free Bolt or makes a new one, then gives it a
 * cached bitmap, its end points and a started timer. The caller updates and paints the bolt each
 * frame and calls free once update reports it done. Bitmaps are loaded once per name and shared by
 * all bolts.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;

/**
 * The bolts of chain lightning, thunder and tethers: an image (Images/GameObjects/lightning/name)
 * stretched from one point to another for a while. Finished bolts are kept for reuse.
 */
public class lightningBoltPool {
    public static ArrayList<Bolt> freeBolts = new ArrayList<>();
    public static DictionaryKeyValue<String, Bitmap> bitmaps = new DictionaryKeyValue<>();

    public static void createPool() {
        // Replaces the free list, which drops the spare bolts; the cached bitmaps are kept.
        freeBolts = new ArrayList<>();
    }

    public static Bolt obtain(String imageName, float fromX, float fromY, float toX, float toY, float seconds) {
        // Takes from the end, so the most recently freed bolt is reused first.
        Bolt bolt = freeBolts.isEmpty() ? new Bolt() : freeBolts.remove(freeBolts.size() - 1);
        bolt.bitmap = bitmaps.get(imageName);
        if (bolt.bitmap == null) {
            bolt.bitmap = new Bitmap("Images/GameObjects/lightning/" + imageName);
            bitmaps.put(imageName, bolt.bitmap);
        }
        bolt.from.set(fromX, fromY);
        bolt.to.set(toX, toY);
        bolt.timer.setDuration(seconds);
        bolt.timer.start();
        return bolt;
    }

    public static void free(Bolt bolt) {
        // A bolt already in the list is not added again, so one bolt is never handed to two
        // callers.
        if (!freeBolts.contains(bolt))
            freeBolts.add(bolt);
    }

    public static class Bolt {
        public Bitmap bitmap;
        public Point from = new Point(), to = new Point();
        public Timer timer = new Timer(1);

        /** True once the bolt has been shown for its time. */
        public boolean update() {
            return timer.update();
        }

        public void paint(PolygonSpriteBatch g, Point cameraPoint) {
            float length = (float) Math.sqrt((to.x - from.x) * (to.x - from.x) + (to.y - from.y) * (to.y - from.y));
            // Returns before the scale below could divide by a zero width, and skips bolts of zero
            // length.
            if (bitmap == null || bitmap.getWidth() == 0 || length == 0)
                return;
            float angle = MathUtils.atan2(from.y - to.y, to.x - from.x) * MathUtils.radiansToDegrees;
            // The image's middle line runs through from, and the image is stretched by length /
            // width: a 64-wide image from (0, 0) to (128, 0) gets an x scale of 2 and an angle of
            // 0.
            Bitmap.drawBitmapAtPoint(g, bitmap, from.x, from.y - bitmap.getHeight() / 2f, -1, -1, -1, -1, 0, bitmap.getHeight() / 2f, angle,
                    length / bitmap.getWidth(), 1, cameraPoint);
        }
    }
}
