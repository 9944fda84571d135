/*
 * Checks how AppEventBus delivers events to an object registered through its static calls, with
 * this test instance as the subscriber under DeviceRunner. The two handlers record, in order, what
 * each delivery brings and on which thread it ran. The first test goes through register, post,
 * stopListening and startListening, then unregister. It shows that events posted while stopped are
 * held and handed over on the next startListening, with an older change for the same playlist type
 * dropped. The second test posts from a background thread and expects delivery later, on the main
 * thread.
 */
package tv.alnovia.smarttv.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.Device;
import host.DeviceRunner;

import tv.alnovia.smarttv.gui.event.PlayerStopEvent;
import tv.alnovia.smarttv.tv.Playlist;
import tv.alnovia.smarttv.tv.PlaylistType;
import tv.alnovia.smarttv.tv.event.PlaylistChangeEvent;

@RunWith(DeviceRunner.class)
public class AppEventBusTest {
    /**
     * Filled in delivery order: the playlist carried by a PlaylistChangeEvent, or the
     * PlayerStopEvent itself.
     */
    private final List<Object> mReceived = new ArrayList<>();
    /**
     * One entry per PlayerStopEvent, true when that handler ran on the main looper's thread.
     */
    private final List<Boolean> mOnMainThread = new ArrayList<>();

    @Subscribe
    public void onPlaylistChange(PlaylistChangeEvent event) {
        mReceived.add(event.getPlaylist());
    }

    @Subscribe
    public void onPlayerStop(PlayerStopEvent event) {
        mReceived.add(event);
        mOnMainThread.add(Looper.myLooper() == Looper.getMainLooper());
    }

    @Test
    public void eventsReachAListenerAndWaitForOneThatIsNotOnlyTheLatestOfEqualOnesKept() {
        AppEventBus.register(this, true);
        Playlist internet = new Playlist(PlaylistType.INTERNET);
        AppEventBus.post(new PlaylistChangeEvent(internet));
        // After register, a post on the test's own thread reaches the handler before post returns,
        // so the count is already 1.
        assertEquals(1, mReceived.size());

        AppEventBus.stopListening(this);
        Playlist local = new Playlist(PlaylistType.LOCAL);
        Playlist newerInternet = new Playlist(PlaylistType.INTERNET);
        AppEventBus.post(new PlaylistChangeEvent(internet));
        AppEventBus.post(new PlaylistChangeEvent(local));
        AppEventBus.post(new PlaylistChangeEvent(newerInternet));
        // While stopped, the three posts are held and none is delivered yet.
        assertEquals(1, mReceived.size());

        AppEventBus.startListening(this);
        // Only two of the three held events arrive, local first and then newerInternet, so the
        // earlier change for an INTERNET playlist is dropped in favour of the newer one.
        assertEquals(3, mReceived.size());
        assertEquals(local, mReceived.get(1));
        assertEquals(newerInternet, mReceived.get(2));
        // Nothing is held any more, so a second startListening delivers no event twice.
        AppEventBus.startListening(this);
        assertEquals(3, mReceived.size());

        AppEventBus.unregister(this);
        AppEventBus.post(new PlaylistChangeEvent(local));
        // After unregister, posts no longer reach this object at all.
        assertEquals(3, mReceived.size());
    }

    @Test
    public void anEventPostedFromAnotherThreadIsDeliveredOnTheMainThread() throws InterruptedException {
        AppEventBus.register(this, true);
        Thread thread = new Thread(() -> AppEventBus.post(new PlayerStopEvent()));
        thread.start();
        thread.join();
        // join only waits for the posting thread; the handler has not run yet, because delivery is
        // queued for the main thread.
        assertTrue(mReceived.isEmpty());
        // Waits, with the limit 5 given to Device.idleUntil, until the queued delivery has run.
        Device.idleUntil(() -> !mReceived.isEmpty(), 5);
        assertEquals(List.of(true), mOnMainThread);
        // AppEventBus is used through static calls, so this unregister keeps the test object from
        // receiving later posts.
        AppEventBus.unregister(this);
    }
}
