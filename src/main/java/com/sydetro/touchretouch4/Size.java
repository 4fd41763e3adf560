package com.sydetro.touchretouch4;

/**
 * Width and height of an exported image.
 */
public class Size {
    /**
     * Nothing checks the values; zero or negative sizes are stored as given.
     */
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
