/*
 * A screen element with a position, a hit box and an optional set of bitmap frames, made through
 * static factories that all end in createEmpty. createEmpty fixes the size and calls setPosition,
 * which together with setScale keeps the hit box centred on posX, posY at width and height times
 * scale; containsPoint and its aliases test touches against that box. render chooses what to draw
 * by objectType, nextFrame and onRelease step frameIndex for pressed states, and deallocate and
 * its aliases dispose the frames.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GUIObject {
    public float posX;
    public float posY;
    public int width;
    public int height;
    /**
     * Hit box edges in screen pixels, recomputed only by setPosition and setScale from the centre,
     * size and scale; after changing width or height one of them must run again or the box keeps
     * the old size.
     */
    public int hitLeft;
    public int hitRight;
    public int hitTop;
    public int hitBottom;
    /**
     * Indexed by frameIndex in render; null for plain and text objects and after deallocate.
     */
    public Bitmap[] frames;
    public int frameIndex;
    /**
     * render also needs hasBitmap to be true before it looks at this value.
     */
    public short objectType;
    public boolean hasBitmap;
    public GUIObjectEventListener eventListener = null;
    public float scale = 1.0f;
    public int objectId;
    public String text;

    /*
        Object Type values for different types of GUIObjects
        Regular : draws nothing, update does nothing(0)
        Text: Prints text with a debug frame instead of using Bitmaps(3)
        Any other value draws the current frame
         */
    public static GUIObject createWithFrame(int id, int frameNo, int numFrames, Bitmap frame, float width, float height) {
        // The second and third arguments land in createEmpty's posX and posY, so frameNo and
        // numFrames act as the object's centre; createFromBitmap and createImage rely on this to
        // pass their positions.
        GUIObject ret = createEmpty(id, frameNo, numFrames, width, height);
        // A single-frame array, so nextFrame keeps frameIndex at 0.
        ret.frames = new Bitmap[1];
        ret.frames[0] = frame;
        ret.frameIndex = 0;
        ret.objectType = 1;
        ret.hasBitmap = true;
        return ret;

    }

    public static GUIObject createEmpty(int id, int posX, int posY, float w, float h) {

        GUIObject ret = new GUIObject(id);
        // Width and height are truncated before setPosition runs, so the hit box is built from the
        // truncated size at scale 1; for example, w 40.9 gives width 40.
        ret.width = (int) w;
        ret.height = (int) h;
        ret.setPosition(posX, posY);
        ret.objectType = 0;
        ret.hasBitmap = false;
        return ret;
    }

    public static GUIObject createFromBitmap(int id, float posX, float posY, Bitmap bmp) {
        return createWithFrame(id, (int) posX, (int) posY, bmp, bmp.getWidth(), bmp.getHeight());
    }

    public boolean containsPoint(int x, int y) {
        // The comparisons are strict: with posX 100 and width 40, hitLeft is 80 and hitRight 120,
        // so x 81 to 119 hits while 80 and 120 miss.
        boolean ret =
                x > hitLeft && x < hitRight &&
                y > hitTop && y < hitBottom;
        return ret;
    }

    public void deallocate() {
        // A null frames array, as on text or empty objects or on a second call, throws inside the
        // loop and is swallowed; frames is set to null afterwards either way.
        try {
            for (int i = 0; i < frames.length; i++) {
                frames[i].dispose();
            }
        } catch (Exception e) {

        }
        frames = null;
    }

    public void render(PolygonSpriteBatch g) {
        if (!hasBitmap) return;
        if (objectType != 0) {
            if (objectType != 3) {
                // Draws the frame at its own size centred on posX, posY, with the origin at its
                // middle so scale grows it about the centre; the hit box instead comes from width
                // and height, which factories such as createScaledButton can set apart from the
                // bitmap size.
                Bitmap.drawAt(g, frames[frameIndex], (int) posX - frames[frameIndex].getWidth() / 2, (int) posY - frames[frameIndex].getHeight() / 2, frames[frameIndex].getWidth() / 2, frames[frameIndex].getHeight() / 2, 0, scale, scale);
            } else {
                // Text boxes use the shared Bitmap.font: a white rectangle from the hit box's
                // top-left corner, a red outline along the hit box, and red text centred on posX,
                // posY by its measured width and line height.
                float width = Bitmap.font.measureWidth(text);
                float height = Bitmap.font.getLineHeight();
                Bitmap.drawRect(g, hitLeft, hitTop, this.width, this.height, 255, 255, 255, 255);

                Bitmap.drawLine(g, hitLeft, hitTop, hitRight, hitTop, 1, 255, 0, 0, 255);
                Bitmap.drawLine(g, hitRight, hitTop, hitRight, hitBottom, 1, 255, 0, 0, 255);
                Bitmap.drawLine(g, hitLeft, hitTop, hitLeft, hitBottom, 1, 255, 0, 0, 255);
                Bitmap.drawLine(g, hitLeft, hitBottom, hitRight, hitBottom, 1, 255, 0, 0, 255);

                Bitmap.drawTextClipped(g, text, (int) (posX - width / 2), (int) (posY - height / 2), 255, 0, 0, 255);
            }
        }
    }

    public void setPosition(float posX, float posY) {
        this.posX = posX;
        this.posY = posY;
        // Example: posX 100, width 40 and scale 1.5 give a half-width of 30, so hitLeft is 70 and
        // hitRight 130; width, height and scale are read here, so they must be set first.
        hitLeft = (int) (posX - width * scale / 2);
        hitRight = (int) (posX + width * scale / 2);
        hitTop = (int) (posY - height * scale / 2);
        hitBottom = (int) (posY + height * scale / 2);
    }

    public void update() {

    }

    public void setScale(float scale) {
        // Keeps the current centre and only resizes the box around it.
        this.scale = scale;
        hitLeft = (int) (posX - width * scale / 2);
        hitRight = (int) (posX + width * scale / 2);
        hitTop = (int) (posY - height * scale / 2);
        hitBottom = (int) (posY + height * scale / 2);
    }

    public String toString() {
        return super.toString() + " ID : " + objectId;
    }

    /** A box showing text (objectType 3), w by h, centred on x, y. */
    public static GUIObject createText(int id, String text, int x, int y, int w, int h) {
        GUIObject ret = createEmpty(id, x, y, w, h);
        ret.text = text;
        ret.objectType = 3;
        ret.hasBitmap = true;
        return ret;
    }

    /** Frames to step through (normal, pressed ...), centred on x, y; the hit box is w by h. */
    public static GUIObject createFrames(int id, int x, int y, Bitmap[] frames, float w, float h) {
        GUIObject ret = createEmpty(id, x, y, w, h);
        ret.frames = frames;
        ret.frameIndex = 0;
        ret.objectType = 1;
        ret.hasBitmap = true;
        return ret;
    }

    public static GUIObject createImage(int id, float x, float y, Bitmap bmp, float w, float h) {
        return createWithFrame(id, (int) x, (int) y, bmp, w, h);
    }

    public static GUIObject createButton(int id, int x, int y, Bitmap bmp) {
        return createFromBitmap(id, x, y, bmp);
    }

    public static GUIObject createScaledButton(int id, int x, int y, Bitmap bmp, int w, int h) {
        return createWithFrame(id, x, y, bmp, w, h);
    }

    public static GUIObject createStateButton(int id, int x, int y, Bitmap[] frames, int w, int h) {
        return createFrames(id, x, y, frames, w, h);
    }

    /** Sized by its first frame. */
    public static GUIObject createAnimationUnscaled(int id, int x, int y, Bitmap[] frames) {
        return createFrames(id, x, y, frames, frames[0].getWidth(), frames[0].getHeight());
    }

    public static GUIObject createAnimationScaled(int id, int x, int y, Bitmap[] frames, float scale) {
        GUIObject ret = createAnimationUnscaled(id, x, y, frames);
        ret.setScale(scale);
        return ret;
    }

    /** Frames with a name; padding widens the hit box on every side (small arrows are easier to touch). */
    public static GUIObject createLabeledAnimation(int id, String label, int x, int y, Bitmap[] frames, int objectType, int padding) {
        // Example: 32-pixel frames with padding 8 give a 48-pixel hit box, while render still
        // draws the frame at 32 pixels.
        GUIObject ret = createFrames(id, x, y, frames, frames[0].getWidth() + 2 * padding, frames[0].getHeight() + 2 * padding);
        ret.text = label;
        // Passing 0 here makes render draw nothing.
        ret.objectType = (short) objectType;
        return ret;
    }

    /** Shows the next frame, after the last the first (normal and pressed take turns). */
    public void nextFrame() {
        if (frames != null && frames.length > 0) {
            // Example with two frames: index 0 goes to 1, and 1 wraps back to 0.
            frameIndex = (frameIndex + 1) % frames.length;
        }
    }

    /** The touch ended: back to the first frame. */
    public void onRelease() {
        frameIndex = 0;
    }

    /** The current frame with its own scale, e.g. -1, 1 mirrors it. */
    public void renderScaled(PolygonSpriteBatch g, float scaleX, float scaleY) {
        if (!hasBitmap || frames == null) return;
        Bitmap frame = frames[frameIndex];
        // Same placement as render, but the drawn scale is the object scale times scaleX and
        // scaleY; objectType is not consulted here.
        Bitmap.drawAt(g, frame, (int) posX - frame.getWidth() / 2, (int) posY - frame.getHeight() / 2, frame.getWidth() / 2, frame.getHeight() / 2, 0, scale * scaleX, scale * scaleY);
    }

    public void paint(PolygonSpriteBatch g) {
        render(g);
    }

    public void draw(PolygonSpriteBatch g) {
        render(g);
    }

    public boolean contains(int x, int y) {
        return containsPoint(x, y);
    }

    public boolean contains(float x, float y) {
        // Coordinates are truncated before the test, so 80.9 becomes 80 and misses a box whose
        // hitLeft is 80.
        return containsPoint((int) x, (int) y);
    }

    public boolean isColliding(int x, int y) {
        return containsPoint(x, y);
    }

    public float getCenterX() {
        return posX;
    }

    public float getCenterY() {
        return posY;
    }

    public float getX() {
        return posX;
    }

    public float getY() {
        return posY;
    }

    public void dispose2() {
        deallocate();
    }

    public void release() {
        deallocate();
    }

    public GUIObject(int id) {
        // Size, position and frames keep their defaults; an object built directly has a zero-size
        // hit box at the origin until width and height are set and setPosition runs.
        objectId = id;
        eventListener = null;
    }

}
