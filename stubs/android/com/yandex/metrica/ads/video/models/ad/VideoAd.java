// Stand-in for Yandex video ads (an ad network, not rebuilt here).
package com.yandex.metrica.ads.video.models.ad;

import java.util.List;

public class VideoAd {
    private final List<Creative> mCreatives;

    public VideoAd(List<Creative> creatives) {
        mCreatives = creatives;
    }

    public List<Creative> getCreatives() {
        return mCreatives;
    }
}
