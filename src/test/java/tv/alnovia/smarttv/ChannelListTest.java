/*
 * Robolectric tests of the channel lists: what each tab shows under the country and category
 * filters, the looping adapter for long lists, the filter's matching rule, favourites kept in the
 * settings file, and search suggestions. They run against the loaded playlists, where row 0 of
 * each list is a count header such as "2 channels" and the channels start at row 1.
 */
package tv.alnovia.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckedTextView;
import android.widget.SearchView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tv.alnovia.smarttv.gui.main.ChannelListFilter;
import tv.alnovia.smarttv.gui.main.ChannelViewFragment;
import tv.alnovia.smarttv.gui.main.PackageChannelListAdapter;
import tv.alnovia.smarttv.tv.Channel;
import tv.alnovia.smarttv.tv.PlayBundle;
import tv.alnovia.smarttv.tv.PlaylistType;

public class ChannelListTest extends AppTestBase {
    /**
     * Builds a bare channel that has only the fields the filter reads; its categories are given as
     * one comma-separated string.
     */
    private static Channel channel(String title, String country, String categories) {
        Channel channel = new Channel();
        channel.setTitle(title);
        channel.setCountryName(country);
        channel.setCategories(categories);
        return channel;
    }

    @Test
    public void eachTabListsItsChannelsAndInternetTvHonoursTheFilters() {
        startLoaded();
        selectTab(1);
        // Row 0 holds the count text, so the first channel is read from row 1.
        assertEquals("2 channels", channelList().getAdapter().getItem(0));
        assertEquals("City Channel", ((Channel) channelList().getAdapter().getItem(1)).getTitle());

        // Setting the country filter and then going back to tab 0 shows that the filter applies
        // when the list is shown again: Internet TV keeps two channels, and Sport Live is numbered
        // 1.
        Settings.getInstance().setFilterCountries(Collections.singletonList("USA"));
        selectTab(0);
        assertEquals("2 channels", channelList().getAdapter().getItem(0));
        assertEquals("Sport Live", ((Channel) channelList().getAdapter().getItem(1)).getTitle());
        assertEquals(1, ((Channel) channelList().getAdapter().getItem(1)).getNumber());
    }

    @Test
    public void aListLongerThanTheScreenLoops() {
        startLoaded();
        List<Channel> channels = PlayBundle.getInstance().getPlaylist(PlaylistType.INTERNET).getChannels();
        // With 100 as the last argument the adapter loops and reports Integer.MAX_VALUE rows; with
        // 1000 it reports its 5 real rows, the header plus four channels.
        PackageChannelListAdapter adapter = new PackageChannelListAdapter(
                RuntimeEnvironment.getApplication(), channels, null, false, 100);
        assertEquals(Integer.MAX_VALUE, adapter.getCount());
        // The initial position is a header row, so the row just above it is the last channel, at
        // index 3.
        assertEquals("4 channels", adapter.getItem(adapter.getInitialPosition()));
        assertEquals(channels.get(3), adapter.getItem(adapter.getInitialPosition() - 1));

        adapter = new PackageChannelListAdapter(RuntimeEnvironment.getApplication(), channels, null, false, 1000);
        assertEquals(5, adapter.getCount());
    }

    @Test
    public void theFilterKeepsChannelsOfTheChosenCountriesWithAnyChosenCategory() {
        start();
        List<Channel> channels = Arrays.asList(channel("A", "Russia", "News, Sport"),
                channel("B", "USA", "Sport"), channel("C", "Russia", "Kids"));
        Settings settings = Settings.getInstance();

        // With no filters set, every channel passes. A channel passes the category filter when it
        // has any one of the chosen categories, so A and B pass on Sport; the country filter then
        // narrows the result to Russia, leaving only A.
        assertEquals(channels, new ChannelListFilter().filter(channels));
        settings.setFilterCategories(Arrays.asList("Sport", "Music"));
        assertEquals(channels.subList(0, 2), new ChannelListFilter().filter(channels));
        settings.setFilterCountries(Collections.singletonList("Russia"));
        assertEquals(channels.subList(0, 1), new ChannelListFilter().filter(channels));
    }

    @Test
    public void theStarKeepsAFavouriteAcrossStartsAndTheFavoritesTabListsIt() {
        startLoaded();
        playChannel("Kids Club");
        CheckedTextView star = (CheckedTextView) view(R.id.addToFavorites);
        star.performClick();
        assertTrue(star.isChecked());
        // The Favorites setting holds "103" after starring Kids Club, and it is saved as empty
        // text, not removed, once the star is cleared.
        assertEquals("103", saved("Favorites"));

        // Tab 3 lists only the starred channel.
        selectTab(3);
        assertEquals("1 channel", channelList().getAdapter().getItem(0));
        assertEquals("Kids Club", ((Channel) channelList().getAdapter().getItem(1)).getTitle());

        clickChannel("Kids Club");
        // The star acts on the channel in the viewer, so the test waits until the click has set
        // one before clearing it.
        waitFor(() -> ChannelViewFragment.getInstance(mActivity).getChannel() != null);
        view(R.id.addToFavorites).performClick();
        assertEquals("", saved("Favorites"));
    }

    @Test
    public void searchSuggestsByTitleDescriptionCategoryAndCountryAndPlaysThePick() {
        startLoaded();
        SearchView search = (SearchView) optionsMenu().findItem(R.id.action_search).getActionView();
        // Matching ignores case: "usa" finds both USA channels, while "cartoons" and "clock" each
        // match one channel through some other field.
        mActivity.onQueryTextChange("cartoons");
        assertEquals(1, search.getSuggestionsAdapter().getCount());
        mActivity.onQueryTextChange("usa");
        assertEquals(2, search.getSuggestionsAdapter().getCount());
        mActivity.onQueryTextChange("clock");
        assertEquals(1, search.getSuggestionsAdapter().getCount());

        // Submitting the query plays its single match, News 24.
        mActivity.onQueryTextSubmit("clock");
        waitFor(() -> view(R.id.player_menu).getVisibility() == android.view.View.VISIBLE);
        assertEquals("News 24", ChannelViewFragment.getInstance(mActivity).getChannel().getTitle());
    }
}
