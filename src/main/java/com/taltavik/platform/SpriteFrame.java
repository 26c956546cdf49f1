/*
 * Loads the frames of a packed sprite sheet: the text file path + ".sprites" holds one <spr> entry
 * per frame, and path + ".png" is the sheet image. loadFrames counts the entries, then reads each
 * entry's name, packed rectangle (x, y, w, h) and trim fields (fx, fy, fw, fh) by searching for
 * each attribute after the previous one. It cuts one sub-bitmap per frame from a single shared
 * sheet. disposeAll releases the bitmaps and sheets of frames passed in a two-dimensional Object
 * array.
 */
package com.taltavik.platform;

import java.io.IOException;
import java.util.ArrayList;

public class SpriteFrame {
    private static java.util.List<SpriteFrame> list = new ArrayList<>();

    public Bitmap bitmap;
    public Bitmap sheet;

    public int offsetX;
    public int offsetY;
    public int trimWidth;
    public int trimHeight;

    /**
     * Every element is cast to SpriteFrame, so a row holding anything else throws
     * ClassCastException; fields are set to null after disposal so a repeated call skips them.
     */
    public static void disposeAll(Object[][] frames) {
        for (Object[] row : frames) {
            for (Object o : row) {
                SpriteFrame f = (SpriteFrame) o;
                if (f.bitmap != null) {
                    f.bitmap.dispose();
                    f.bitmap = null;
                }

                if (f.sheet != null) {
                    f.sheet.dispose();
                    f.sheet = null;
                }
            }
        }
    }

    public static SpriteFrame[] load(String path) throws IOException {
        return loadFrames(path);
    }

    public static SpriteFrame[] loadFrames(String path) throws IOException {
        // "Images\\a\\b" (Windows separators) is read as "Images/a/b"
        path = path.replace('\\', '/');

        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);

        // A trailing separator is removed first so "Images/a/" reads "Images/a.sprites".
        String data = LoadResources.readText(path + ".sprites");
        int numFrames = 0;
        int pos = 0;
        // Counts occurrences of "<spr" to size the array before anything is parsed.
        do {
            pos = data.indexOf("<spr", pos + 1);
            if (pos == -1)
                break;
            numFrames++;
        } while (true);

        SpriteFrame[] frames = new SpriteFrame[numFrames];

        int pt = 0;

        // One sheet bitmap is shared by every frame of this load.
        Bitmap sheet = new Bitmap(path + ".png");

        for (int i = 0; i < numFrames; i++) {
            frames[i] = new SpriteFrame();
            frames[i].sheet = sheet;

            // Each attribute is searched from the previous attribute's start, so an entry must
            // list name, x, y, w, h, fx, fy, fw, fh in that order; the added 6 skips the
            // characters of name=" to reach the value.
            int nameStart = data.indexOf("name=\"", data.indexOf("<spr", pt)) + 6;
            String name = data.substring(nameStart, data.indexOf("\"", nameStart));

            // Adding 3 skips x=" so for x="12" the value runs from the 1 up to the next quote,
            // giving 12.
            int xStart = data.indexOf("x=\"", nameStart) + 3;
            int x = Integer.parseInt(data.substring(xStart, data.indexOf("\"", xStart)));

            int yStart = data.indexOf("y=\"", xStart) + 3;
            int y = Integer.parseInt(data.substring(yStart, data.indexOf("\"", yStart)));

            int wStart = data.indexOf("w=\"", yStart) + 3;
            int w = Integer.parseInt(data.substring(wStart, data.indexOf("\"", wStart)));

            int hStart = data.indexOf("h=\"", wStart) + 3;
            int h = Integer.parseInt(data.substring(hStart, data.indexOf("\"", hStart)));

            // trim info

            int fxStart = data.indexOf("fx=\"", hStart) + 4;
            int fxEnd = data.indexOf("\"", fxStart);
            frames[i].offsetX = Integer.parseInt(data.substring(fxStart, fxEnd));

            int fyStart = data.indexOf("fy=\"", fxStart) + 4;
            int fyEnd = data.indexOf("\"", fyStart);
            frames[i].offsetY = Integer.parseInt(data.substring(fyStart, fyEnd));

            int fwStart = data.indexOf("fw=\"", fyStart) + 4;
            int fwEnd = data.indexOf("\"", fwStart);
            frames[i].trimWidth = Integer.parseInt(data.substring(fwStart, fwEnd));

            int fhStart = data.indexOf("fh=\"", fwStart) + 4;
            int fhEnd = data.indexOf("\"", fhStart);
            frames[i].trimHeight = Integer.parseInt(data.substring(fhStart, fhEnd));

            // The bitmap uses the packed rectangle; trim values are stored unchanged.
            frames[i].bitmap = Bitmap.subBitmap(sheet, x, y, w, h);

            frames[i].bitmap.path += "/" + name;

            // continue searching after the current sprite's attributes
            pt = data.indexOf("<spr", fhEnd);
        }

        // With no entries the array is empty, though the sheet has still been loaded.
        return frames;
    }
}
