// Stand-in for Samsung AdHub's banner view (an ad network, not rebuilt here): starting it shows a
// plain banner and reports it received; without an inventory id it fails.
package com.sec.android.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.sec.android.ad.info.AdSize;

public class AdHubView extends TextView {
    private final String mInventoryId;
    private AdNotificationListener mListener;

    public AdHubView(Context context, String inventoryId, AdSize size) {
        super(context);
        mInventoryId = inventoryId;
    }

    public void setListener(AdNotificationListener listener) {
        mListener = listener;
    }

    public void startAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mInventoryId == null) {
                    mListener.onAdFailed(AdHubView.this, new IllegalStateException("No inventory id"));
                    return;
                }
                setGravity(Gravity.CENTER);
                setBackgroundColor(Color.rgb(0x3D, 0x8E, 0xD6));
                setTextColor(Color.WHITE);
                setText("Ad");
                mListener.onAdReceived(AdHubView.this);
            }
        });
    }
}
