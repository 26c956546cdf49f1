package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Plain GUI element with a centre position, a size, a scale and an integer hit box derived from
 * those three. objectType decides what render draws.
 */
public class GUIObject {
    public float posX;
    public float posY;
    public int width;
    public int height;
    public int hitLeft;
    public int hitRight;
    public int hitTop;
    public int hitBottom;
    public Bitmap[] frames;
    public int frameIndex;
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
        // Wraps the given bitmap as the only frame. objectType 1 together with hasBitmap true
        // makes render draw it.
        GUIObject ret = createEmpty(id, frameNo, numFrames, width, height);
        ret.frames = new Bitmap[1];
        ret.frames[0] = frame;
        ret.frameIndex = 0;
        ret.objectType = 1;
        ret.hasBitmap = true;
        return ret;

    }

    /**
     * Width and height are stored before setPosition runs because the hit box is computed from
     * them. Fractional sizes are truncated, so 10.9 becomes 10.
     */
    public static GUIObject createEmpty(int id, int posX, int posY, float w, float h) {

        GUIObject ret = new GUIObject(id);
        ret.width = (int) w;
        ret.height = (int) h;
        ret.setPosition(posX, posY);
        ret.objectType = 0;
        ret.hasBitmap = false;
        return ret;
    }

    public static GUIObject createFromBitmap(int id, float posX, float posY, Bitmap bmp) {
        GUIObject ret = createWithFrame(id, (int) posX, (int) posY, bmp, bmp.getWidth(), bmp.getHeight());
        return ret;
    }

    /**
     * The comparisons are strict, so a point on the edge of the box is outside. A zero-width box
     * never contains anything.
     */
    public boolean containsPoint(int x, int y) {
        boolean ret =
                x > hitLeft && x < hitRight &&
                y > hitTop && y < hitBottom;
        return ret;
    }

    /**
     * Any exception, such as null frames or a failing dispose, ends the loop early. frames is
     * still cleared afterwards.
     */
    public void deallocate() {
        try {
            for (int i = 0; i < frames.length; i++) {
                frames[i].dispose();
            }
        } catch (Exception e) {

        }
        frames = null;
    }

    public void render(PolygonSpriteBatch g) {
        // Nothing is drawn without hasBitmap, even for the text type. createEmpty leaves hasBitmap
        // false.
        if (!hasBitmap) return;
        if (objectType != 0) {
            if (objectType != 3) {
                Bitmap.drawAt(g, frames[frameIndex], (int) posX - frames[frameIndex].getWidth() / 2, (int) posY - frames[frameIndex].getHeight() / 2, frames[frameIndex].getWidth() / 2, frames[frameIndex].getHeight() / 2, 0, scale, scale);
            } else {
                float width = Bitmap.font.measureWidth(text);
                float height = Bitmap.font.getLineHeight();
                // Text mode draws four layers in order: a white fill of the unscaled size, a red
                // outline on the hit box, then the text centred on the position.
                Bitmap.drawRect(g, hitLeft, hitTop, this.width, this.height, 255, 255, 255, 255);

                Bitmap.drawLine(g, hitLeft, hitTop, hitRight, hitTop, 1, 255, 0, 0, 255);
                Bitmap.drawLine(g, hitRight, hitTop, hitRight, hitBottom, 1, 255, 0, 0, 255);
                Bitmap.drawLine(g, hitLeft, hitTop, hitLeft, hitBottom, 1, 255, 0, 0, 255);
                Bitmap.drawLine(g, hitLeft, hitBottom, hitRight, hitBottom, 1, 255, 0, 0, 255);

                Bitmap.drawTextClipped(g, text, (int) (posX - width / 2), (int) (posY - height / 2), 255, 0, 0, 255);
            }
        }
    }

    /**
     * The hit box is the position plus or minus half the scaled size, truncated to int. For
     * example, posX 100, width 50 and scale 2 give hitLeft 50 and hitRight 150.
     */
    public void setPosition(float posX, float posY) {
        this.posX = posX;
        this.posY = posY;
        hitLeft = (int) (posX - width * scale / 2);
        hitRight = (int) (posX + width * scale / 2);
        hitTop = (int) (posY - height * scale / 2);
        hitBottom = (int) (posY + height * scale / 2);
    }

    public void update() {

    }

    /**
     * Uses the same formula as setPosition, so the box stays centred on the current position. Keep
     * the two in sync.
     */
    public void setScale(float scale) {
        this.scale = scale;
        hitLeft = (int) (posX - width * scale / 2);
        hitRight = (int) (posX + width * scale / 2);
        hitTop = (int) (posY - height * scale / 2);
        hitBottom = (int) (posY + height * scale / 2);
    }

    public String toString() {
        String result = super.toString() + " ID : " + objectId;
        return result;
    }

    public GUIObject(int id) {
        objectId = id;
        eventListener = null;
    }

}
