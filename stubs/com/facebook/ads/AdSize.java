// Stand-in for the Facebook Audience Network SDK's AdSize: the banner sizes an AdView is made with.
package com.facebook.ads;

/**
 * A banner height in dp; banners fill the width of their parent.
 */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(250);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
