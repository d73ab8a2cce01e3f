package com.prilano.marketing.foliomodel;

import java.io.Serializable;

/**
 * The Dimension class represents a two-dimensional width and height. NULL (0x0) stands for an
 * unknown size.
 */
public class Dimension implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final Dimension NULL = new Dimension(0, 0);

    public final int width;
    public final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * True for a size with no extent in either direction, as NULL has.
     */
    public boolean isNull() {
        return width == 0 && height == 0;
    }

    /**
     * A valid size can hold a bitmap: both sides are above zero.
     */
    public boolean isValid() {
        return width > 0 && height > 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Dimension)) {
            return false;
        }
        Dimension other = (Dimension) obj;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return (width * 37) + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
