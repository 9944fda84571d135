/*
 * Robolectric tests of the ad flow: the banners and pre-roll at start-up, how an ad list is bound
 * to ad services, and video pre-rolls that must finish or be skipped before the chosen channel
 * plays. The test subscribes itself to AppEventBus and records each shown ad's position and each
 * ready event in mEvents, which shown counts. playPreRoll drives the ad activity that MainActivity
 * started, hands its result back, and then checks that Sport Live is playing. The Yandex tests
 * first switch that channel's pre-roll to yandex.
 */
package tv.alnovia.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import tv.alnovia.smarttv.ad.AdManager;
import tv.alnovia.smarttv.ad.AdPosition;
import tv.alnovia.smarttv.ad.AdType;
import tv.alnovia.smarttv.ad.event.AdReadyEvent;
import tv.alnovia.smarttv.ad.event.AdShowEvent;
import tv.alnovia.smarttv.ad.impl.AdBinding;
import tv.alnovia.smarttv.ad.impl.AdKey;
import tv.alnovia.smarttv.framework.AppEventBus;
import tv.alnovia.smarttv.gui.main.ChannelViewFragment;
import tv.alnovia.smarttv.net.parser.AdListParser;
import tv.alnovia.smarttv.tv.Channel;
import tv.alnovia.smarttv.yandex.TrackingYandexVideoView;
import tv.alnovia.smarttv.yandex.YandexVideoActivity;

public class AdsTest extends AppTestBase {
    /**
     * Holds two kinds of entry: the AdPosition of each AdShowEvent, and each AdReadyEvent object
     * itself. shown compares entries with positions by equals, while other checks look for the
     * event type.
     */
    private final List<Object> mEvents = new ArrayList<>();

    @Subscribe
    public void onAdShow(AdShowEvent event) {
        mEvents.add(event.getKey().getPosition());
    }

    @Subscribe
    public void onAdReady(AdReadyEvent event) {
        mEvents.add(event);
    }

    private long shown(AdPosition position) {
        return mEvents.stream().filter(position::equals).count();
    }

    @Test
    public void bannersPreRollAtStartAndOnTheTabsTheAdListFlags() {
        AppEventBus.register(this, true);
        startLoaded();
        // The start ad and the corner banner must each be shown once before the banner views are
        // inspected.
        waitFor(() -> shown(AdPosition.ON_START) == 1 && shown(AdPosition.PAGE_CORNER) == 1);

        ViewGroup staticBanner = (ViewGroup) view(R.id.staticBanner);
        assertTrue(staticBanner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        View close = view(R.id.cornerBanner).findViewById(R.id.adClose);
        assertEquals(View.VISIBLE, close.getVisibility());
        // Closing the corner banner must remove its view entirely, not just hide it.
        close.performClick();
        assertEquals(0, ((ViewGroup) view(R.id.cornerBanner)).getChildCount());

        // Selecting tab 1 shows no new start ad, while selecting tab 2 brings a second ON_START
        // ad.
        selectTab(1);
        assertEquals(1, shown(AdPosition.ON_START));
        selectTab(2);
        waitFor(() -> shown(AdPosition.ON_START) == 2);

        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
        AppEventBus.unregister(this);
    }

    @Test
    public void theAdListBindsOnlyWhatAServiceSupports() throws Exception {
        AdManager manager = new AdManager();
        AppEventBus.register(this, true);
        // As the assertions below show, service names match regardless of case, so googleadmob
        // binds as GoogleAdMob. SamsungAdHub is not bound, and GoogleAdMob is not bound for video
        // at ON_START.
        manager.apply(Arrays.asList(
                new AdBinding(AdKey.of(AdPosition.PAGE_STATIC, AdType.BANNER), "googleadmob",
                        ImmutableMap.of("size", "banner")),
                new AdBinding(AdKey.of(AdPosition.ON_BACK, AdType.VIDEO), "SamsungAdHub",
                        ImmutableMap.<String, String>of()),
                new AdBinding(AdKey.of(AdPosition.ON_START, AdType.VIDEO), "GoogleAdMob",
                        ImmutableMap.<String, String>of())));

        assertEquals("GoogleAdMob", manager.getUsedBinding(AdPosition.PAGE_STATIC).getName());
        assertEquals("banner", manager.getUsedBinding(AdPosition.PAGE_STATIC).getOptions().get("size"));
        assertNull(manager.getUsedBinding(AdPosition.ON_BACK));
        assertNull(manager.getUsedBinding(AdPosition.ON_START));
        assertTrue(manager.isReady());
        // Not enabled yet: ready is not announced until the ads are enabled.
        assertTrue(mEvents.isEmpty());
        // Only enable announces readiness, and it becomes the first recorded event.
        manager.enable();
        assertTrue(mEvents.get(0) instanceof AdReadyEvent);
        AppEventBus.unregister(this);

        // An option with no text is kept as empty text.
        AdBinding parsed = AdListParser.parseAdList(("<adList><adItem><position>PAGE_STATIC</position>"
                + "<service>GoogleAdMob</service><size> </size></adItem></adList>").getBytes()).get(0);
        // A size element that holds only whitespace parses to empty text.
        assertEquals("", parsed.getOptions().get("size"));
    }

    private void playPreRoll(boolean toTheEnd) {
        playPreRoll(PreAppRollActivity.class, "streams/ad.txt", toTheEnd);
    }

    private void playPreRoll(Class<? extends Activity> screen, String media, boolean toTheEnd) {
        // The pre-roll is the next activity that MainActivity started; a real activity is then
        // built from that same intent.
        Intent preRoll = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(screen.getName(), preRoll.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, preRoll).setup().get();
        if (media == null) {
            // No media file: the ad ends by itself.
            waitFor(activity::isFinishing);
        } else {
            // Polls until the video view exists and has a path, because the ad's media is set
            // later than the activity is set up.
            waitFor(() -> findVideo(activity) != null && shadowOf(findVideo(activity)).getVideoPath() != null);
            assertTrue(shadowOf(findVideo(activity)).getVideoPath().endsWith(media));
            if (toTheEnd) {
                // The ad plays a quarter before it completes, so its tracker can report the first
                // quartile, which the Yandex test then looks for in the log.
                watchAQuarter(findVideo(activity));
                shadowOf(findVideo(activity)).getOnCompletionListener().onCompletion(null);
            } else {
                // Back skips the ad; the result must then be RESULT_CANCELED, and the channel must
                // still play.
                activity.onBackPressed();
            }
        }
        assertTrue(activity.isFinishing());
        assertEquals(toTheEnd ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Delivers the ad activity's result to MainActivity, as Android does when an activity that
        // was started for a result finishes.
        shadowOf(mActivity).receiveResult(preRoll, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        waitFor(() -> view(R.id.player_menu).getVisibility() == View.VISIBLE);
        // Every caller clicks Sport Live, so that channel is the one expected after the ad.
        assertEquals("Sport Live", ChannelViewFragment.getInstance(mActivity).getChannel().getTitle());
    }

    /** The video is still preparing at the first poll, then plays 5 s of 20 s. */
    private static void watchAQuarter(VideoView video) {
        shadowOf(video).setDuration(-1);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        shadowOf(video).setDuration(20000);
        // After this seek, the second tick sees position 5000 of duration 20000, which is exactly
        // 25%.
        video.seekTo(5000);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static VideoView findVideo(Activity activity) {
        ViewGroup holder = activity.findViewById(R.id.videoHolder);
        // The video is the first child of the holder's first child; an empty holder means the ad
        // view is not built yet.
        return holder.getChildCount() == 0 ? null
                : (TrackingYandexVideoView) ((ViewGroup) holder.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void aChannelWithAPreRollPlaysItFirstThenTheChannel() {
        startLoaded();
        waitFor(() -> AdManager.getInstance().isEnabled());
        clickChannel("Sport Live");
        // A channel with a pre-roll opens the ad first, so the viewer has no channel until the ad
        // ends.
        assertNull(ChannelViewFragment.getInstance(mActivity).getChannel());
        playPreRoll(true);
    }

    @Test
    public void skippingThePreRollWithBackStillPlaysTheChannel() {
        startLoaded();
        waitFor(() -> AdManager.getInstance().isEnabled());
        clickChannel("Sport Live");
        // The pre-roll activity must already have been started for back to be able to skip it.
        assertNotNull(shadowOf(mActivity).peekNextStartedActivity());
        playPreRoll(false);
    }

    private void playYandexPreRoll(String media, boolean toTheEnd) {
        startLoaded();
        waitFor(() -> AdManager.getInstance().isEnabled());
        // Looks at rows 1 to 4 only, because row 0 is the count header and is not a Channel.
        for (int i = 1; i < 5; i++) {
            Channel channel = (Channel) channelList().getAdapter().getItem(i);
            if (channel.getTitle().equals("Sport Live")) {
                // After this change, clicking the channel opens YandexVideoActivity instead of
                // PreAppRollActivity.
                channel.setPreRollVast("yandex");
            }
        }
        clickChannel("Sport Live");
        playPreRoll(YandexVideoActivity.class, media, toTheEnd);
    }

    @Test
    public void aYandexPreRollPlaysTheAdTheNetworkAnswersThenTheChannel() {
        playYandexPreRoll(".mp4", true);
        // The quarter played by watchAQuarter must have produced a firstQuartile tracking line in
        // the log.
        assertTrue(ShadowLog.getLogsForTag("YandexVideoAdsTracker").stream()
                .anyMatch(log -> log.msg.equals("creative firstQuartile")));
    }

    @Test
    @Config(qualifiers = "w240dp-h320dp")
    public void aYandexPreRollWithNoFileSmallerThanTheScreenStillPlaysTheChannel() {
        // With null media, playPreRoll waits for the ad activity to finish by itself, and with
        // toTheEnd false it expects RESULT_CANCELED.
        playYandexPreRoll(null, false);
    }
}
