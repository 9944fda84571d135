// Stand-in for Samsung AdHub's interstitial listener (an ad network, not rebuilt here).
package com.sec.android.ad;

public interface AdInterstitialListener {
    void onAdInterstitialReceived(AdHubInterstitial adHubInterstitial);

    void onAdInterstitialFailed(AdHubInterstitial adHubInterstitial, Exception e);

    void onAdInterstitialClosed(AdHubInterstitial adHubInterstitial);
}
