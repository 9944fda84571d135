/*
 * Implements an ad engine over the Samsung AdHub SDK: banner views in pages, and at start-up
 * either an interstitial or a launch video chosen by ad type. Each show path looks up an inventory
 * id by key and attaches a listener. The listener posts an AdShowEvent on success or an
 * AdErrorEvent carrying the SDK's exception on failure, and then the ad is started. The factory
 * offers exactly the keys of the inventory table, so ON_START is offered only as VIDEO.
 */
package tv.alnovia.smarttv.ad.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.common.collect.ImmutableMap;
import com.sec.android.ad.AdHubInterstitial;
import com.sec.android.ad.AdHubView;
import com.sec.android.ad.AdInterstitialListener;
import com.sec.android.ad.AdNotificationListener;
import com.sec.android.ad.info.AdSize;
import com.sec.android.ad.vast.AdHubVideoPlayer;

import java.util.Map;
import java.util.Set;

import tv.alnovia.smarttv.ad.AdPosition;
import tv.alnovia.smarttv.ad.AdType;
import tv.alnovia.smarttv.ad.event.AdErrorEvent;
import tv.alnovia.smarttv.ad.event.AdShowEvent;
import tv.alnovia.smarttv.ad.impl.AdKey;
import tv.alnovia.smarttv.ad.impl.AdService;
import tv.alnovia.smarttv.ad.impl.AdServiceFactory;
import tv.alnovia.smarttv.ad.stub.SamsungAdHub_AdVideoListener;
import tv.alnovia.smarttv.framework.AppEventBus;
import tv.alnovia.smarttv.util.AppUtil;

public class SamsungAdHub extends AdService{
    private static final String SERVICE_NAME = "SamsungAdHub";

    /**
     * All three in-page positions use the 320x50 banner. Its width and height also set the view's
     * layout size in showMidRoll.
     */
    private static Map<AdPosition, AdSize> AD_SIZES = ImmutableMap.<AdPosition, AdSize>builder()
            .put(AdPosition.PAGE_STATIC, AdSize.BANNER_320x50)
            .put(AdPosition.VIDEO_OVERLAY, AdSize.BANNER_320x50)
            .put(AdPosition.PAGE_CORNER, AdSize.BANNER_320x50)
            .build();

    /**
     * Also the source of the factory's supported keys, so adding an entry here both enables a key
     * and supplies its id. Keys missing here get a null id from get.
     */
    private static final Map<AdKey, String> INVENTORY_IDS = ImmutableMap.<AdKey, String>builder()
            .put(AdKey.of(AdPosition.ON_START, AdType.VIDEO), "YOUR_ADHUB_VIDEO_INVENTORY_ID")
            .put(AdKey.of(AdPosition.PAGE_STATIC, AdType.BANNER), "YOUR_ADHUB_BANNER_INVENTORY_ID")
            .put(AdKey.of(AdPosition.VIDEO_OVERLAY, AdType.BANNER), "YOUR_ADHUB_BANNER_INVENTORY_ID")
            .put(AdKey.of(AdPosition.PAGE_CORNER, AdType.BANNER), "YOUR_ADHUB_BANNER_INVENTORY_ID")
            .build();

    /**
     * As with the AdMob engine, each createService call returns a new SamsungAdHub instance.
     */
    public static AdServiceFactory createAdServiceFactory() {
        return new AdServiceFactory() {
            @Override
            public String getName() {
                return SERVICE_NAME;
            }

            @Override
            public Set<AdKey> getSupportedKeys() {
                return INVENTORY_IDS.keySet();
            }

            @Override
            public AdService createService() {
                return new SamsungAdHub();
            }
        };
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    public void showMidRoll(final AdKey key, Map<String, String> options, LayoutInflater inflater, final ViewGroup parent) {
        // Size and context are read first because the AdHubView constructor takes both along with
        // the inventory id.
        final AdSize size = AD_SIZES.get(key.getPosition());
        Context context = inflater.getContext();
        final AdHubView view = new AdHubView(context, INVENTORY_IDS.get(key), size);
        view.setListener(new AdNotificationListener() {
            @Override
            public void onAdReceived(AdHubView adHubView) {
                AppEventBus.post(new AdShowEvent(SamsungAdHub.this, key, parent));
            }

            @Override
            public void onAdFailed(AdHubView adHubView, Exception e) {
                // The SDK exception is kept, so the event message is that exception's getMessage.
                AppEventBus.post(new AdErrorEvent(SamsungAdHub.this, key, e));
            }
        });
        view.startAd();
        // Unlike the AdMob path, the view is added with an explicit size: the banner's width and
        // height, e.g. 320 and 50, passed through AppUtil.applyDipDimension.
        parent.addView(view, AppUtil.applyDipDimension(size.getWidth()), AppUtil.applyDipDimension(size.getHeight()));
    }

    private void showInterstitial(final AdKey key, Context context) {
        AdHubInterstitial interstitial = new AdHubInterstitial(context, INVENTORY_IDS.get(key));
        interstitial.setListener(new AdInterstitialListener() {
            @Override
            public void onAdInterstitialReceived(AdHubInterstitial adHubInterstitial) {
                // An interstitial has no host view here, so the event carries a null parent.
                // AdShowEvent allows that only for non-closable positions.
                AppEventBus.post(new AdShowEvent(SamsungAdHub.this, key, null));
            }

            @Override
            public void onAdInterstitialFailed(AdHubInterstitial adHubInterstitial, Exception e) {
                AppEventBus.post(new AdErrorEvent(SamsungAdHub.this, key, e));
            }

            // Closing posts no event.
            @Override
            public void onAdInterstitialClosed(AdHubInterstitial adHubInterstitial) {}
        });
        interstitial.startAd();
    }

    private void showAppLaunchVideo(final AdKey key, Context context) {
        AdHubVideoPlayer player = new AdHubVideoPlayer(context, INVENTORY_IDS.get(key));
        player.setListener(new SamsungAdHub_AdVideoListener() {
            @Override
            public void onAdVideoReceived() {
                AppEventBus.post(new AdShowEvent(SamsungAdHub.this, key, null));
            }

            @Override
            public void onAdVideoFailed(Exception e) {
                AppEventBus.post(new AdErrorEvent(SamsungAdHub.this, key, e));
            }
        });
        // Success and failure arrive through the listener set above.
        player.startAdAppLaunchRoll();
    }

    @Override
    public void showPreRoll(AdKey key, Map<String, String> options, Context context) {
        // Dispatches on ad type: BANNER keys become interstitials, VIDEO keys become launch
        // videos, and any other type does nothing. For example, ON_START + VIDEO goes to
        // showAppLaunchVideo.
        switch (key.getType()) {
            case BANNER: showInterstitial(key, context); break;
            case VIDEO: showAppLaunchVideo(key, context); break;
        }
    }
}
