/*
 * Tests the player: the stream picked by the measured bandwidth, play/pause from the button and
 * the media key, and full screen, format and zoom by touch and remote. They also cover the error
 * dialog and its report to the fake TvService, the surface size for each video format, and
 * playback after returning from settings. doubleTap, pressCentre and leaveAndComeBack build the
 * input and lifecycle sequences that several tests share.
 */
package tv.alnovia.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import host.Device;
import host.TvService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import org.junit.Test;

import tv.alnovia.smarttv.gui.main.ChannelViewFragment;
import tv.alnovia.smarttv.gui.main.dialog.PlayerErrorDialog;
import tv.alnovia.smarttv.gui.player.VitamioVideoPlayer;
import tv.alnovia.smarttv.tv.Channel;
import tv.alnovia.smarttv.tv.VideoFormat;

public class PlayerTest extends AppTestBase {

    @Test
    public void tappingAChannelPlaysTheStreamForTheMeasuredBandwidth() throws Exception {
        startLoaded();
        // The play/pause key before any channel does nothing.
        mActivity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        playChannel("News 24");

        // The player receives its stream through the "itemLocation" extra, here the 3000 variant
        // picked for the bandwidth measured in this setup.
        assertTrue(player().getIntent().getStringExtra("itemLocation").endsWith("streams/news_3000.txt"));
        // The channel serializes with its adaptive locations.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(ChannelViewFragment.getInstance(mActivity).getChannel());
        // A round trip through Java serialization; getBestLocation(1500) still finds the 1500
        // variant in the copy.
        Channel copy = (Channel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertTrue(copy.getBestLocation(1500).endsWith("streams/news_1500.txt"));
        assertEquals(View.GONE, view(R.id.preloader).getVisibility());
        assertTrue(ChannelViewFragment.getInstance(mActivity).isPlayerShown());

        // Checked means paused: it clears once the player is playing, as the last test shows.
        CheckedTextView playOrPause = (CheckedTextView) view(R.id.playVideo);
        playOrPause.performClick();
        waitFor(playOrPause::isChecked);
        // The media key toggles the same state as the button.
        mActivity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        waitFor(() -> !playOrPause.isChecked());

        // Another channel replaces the player with one for the new stream and shows its menu
        // again.
        clickChannel("Kids Club");
        waitFor(() -> player() != null && player().getIntent().getStringExtra("itemLocation").endsWith("kids.txt")
                && view(R.id.player_menu).getVisibility() == View.VISIBLE);
    }

    /**
     * Two down/up pairs 100 ms apart at the same point, each up 20 ms after its down, well inside
     * the platform's double-tap timeout.
     */
    private static void doubleTap(View view) {
        long now = SystemClock.uptimeMillis();
        for (long t : new long[] {now, now + 100}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10, 0));
        }
    }

    @Test
    public void fullScreenFormatAndZoom() {
        startLoaded();
        playChannel("Kids Club");

        CheckedTextView fullScreen = (CheckedTextView) view(R.id.fullScreenVideo);
        fullScreen.performClick();
        assertTrue(fullScreen.isChecked());
        // Full screen hides the action bar, and Back leaves full screen without finishing the
        // activity.
        assertFalse(mActivity.getActionBar().isShowing());
        mActivity.onBackPressed();
        assertFalse(fullScreen.isChecked());
        assertFalse(mActivity.isFinishing());
        // A double tap on the picture toggles full screen in either direction.
        doubleTap(view(R.id.playerView));
        assertTrue(fullScreen.isChecked());
        doubleTap(view(R.id.playerView));
        assertFalse(fullScreen.isChecked());

        Button format = (Button) view(R.id.videoFormat);
        // Each click moves the format on: Best fit, then 4:3, then 16:9.
        assertEquals("Best fit", format.getText().toString());
        format.performClick();
        assertEquals("4:3", format.getText().toString());
        format.performClick();
        assertEquals("16:9", format.getText().toString());

        Button zoom = (Button) view(R.id.zooming);
        zoom.performClick();
        assertEquals("Unzoom", zoom.getText().toString());
        zoom.performClick();
        assertEquals("Zoom", zoom.getText().toString());

        // With a remote: the centre key on the full screen button goes in. The star hides with the
        // menu; the overlay banners' close buttons take the next centre keys, then it comes out.
        CheckedTextView star = (CheckedTextView) view(R.id.addToFavorites);
        assertTrue(fullScreen.requestFocus());
        // This first centre key enters full screen. The loop allows up to three more presses and
        // checks the star stays hidden while still in full screen.
        pressCentre();
        for (int i = 0; i < 3 && fullScreen.isChecked(); i++) {
            assertFalse(star.isShown());
            pressCentre();
        }
        assertFalse(fullScreen.isChecked());
        assertTrue(star.isShown());
        // None of the centre presses marked the channel as a favourite.
        assertFalse(star.isChecked());
    }

    /**
     * One remote press as a down/up pair, followed by a short idle through Device.idleUntil.
     */
    private void pressCentre() {
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Device.idleUntil(() -> true, 1);
    }

    @Test
    public void aStreamThatFailsShowsThePlayerErrorWhoseReportReachesTheService() {
        startLoaded();
        // The count taken first makes the new report the one at index reports.
        int reports = TvService.errorReports().size();
        // In this setup the Music Box stream fails, so no player is shown and the error dialog
        // appears instead.
        clickChannel("Music Box");
        waitFor(() -> dialog(mActivity) instanceof PlayerErrorDialog && dialog(mActivity).getView() != null);

        assertFalse(ChannelViewFragment.getInstance(mActivity).isPlayerShown());
        // OK on the error dialog sends the report, which carries the channel name, a date and a
        // MAC address.
        dialog(mActivity).getView().findViewById(R.id.ok).performClick();
        waitFor(() -> TvService.errorReports().size() > reports);
        Map<String, String> report = TvService.errorReports().get(reports);
        assertEquals("Music Box", report.get("channel_name"));
        assertTrue(report.containsKey("date") && report.containsKey("mac_address"));
    }

    @Test
    public void theSurfaceFollowsTheChosenFormat() {
        startLoaded();
        playChannel("Kids Club");
        VitamioVideoPlayer player = (VitamioVideoPlayer) player();
        // 720x576 with 1.25, which equals 720/576, is the display shape that BEST_FIT keeps.
        player.setSurfaceSize(720, 576, 1.25f);
        // A 1000x500 area turns to 500x1000 on the portrait screen.
        player.setVideoSize(1000, 500);
        View surface = player.findViewById(R.id.surface_view);

        // Width 500 is the swapped video width. BEST_FIT gives 500 / 1.25 = 400; 4:3 gives 500 * 3
        // / 4 = 375; 16:9 gives 500 * 9 / 16 = 281.25, cut to 281.
        player.setVideoFormat(VideoFormat.BEST_FIT);
        assertEquals(500, surface.getLayoutParams().width);
        assertEquals(400, surface.getLayoutParams().height);
        player.setVideoFormat(VideoFormat.FIXED_4x3);
        assertEquals(375, surface.getLayoutParams().height);
        player.setVideoFormat(VideoFormat.FIXED_16x9);
        assertEquals(281, surface.getLayoutParams().height);
    }

    /**
     * Opens settings from the menu, then runs the main activity through pause, stop, restart and
     * resume as a return would. The idle condition is never true, so it idles for the whole bound.
     */
    private void leaveAndComeBack() {
        mActivity.onOptionsItemSelected(optionsMenu().findItem(R.id.action_settings));
        mController.pause().stop();
        mController.restart().resume();
        Device.idleUntil(() -> false, 1);
    }

    @Test
    public void afterComingBackFromSettingsAnotherChannelOpensAndPlayPlays() {
        startLoaded();
        playChannel("News 24");
        leaveAndComeBack();
        clickChannel("Kids Club");
        waitFor(() -> player() != null && player().getIntent().getStringExtra("itemLocation").endsWith("kids.txt")
                && view(R.id.player_menu).getVisibility() == View.VISIBLE);

        leaveAndComeBack();
        CheckedTextView playOrPause = (CheckedTextView) view(R.id.playVideo);
        // After the return the player is still paused until it gets a surface.
        assertTrue(playOrPause.isChecked());
        // The host hands the player its surface again as the screen returns.
        SurfaceView surface = player().findViewById(R.id.surface_view);
        // Each callback registered on the fake holder gets surfaceCreated, which restarts
        // playback.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        waitFor(() -> ((VitamioVideoPlayer) player()).isPlaying() && !playOrPause.isChecked());
        // Two clicks pause and then resume, so it ends playing.
        playOrPause.performClick();
        playOrPause.performClick();
        assertTrue(((VitamioVideoPlayer) player()).isPlaying());
    }
}
