/*
 * Tests the settings and help screens opened from the main menu. open() selects a menu item,
 * checks that the started intent targets the expected activity, and builds that activity from the
 * same intent. choose() ticks an entry in the latest list dialog and confirms. The tests read what
 * the screens show and what saved() returns, and check that the main screen's channel list and
 * PlayBundle follow the new settings.
 */
package tv.alnovia.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tv.alnovia.smarttv.gui.help.HelpActivity;
import tv.alnovia.smarttv.gui.settings.SettingsActivity;
import tv.alnovia.smarttv.tv.Channel;
import tv.alnovia.smarttv.tv.PlayBundle;
import tv.alnovia.smarttv.tv.PlaylistType;

public class ScreensTest extends AppTestBase {

    /**
     * Returns the set-up controller rather than the activity, so callers can still pause and
     * resume the screen.
     */
    private <T extends android.app.Activity> ActivityController<T> open(int menuItem, Class<T> screen) {
        mActivity.onOptionsItemSelected(optionsMenu().findItem(menuItem));
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Clicks every row equal to the given label and then presses the positive button. On a
     * multi-choice list a second choose of the same label removes it again.
     */
    private void choose(String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (dialog.getListView().getAdapter().getItem(i).equals(item)) {
                dialog.getListView().performItemClick(dialog.getListView().getChildAt(i), i, i);
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void settingsFiltersAreCountedSavedAndHonoured() {
        startLoaded();
        SettingsActivity settings = open(R.id.action_settings, SettingsActivity.class).get();
        TextView countries = settings.findViewById(R.id.checked_from_country);
        // Reads "selected of available"; two countries are offered and none is picked at first.
        assertEquals("0 of 2", countries.getText().toString());

        settings.onByCountryClick(null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        choose("USA");
        waitFor(() -> countries.getText().toString().equals("1 of 2"));
        assertEquals("USA", saved("FilterCountries"));

        settings.onByGenreClick(null);
        // The genre dialog must have a window and all five genres loaded before it can be chosen
        // from.
        waitFor(() -> ShadowDialog.getLatestDialog().getWindow() != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 5);
        choose("Music");
        TextView categories = settings.findViewById(R.id.checked_from_genre);
        waitFor(() -> categories.getText().toString().equals("1 of 5"));

        // Tab 0's list is read after switching away and back. With only Music selected it holds
        // the "1 channel" header and Music Box.
        selectTab(1);
        selectTab(0);
        assertEquals("1 channel", channelList().getAdapter().getItem(0));
        assertEquals("Music Box", ((Channel) channelList().getAdapter().getItem(1)).getTitle());

        settings.onByGenreClick(null);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        // Choosing Music again clears it, and the saved category filter becomes an empty string.
        choose("Music");
        waitFor(() -> categories.getText().toString().equals("0 of 5"));
        assertEquals("", saved("FilterCategories"));
    }

    @Test
    public void settingsKeepTheUdpProxyAndOpenThePrivacyPolicy() {
        startLoaded();
        ActivityController<SettingsActivity> controller = open(R.id.action_settings, SettingsActivity.class);
        SettingsActivity settings = controller.get();
        CheckBox useProxy = settings.findViewById(R.id.use_udp_proxy);
        // The proxy is ticked, and host and port are filled in, before pause, which is when the
        // screen saves.
        useProxy.performClick();
        ((EditText) settings.findViewById(R.id.ip_address_udp_proxy)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.port)).setText("4022");
        controller.pause();
        assertEquals("127.0.0.1", saved("UdpProxyHost"));
        // With the proxy on, the first local channel's address is rewritten to go through the
        // proxy's HTTP udp path using the saved host and port.
        assertEquals("http://127.0.0.1:4022/udp/239.1.1.1:1234", PlayBundle.getInstance().getChannelLocation(
                PlayBundle.getInstance().getPlaylist(PlaylistType.LOCAL),
                PlayBundle.getInstance().getPlaylist(PlaylistType.LOCAL).getChannels().get(0)));
        // A port that is not a number leaves the proxy off, and leaving the screen still saves.
        controller.resume();
        ((EditText) settings.findViewById(R.id.port)).setText("99999999999");
        controller.pause();
        assertEquals(null, saved("UdpProxyHost"));

        TextView link = settings.findViewById(R.id.settings_link_to_privacy_policy);
        Spannable text = (Spannable) link.getText();
        // The link text's first clickable span opens the privacy policy address as the data of a
        // new activity.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        assertEquals("http://policy.example/privacy_policy.html",
                shadowOf(settings).getNextStartedActivity().getData().toString());
    }

    @Test
    public void choosingRussianRestartsSettingsInRussianAndRefetchesTheLists() {
        startLoaded();
        SettingsActivity settings = open(R.id.action_settings, SettingsActivity.class).get();
        ((Spinner) settings.findViewById(R.id.languages_spinner)).setSelection(1);
        waitFor(settings::isFinishing);
        Intent restart = shadowOf(settings).getNextStartedActivity();
        // The restarted screen is built from the intent that was started, so it carries what the
        // finished one handed on.
        SettingsActivity russian = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("Настройки", russian.getTitle().toString());
        // The language change fetches the internet playlist again, now with Russian titles.
        waitFor(() -> PlayBundle.getInstance().getPlaylist(PlaylistType.INTERNET).getChannels().size() == 4);
        assertEquals("Новости 24",
                PlayBundle.getInstance().getPlaylist(PlaylistType.INTERNET).getChannels().get(0).getTitle());
        // Back from the restarted settings starts the main activity's class.
        russian.onBackPressed();
        assertEquals(mActivity.getClass().getName(),
                shadowOf(russian).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpShowsTheServicePageWithItsLinksAndTheBanner() {
        startLoaded();
        // Waits for the help content from the service and for ads to switch on, since the banner
        // needs both.
        waitFor(() -> !PlayBundle.getInstance().getHelp().getTitle().isEmpty()
                && tv.alnovia.smarttv.ad.AdManager.getInstance().isEnabled());
        HelpActivity help = open(R.id.action_help, HelpActivity.class).get();
        assertEquals("Help", help.getTitle().toString());
        TextView page = help.findViewById(R.id.helpText);
        assertTrue(page.getText().toString().contains("Double tap the picture"));
        // The page's first link is a support mailto address.
        assertEquals("mailto:support@tvservice.example", page.getUrls()[0].getURL());
        // One child in the banner container means the help banner was added.
        waitFor(() -> ((ViewGroup) help.findViewById(R.id.bannerInHelpActivity)).getChildCount() == 1);
    }
}
