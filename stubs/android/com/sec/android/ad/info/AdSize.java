// Stand-in for Samsung AdHub's banner sizes (an ad network, not rebuilt here).
package com.sec.android.ad.info;

public class AdSize {
    public static final AdSize BANNER_320x50 = new AdSize(320, 50);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
