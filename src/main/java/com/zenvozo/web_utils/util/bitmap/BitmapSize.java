package com.zenvozo.web_utils.util.bitmap;

/**
 * The size, in pixels, a bitmap should be decoded to at least.
 */
public class BitmapSize {
    private final int width;
    private final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
