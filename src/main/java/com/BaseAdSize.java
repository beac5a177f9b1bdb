/*
 * Holds a fixed pixel width and height, compares them field by field, hashes them so that the
 * order matters, and prints them as width x height.
 */
package com;

/**
 * A width and height in pixels; AdSize hands its size, equality, hash and text to it.
 */
@Deprecated
public final class BaseAdSize {

    private final int width;
    private final int height;

    public BaseAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object object) {
        // The instanceof test also turns away null, so equals(null) returns false.
        if (!(object instanceof BaseAdSize)) {
            return false;
        }
        BaseAdSize other = (BaseAdSize)object;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // For example, 320x50 hashes to 31*320+50 = 9970, while 50x320 gives 31*50+320 = 1870, so
        // swapped sizes hash apart.
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
