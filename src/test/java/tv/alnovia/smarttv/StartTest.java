/*
 * Checks the main activity's start-up through the helpers and the mActivity field it inherits from
 * AppTestBase: startLoaded, view, channelList, selectTab and waitFor. One test reads the action
 * bar's tabs and the channel list. It then polls the shared PlayBundle singleton until its package
 * list and help item are filled, and only after that reads the local playlist. The other two tests
 * compare layouts. On the default screen the channel list sits in a DrawerLayout that the home
 * item and a tab switch close and reopen. With xlarge landscape qualifiers there is no drawer and
 * the list stays visible.
 */
package tv.alnovia.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import tv.alnovia.smarttv.tv.Channel;
import tv.alnovia.smarttv.tv.PlayBundle;

public class StartTest extends AppTestBase {
    @Test
    public void startShowsTheFourTabsAndTheInternetChannels() {
        startLoaded();

        ActionBar actionBar = mActivity.getActionBar();
        assertEquals(4, actionBar.getTabCount());
        assertEquals("Internet TV", actionBar.getTabAt(0).getText());
        assertEquals("Provider TV", actionBar.getTabAt(1).getText());
        assertEquals("TV+", actionBar.getTabAt(2).getText());
        assertEquals("Favorites", actionBar.getTabAt(3).getText());

        // The adapter mixes item kinds: position 0 holds the count text as a String, so the first
        // Channel is at position 1 and needs a cast.
        assertEquals("4 channels", channelList().getAdapter().getItem(0));
        assertEquals("News 24", ((Channel) channelList().getAdapter().getItem(1)).getTitle());
        // The package list and help are polled rather than asserted at once; two packages and a
        // non-empty help title are the loaded state this test waits for before checking the LOCAL
        // playlist.
        waitFor(() -> PlayBundle.getInstance().getPackageList().size() == 2
                && !PlayBundle.getInstance().getHelp().getTitle().isEmpty());
        assertTrue(PlayBundle.getInstance().getPlaylist(tv.alnovia.smarttv.tv.PlaylistType.LOCAL)
                .getChannels().size() == 2);
    }

    /** Runs the drawer's slide, which Android drives frame by frame, to its end. */
    private static void settle(DrawerLayout drawer) {
        // 40 frames of 20 ms advance 800 ms of main-looper time. Calling computeScroll after each
        // frame moves the drawer's slide on, as drawing would on a device, so isDrawerOpen
        // afterwards sees the final position.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void onASmallScreenHomeTogglesTheChannelDrawerAndATabReopensIt() {
        startLoaded();
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer_layout);
        View list = view(R.id.package_channel_list_fragment);
        assertTrue(drawer.isDrawerOpen(list));
        // Hands the home item straight to the activity, as a tap on the action bar's up button
        // would, which closes the drawer that start left open.
        mActivity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(list));
        selectTab(1);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(list));
    }

    /**
     * These qualifiers make Robolectric pick the large-screen resources, and in them the test
     * expects view() to give null for drawer_layout.
     */
    @Test
    @Config(qualifiers = "xlarge-land-mdpi")
    public void aLargeScreenShowsTheListBesideThePlayerWithoutADrawer() {
        startLoaded();
        assertNull(view(R.id.drawer_layout));
        assertEquals(View.VISIBLE, view(R.id.package_channel_list_fragment).getVisibility());
    }
}
