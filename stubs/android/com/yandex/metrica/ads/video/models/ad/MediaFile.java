// Stand-in for Yandex video ads (an ad network, not rebuilt here).
package com.yandex.metrica.ads.video.models.ad;

public class MediaFile {
    private final String mUri;
    private final int mWidth;
    private final int mHeight;

    public MediaFile(String uri, int width, int height) {
        mUri = uri;
        mWidth = width;
        mHeight = height;
    }

    public String getUri() {
        return mUri;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
