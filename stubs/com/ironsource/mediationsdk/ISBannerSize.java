// Stand-in for the ironSource SDK's ISBannerSize: a banner size in dp.
package com.ironsource.mediationsdk;

/**
 * Banner width and height in dp.
 */
public class ISBannerSize {
    private final int width;
    private final int height;

    public ISBannerSize(int width, int height) {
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
