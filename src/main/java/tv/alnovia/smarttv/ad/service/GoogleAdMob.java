/*
 * Implements an ad engine over the Google Mobile Ads SDK, for banner views in pages and
 * interstitials at start-up. The factory offers exactly the keys in the unit-id table. Each show
 * method looks up a unit id by key, starts an asynchronous load and reports the result through
 * AppEventBus as an AdShowEvent or an AdErrorEvent. Interstitials are requested only while the
 * pre-app roll from PreAppRollOperations has the URL "interstitial". This is checked before the
 * request and again once the ad loads.
 */
package tv.alnovia.smarttv.ad.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Set;

import tv.alnovia.smarttv.App;
import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.ad.AdPosition;
import tv.alnovia.smarttv.ad.AdType;
import tv.alnovia.smarttv.ad.event.AdErrorEvent;
import tv.alnovia.smarttv.ad.event.AdShowEvent;
import tv.alnovia.smarttv.ad.impl.AdKey;
import tv.alnovia.smarttv.ad.impl.AdService;
import tv.alnovia.smarttv.ad.impl.AdServiceFactory;
import tv.alnovia.smarttv.framework.AppEventBus;
import tv.alnovia.smarttv.tv.PreAppRoll;
import tv.alnovia.smarttv.tv.PreAppRollOperations;

/**
 * Ad-engine that works over AdMob platform - web-service for showing ads on third-party apps.
 */
public class GoogleAdMob extends AdService {
    private static final String SERVICE_NAME = "GoogleAdMob";

    /**
     * Every listed position uses the standard banner size; a position missing here gives a null
     * size in showMidRoll.
     */
    private static Map<AdPosition, AdSize> AD_SIZES = ImmutableMap.<AdPosition, AdSize>builder()
            .put(AdPosition.PAGE_STATIC, AdSize.BANNER)
            .put(AdPosition.PAGE_CORNER, AdSize.BANNER)
            .put(AdPosition.VIDEO_OVERLAY, AdSize.BANNER)
            .build();

    /**
     * AdMob-specific ad unit identifiers.
     */
    private static final Map<AdKey, String> AD_UNIT_IDS = ImmutableMap.<AdKey, String>builder()
            .put(AdKey.of(AdPosition.ON_START, AdType.BANNER), App.getAppResources().getString(R.string.google_ad_mob_on_start_key))
            .put(AdKey.of(AdPosition.PAGE_STATIC, AdType.BANNER), App.getAppResources().getString(R.string.google_ad_mob_page_static_key))
            .put(AdKey.of(AdPosition.VIDEO_OVERLAY, AdType.BANNER), App.getAppResources().getString(R.string.google_ad_mob_video_overlay_key))
            .put(AdKey.of(AdPosition.PAGE_CORNER, AdType.BANNER), App.getAppResources().getString(R.string.google_ad_mob_page_corner_key))
            .build();

    /**
     * Each call returns a new anonymous factory. Its createService builds a fresh GoogleAdMob on
     * every call, and getSupportedKeys exposes the unit-id table's key set, so only those four
     * BANNER keys are offered.
     */
    public static AdServiceFactory createAdServiceFactory() {
        return new AdServiceFactory() {
            @Override
            public String getName() {
                return SERVICE_NAME;
            }

            @Override
            public Set<AdKey> getSupportedKeys() {
                return AD_UNIT_IDS.keySet();
            }

            @Override
            public AdService createService() {
                return new GoogleAdMob();
            }
        };
    }

    private AdRequest createRequest() {
        // A default request with no targeting options; a new one is built for every load.
        return new AdRequest.Builder().build();
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    public void showMidRoll(final AdKey key, Map<String, String> options, LayoutInflater inflater, final ViewGroup parent) {
        // The size depends on the position alone, while the unit id needs the full key. For
        // example, PAGE_CORNER + BANNER gives the BANNER size and the page-corner unit id.
        AdSize size = AD_SIZES.get(key.getPosition());
        AdView view = new AdView(inflater.getContext());
        view.setAdUnitId(AD_UNIT_IDS.get(key));
        view.setAdSize(size);
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The parent is passed along so listeners get the container holding the view.
                // AdShowEvent requires it for the closable positions VIDEO_OVERLAY and
                // PAGE_CORNER.
                AppEventBus.post(new AdShowEvent(GoogleAdMob.this, key, parent));
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The SDK's numeric error code becomes the event message as a decimal string, e.g.
                // 3 becomes "3".
                AppEventBus.post(new AdErrorEvent(GoogleAdMob.this, key, String.valueOf(errorCode)));
            }
        });
        view.loadAd(createRequest());
        // The view is attached at once, before the asynchronous load completes, so it is already
        // in the layout while loading.
        parent.addView(view);
    }

    @Override
    public void showPreRoll(final AdKey key, Map<String, String> options, Context context) {
        // Without the interstitial setting, nothing is requested and no event is posted.
        if(isInterstitial()) {
            final InterstitialAd interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(AD_UNIT_IDS.get(key));
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Checked again at load time. If the setting no longer says "interstitial",
                    // the loaded ad is neither shown nor reported.
                    if(isInterstitial()) {
                        interstitial.show();
                        // Posted with no parent, which AdShowEvent accepts only for non-closable
                        // positions such as ON_START.
                        AppEventBus.post(new AdShowEvent(GoogleAdMob.this, key));
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AppEventBus.post(new AdErrorEvent(GoogleAdMob.this, key, String.valueOf(errorCode)));
                }
            });
            interstitial.loadAd(createRequest());
        }
    }

    /**
     * True only when a pre-app roll exists and its URL is exactly "interstitial". A missing roll
     * or a null URL gives false.
     */
    private boolean isInterstitial() {
        boolean result = false;
        PreAppRoll preAppRoll = PreAppRollOperations.getInstance().getPreAppRoll();
        if(preAppRoll != null) {
            String url = preAppRoll.getUrl();
            if(url != null && url.equals("interstitial")) {
                result = true;
            }
        }
        return result;
    }
}
