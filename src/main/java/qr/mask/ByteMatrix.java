/*
 * A fixed-size byte grid whose storage is allocated once and handed out directly, so callers read
 * and write cells through getArray.
 */
package qr.mask;

/**
 * A grid of modules, held as bytes in rows: getArray()[row][column].
 */
public final class ByteMatrix {

    private final byte[][] bytes;
    private final int width;
    private final int height;

    public ByteMatrix(int width, int height)
    {
        // Rows come first: height rows of width bytes each, all zero at creation.
        this.bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public byte[][] getArray()
    {
        return bytes;
    }
}
