// Stand-in for Yandex video ads (an ad network, not rebuilt here).
package com.yandex.metrica.ads.video;

public class VideoAdError {
    private final int mCode;
    private final String mDescription;

    public VideoAdError(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }
}
