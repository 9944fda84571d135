/*
 * Robolectric tests for the main screen's dialogs: a sync error that offers a retry, priority
 * between dialogs that share a tag, and the connection error while offline. They also cover the
 * rating prompt on the third start, the licence refusal and clearing the image cache on low
 * memory. The AppTestBase helpers (startLoaded, waitFor, dialog, playChannel, clickChannel, view,
 * player, mController, mActivity) drive the activity. setOnline fakes the network through the
 * shadow ConnectivityManager and waits until ConnectivityManager2 agrees. In this setup a refresh
 * with the language set to "de" ends in a sync error, while "en" loads four internet channels.
 */
package tv.alnovia.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tv.alnovia.smarttv.gui.main.ChannelViewFragment;
import tv.alnovia.smarttv.gui.main.dialog.ConnectionErrorDialog;
import tv.alnovia.smarttv.gui.main.dialog.RateAppDialog;
import tv.alnovia.smarttv.gui.main.dialog.SyncErrorDialog;
import tv.alnovia.smarttv.gui.main.MainActivity;
import tv.alnovia.smarttv.net.ConnectivityManager2;
import tv.alnovia.smarttv.net.NetworkService;
import tv.alnovia.smarttv.tv.PlayBundle;
import tv.alnovia.smarttv.util.Dialogs;

public class DialogsTest extends AppTestBase {

    /**
     * The active NetworkInfo saved by setOnline(false) and put back by setOnline(true), so calls
     * must alternate off then on; an "on" before any "off" would set null and leave the device
     * offline.
     */
    private NetworkInfo mNetwork;

    private void setOnline(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only taken while still online; a second "off" in a row would read null here and lose the
        // saved network.
        if (!online) {
            mNetwork = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? mNetwork : null);
        // Sends the broadcast the platform sends on a connectivity change, then blocks until
        // ConnectivityManager2 reports the requested state, so callers see the app already
        // updated.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ConnectivityManager2.getInstance().isConnected() == online);
    }

    @Test
    public void aFailedSyncOffersRetryAndBackCloses() {
        startLoaded();
        // The "de" language makes this refresh fail, which brings up the sync error dialog.
        Settings.getInstance().setLanguage("de");
        PlayBundle.getInstance().refresh();
        // Waits for the dialog's view as well, because the OK button is looked up inside it.
        waitFor(() -> dialog(mActivity) instanceof SyncErrorDialog && dialog(mActivity).getView() != null);

        // Switched back before pressing OK, so the retry that OK starts succeeds.
        Settings.getInstance().setLanguage("en");
        dialog(mActivity).getView().findViewById(R.id.ok).performClick();
        // Success means the error flag is cleared and the internet playlist holds its four
        // channels.
        waitFor(() -> !PlayBundle.getInstance().isError()
                && PlayBundle.getInstance().getPlaylist(tv.alnovia.smarttv.tv.PlaylistType.INTERNET).getChannels().size() == 4);

        Settings.getInstance().setLanguage("de");
        PlayBundle.getInstance().refresh();
        waitFor(() -> dialog(mActivity) instanceof SyncErrorDialog && dialog(mActivity).getView() != null);
        ((SyncErrorDialog) dialog(mActivity)).getDialog().cancel();
        waitFor(mActivity::isFinishing);
    }

    @Test
    public void aHigherPriorityDialogIsNotReplacedByALowerOne() {
        startLoaded();
        // waitFor with a condition that is already true serves here as a pause between steps. Both
        // dialogs use the tag "DialogFragment"; the connection error must not replace the sync
        // error.
        Dialogs.showDialog(mActivity, new SyncErrorDialog(), "DialogFragment", true);
        waitFor(() -> true);
        Dialogs.showDialog(mActivity, new ConnectionErrorDialog(), "DialogFragment", true);
        waitFor(() -> true);
        assertTrue(dialog(mActivity) instanceof SyncErrorDialog);

        // Under another tag the order is reversed: a connection error does replace a rating
        // dialog.
        Dialogs.showDialog(mActivity, new RateAppDialog(), "Other", true);
        waitFor(() -> true);
        Dialogs.showDialog(mActivity, new ConnectionErrorDialog(), "Other", true);
        waitFor(() -> mActivity.getFragmentManager().findFragmentByTag("Other") instanceof ConnectionErrorDialog);
    }

    @Test
    public void offlineTheConnectionErrorShowsAndOnReturnTheAppCatchesUp() {
        startLoaded();
        playChannel("Kids Club");
        setOnline(false);
        // The tap on another channel while offline shows the connection error and keeps the
        // channel that was playing.
        clickChannel("News 24");
        waitFor(() -> dialog(mActivity) instanceof ConnectionErrorDialog);
        assertEquals("Kids Club", ChannelViewFragment.getInstance(mActivity).getChannel().getTitle());

        // An update from the server while offline sets the error flag, which clears on its own
        // once the network is back.
        PlayBundle.getInstance().updateFromServer();
        assertTrue(PlayBundle.getInstance().isError());
        setOnline(true);
        waitFor(() -> !PlayBundle.getInstance().isError());
        // A pause/resume cycle starts a new bandwidth measurement, after which the same channel
        // plays again with its menu.
        mController.pause().resume();
        assertTrue(NetworkService.getInstance().isBandwidthDetecting());
        waitFor(() -> player() != null && view(R.id.player_menu).getVisibility() == android.view.View.VISIBLE);
        assertEquals("Kids Club", ChannelViewFragment.getInstance(mActivity).getChannel().getTitle());

        // In full screen the channel restarts the same way; Back shows the menu before the new
        // player is there, and the format button waits for it.
        view(R.id.fullScreenVideo).performClick();
        // Going off and on again while in full screen restarts the channel in the way the comment
        // above describes.
        setOnline(false);
        setOnline(true);
        mController.pause().resume();
        mActivity.onBackPressed();
        view(R.id.videoFormat).performClick();
        waitFor(() -> ChannelViewFragment.getInstance(mActivity).isPlayerShown());
    }

    @Test
    public void theThirdStartAsksForARating() {
        // Each run builds a fresh MainActivity, and the start count lasts across them, so only run
        // 3 shows the rating dialog.
        for (int run = 1; run <= 3; run++) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> true);
            assertEquals(run == 3, dialog(activity) instanceof RateAppDialog);
            activity.finish();
        }
    }

    @Test
    public void theLicenceCheckRefusesAndClosesTheMainScreen() {
        // Uses start() rather than startLoaded(), and in this setup the licence check refuses with
        // a platform AlertDialog.
        start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This copy of the app is not licensed",
                ((android.widget.TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // The dialog's only expected action, its positive button, closes the main screen.
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(mActivity::isFinishing);
    }

    @Test
    public void lowMemoryEmptiesTheImageCache() {
        start();
        // An 8x8 bitmap makes the cache non-empty before the low-memory callback, so size 0 shows
        // the callback cleared it.
        NetworkService.getBitmapLruCache().putBitmap("icon", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        RuntimeEnvironment.getApplication().onLowMemory();
        assertEquals(0, NetworkService.getBitmapLruCache().size());
    }
}
