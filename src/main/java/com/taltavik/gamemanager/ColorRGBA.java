/*
 * A mutable RGBA colour whose components default to opaque white, plus shared colour constants.
 */
package com.taltavik.gamemanager;

public class ColorRGBA {

    public short red = 255;
    public short green = 255;
    public short blue = 255;
    public short alpha = 255;

    /**
     * The constants are ordinary mutable objects, so changing a field of WHITE changes it for
     * every user.
     */
    public static final ColorRGBA WHITE = new ColorRGBA(255, 255, 255, 255);
    public static final ColorRGBA RED = new ColorRGBA(255, 0, 0, 255);
    public static final ColorRGBA BLUE = new ColorRGBA(0, 0, 255, 255);
    public static final ColorRGBA YELLOW = new ColorRGBA(255, 255, 0, 255);

    static {
        new ColorRGBA(211, 211, 211, 255);
        new ColorRGBA(128, 0, 0, 255);
    }

    public static final ColorRGBA GREEN = new ColorRGBA(0, 255, 0, 255);
    public static final ColorRGBA BLACK = new ColorRGBA(0, 0, 0, 255);

    static {
        new ColorRGBA(0, 0, 0, 0);
    }

    public ColorRGBA() {
    }

    @Override
    public String toString() {
        // RED prints as "Color (255,0,0,255)".
        return "Color (" + red + "," + green + "," + blue + "," + alpha + ")";
    }

    /**
     * Values are cast to short without clamping, so 300 stays 300.
     */
    public ColorRGBA(int r, int g, int b, int a) {
        red = (short) r;
        green = (short) g;
        blue = (short) b;
        alpha = (short) a;
    }

}
