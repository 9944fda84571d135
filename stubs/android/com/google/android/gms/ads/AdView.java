// Stand-in for AdMob's banner view (an ad network, not rebuilt here): loading an ad shows a plain
// banner of the ad size and reports it loaded; without an ad unit or size it fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mAdUnitId == null || mAdSize == null) {
                    if (mAdListener != null) {
                        mAdListener.onAdFailedToLoad(1);
                    }
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                setMinimumWidth((int) (mAdSize.getWidth() * density));
                setMinimumHeight((int) (mAdSize.getHeight() * density));
                setGravity(Gravity.CENTER);
                setBackgroundColor(Color.rgb(0xF2, 0xC1, 0x2E));
                setTextColor(Color.BLACK);
                setText("Ad");
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }
}
