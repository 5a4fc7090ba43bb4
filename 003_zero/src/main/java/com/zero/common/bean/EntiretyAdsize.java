package com.zero.common.bean;

/**
 * The size the app wants an entirety ad to have; passed to the ad-network adapter unchanged.
 */
public class EntiretyAdsize {

    private final int width;
    private final int height;

    public EntiretyAdsize(int width, int height) {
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
    public String toString() {
        return "EntiretyAdsize{width=" + width + ", height=" + height + "}";
    }
}
