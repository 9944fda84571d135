// Stand-in for Samsung AdHub's video ad player (an ad network, not rebuilt here): the app-launch
// roll reports the video received and closed, or failed without an inventory id.
package com.sec.android.ad.vast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdHubVideoPlayer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mInventoryId;
    private AdVideoListener mListener;

    public AdHubVideoPlayer(Context context, String inventoryId) {
        mInventoryId = inventoryId;
    }

    public void setListener(AdVideoListener listener) {
        mListener = listener;
    }

    public void startAdAppLaunchRoll() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInventoryId == null) {
                    mListener.onAdVideoFailed(new IllegalStateException("No inventory id"));
                } else {
                    mListener.onAdVideoReceived();
                    mListener.onVideoClosed();
                }
            }
        });
    }
}
