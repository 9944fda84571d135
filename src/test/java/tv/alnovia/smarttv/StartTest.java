package tv.alnovia.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;

import org.junit.Test;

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

        assertEquals("4 channels", channelList().getAdapter().getItem(0));
        assertEquals("News 24", ((Channel) channelList().getAdapter().getItem(1)).getTitle());
        waitFor(() -> PlayBundle.getInstance().getPackageList().size() == 2
                && !PlayBundle.getInstance().getHelp().getTitle().isEmpty());
        assertTrue(PlayBundle.getInstance().getPlaylist(tv.alnovia.smarttv.tv.PlaylistType.LOCAL)
                .getChannels().size() == 2);
    }
}
