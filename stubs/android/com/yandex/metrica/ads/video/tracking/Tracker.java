// Stand-in for Yandex video ads' event tracker (an ad network, not rebuilt here): it logs each
// tracked event.
package com.yandex.metrica.ads.video.tracking;

import android.util.Log;

import com.yandex.metrica.ads.video.models.ad.Creative;
import com.yandex.metrica.ads.video.models.ad.VideoAd;

public class Tracker {
    private static final String TAG = "YandexVideoAdsTracker";

    public void trackCreativeEvent(Creative creative, String event) {
        Log.i(TAG, "creative " + event);
    }

    public void trackAdEvent(VideoAd videoAd, String event) {
        Log.i(TAG, "ad " + event);
    }
}
