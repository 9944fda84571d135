// Stand-in for AdMob's interstitial ad (an ad network, not rebuilt here): it loads at once when it
// has an ad unit, and show() marks it shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mShown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdUnitId == null) {
                    mAdListener.onAdFailedToLoad(1);
                } else {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        mShown = true;
    }
}
