/*
 * Mutable RGBA color with each channel held as a short in 0–255 units, which Bitmap.clearScreen
 * divides by 255. The int constructor casts without clamping, so 300 stays 300.
 */
package com.taltavik.ext_gamemanager;

public class ColorRGBA
{
    public short red;
    public short green;
    public short blue;
    public short alpha;

    /**
     * Defaults to opaque white.
     */
    public ColorRGBA()
    {
        this.red = this.blue = this.green = this.alpha = 255;
    }

    public ColorRGBA(int r, int g, int b, int a)
    {
        this.red = (short)r;
        this.green = (short)g;
        this.blue = (short)b;
        this.alpha = (short)a;
    }

    @Override
    public String toString()
    {
        return "Color (" + this.red + "," + this.green + "," + this.blue + "," + this.alpha + ")";
    }

    //Static Color Constats

    public static final ColorRGBA BLACK;

    static
    {
        new ColorRGBA(255, 255, 255, 255);
        new ColorRGBA(255, 0, 0, 255);
        new ColorRGBA(0, 0, 255, 255);
        new ColorRGBA(255, 255, 0, 255);
        new ColorRGBA(211, 211, 211, 255);
        // BLACK is the only named constant; Bitmap.initialize clears the screen with it.
        BLACK = new ColorRGBA(0, 0, 0, 255);
        new ColorRGBA(128, 0, 0, 255);
        new ColorRGBA(0, 255, 0, 255);
        new ColorRGBA(0, 0, 0, 255);
        new ColorRGBA(0, 0, 0, 0);
    }
}
