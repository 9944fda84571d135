// Stand-in for Samsung AdHub's video ad listener (an ad network, not rebuilt here).
package com.sec.android.ad.vast;

public interface AdVideoListener {
    void onAdVideoReceived();

    void onAdVideoFailed(Exception e);

    void onAdVideoRefusedByUser();

    void onVideoClosed();

    void onContentVideoReceived();

    void onContentVideoFailed(Exception e);
}
