// Stand-in for Samsung AdHub's banner listener (an ad network, not rebuilt here).
package com.sec.android.ad;

public interface AdNotificationListener {
    void onAdReceived(AdHubView adHubView);

    void onAdFailed(AdHubView adHubView, Exception e);
}
