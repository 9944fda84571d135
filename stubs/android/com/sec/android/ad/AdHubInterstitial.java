// Stand-in for Samsung AdHub's interstitial (an ad network, not rebuilt here): starting it reports
// it received, or failed without an inventory id.
package com.sec.android.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdHubInterstitial {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mInventoryId;
    private AdInterstitialListener mListener;

    public AdHubInterstitial(Context context, String inventoryId) {
        mInventoryId = inventoryId;
    }

    public void setListener(AdInterstitialListener listener) {
        mListener = listener;
    }

    public void startAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInventoryId == null) {
                    mListener.onAdInterstitialFailed(AdHubInterstitial.this, new IllegalStateException("No inventory id"));
                } else {
                    mListener.onAdInterstitialReceived(AdHubInterstitial.this);
                }
            }
        });
    }
}
