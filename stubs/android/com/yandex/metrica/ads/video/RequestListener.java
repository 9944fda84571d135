// Stand-in for Yandex video ads (an ad network, not rebuilt here).
package com.yandex.metrica.ads.video;

public interface RequestListener<T> {
    void onSuccess(T result);

    void onFailure(VideoAdError error);
}
