/*
 * Checks that connectivity events are posted only on a change, and that a tap on a channel waits
 * for the bandwidth measurement. The test object subscribes to the app's event bus through the
 * Guava @Subscribe method and records each event's connected flag in mChanges.
 */
package tv.alnovia.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import tv.alnovia.smarttv.framework.AppEventBus;
import tv.alnovia.smarttv.gui.main.ChannelViewFragment;
import tv.alnovia.smarttv.net.ConnectivityManager2;
import tv.alnovia.smarttv.net.NetworkService;
import tv.alnovia.smarttv.net.event.ConnectivityStatusChangeEvent;

public class NetworkTest extends AppTestBase {
    /**
     * One entry per ConnectivityStatusChangeEvent received while registered, in the order
     * received.
     */
    private final List<Boolean> mChanges = new ArrayList<>();

    @Subscribe
    public void onConnectivityStatusChange(ConnectivityStatusChangeEvent event) {
        mChanges.add(event.isConnected());
    }

    @Test
    public void aConnectivityReadingIsToldOnlyWhenItChanges() {
        start();
        AppEventBus.register(this, true);
        // Two checks with the connection unchanged must post nothing, so the list stays empty.
        ConnectivityManager2.getInstance().checkConnection();
        ConnectivityManager2.getInstance().checkConnection();
        assertEquals(0, mChanges.size());
        AppEventBus.unregister(this);
    }

    @Test
    public void whileTheBandwidthIsMeasuredThePlayerWaitsThenOpens() {
        startLoaded();
        // The measurement is started before the tap, so the tap arrives while detection runs: no
        // player yet, only the preloader. The player menu shows only after detection ends.
        NetworkService.getInstance().checkBandwidth();
        clickChannel("Kids Club");
        assertFalse(ChannelViewFragment.getInstance(mActivity).isPlayerShown());
        assertEquals(View.VISIBLE, view(R.id.preloader).getVisibility());
        waitFor(() -> !NetworkService.getInstance().isBandwidthDetecting());
        waitFor(() -> view(R.id.player_menu).getVisibility() == View.VISIBLE);
    }
}
