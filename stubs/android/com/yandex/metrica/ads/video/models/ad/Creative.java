// Stand-in for Yandex video ads (an ad network, not rebuilt here).
package com.yandex.metrica.ads.video.models.ad;

import java.util.List;

public class Creative {
    private final List<MediaFile> mMediaFiles;

    public Creative(List<MediaFile> mediaFiles) {
        mMediaFiles = mediaFiles;
    }

    public List<MediaFile> getMediaFiles() {
        return mMediaFiles;
    }
}
