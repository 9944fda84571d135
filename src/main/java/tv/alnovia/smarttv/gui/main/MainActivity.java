/*
 * Runs the main TV screen. Four action-bar tabs (internet, provider, TV+ and favorites) choose
 * what the package/channel list fragment shows, and the channel view fragment plays the chosen
 * channel. Event-bus handlers react to playlist, package, connectivity, sync, player, purchase and
 * ad events by refreshing those fragments, showing error dialogs or rebuilding the options menu.
 * mCurrentPlaylist tracks the selected playlist tab and mPackageList the TV+ packages. A purchase
 * runs from startPurchasing, through onPurchaseReady, to onActivityResult.
 */
package tv.alnovia.smarttv.gui.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.google.common.eventbus.Subscribe;

import io.vov.vitamio.Vitamio;

import java.util.List;

import tv.alnovia.smarttv.App;
import tv.alnovia.smarttv.LocalizationManager;
import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.ad.AdContext;
import tv.alnovia.smarttv.ad.AdManager;
import tv.alnovia.smarttv.ad.AdOperations;
import tv.alnovia.smarttv.ad.AdPosition;
import tv.alnovia.smarttv.ad.event.AdDisableEvent;
import tv.alnovia.smarttv.ad.event.AdReadyEvent;
import tv.alnovia.smarttv.billing.BillingManager;
import tv.alnovia.smarttv.billing.Product;
import tv.alnovia.smarttv.billing.event.PurchaseListChangeEvent;
import tv.alnovia.smarttv.billing.event.PurchasePremiumListChangeEvent;
import tv.alnovia.smarttv.billing.event.PurchaseReadyEvent;
import tv.alnovia.smarttv.gui.event.PlayerErrorEvent;
import tv.alnovia.smarttv.gui.event.PlayerStopEvent;
import tv.alnovia.smarttv.gui.help.HelpActivity;
import tv.alnovia.smarttv.gui.impl.ActivityGroup2;
import tv.alnovia.smarttv.gui.impl.StandardActionBarDrawerToggle;
import tv.alnovia.smarttv.gui.main.dialog.ConnectionErrorDialog;
import tv.alnovia.smarttv.gui.main.dialog.PlayerErrorDialog;
import tv.alnovia.smarttv.gui.main.dialog.RateAppDialog;
import tv.alnovia.smarttv.gui.main.dialog.SyncErrorDialog;
import tv.alnovia.smarttv.gui.settings.SettingsActivity;
import tv.alnovia.smarttv.license.SimpleLicenseChecker;
import tv.alnovia.smarttv.net.ConnectivityManager2;
import tv.alnovia.smarttv.net.NetworkService;
import tv.alnovia.smarttv.net.event.ConnectionErrorEvent;
import tv.alnovia.smarttv.net.event.ConnectivityStatusChangeEvent;
import tv.alnovia.smarttv.tv.Channel;
import tv.alnovia.smarttv.tv.PlayBundle;
import tv.alnovia.smarttv.tv.Playlist;
import tv.alnovia.smarttv.tv.PlaylistType;
import tv.alnovia.smarttv.tv.SuggestionsDatabase;
import tv.alnovia.smarttv.tv.event.PackageListChangeEvent;
import tv.alnovia.smarttv.tv.event.PlaylistChangeEvent;
import tv.alnovia.smarttv.tv.event.SyncErrorEvent;
import tv.alnovia.smarttv.util.AppUtil;
import tv.alnovia.smarttv.util.Dialogs;
import tv.alnovia.smarttv.util.PreferenceManager;
import tv.alnovia.smarttv.util.SimpleLogger;

public class MainActivity extends ActivityGroup2 implements
    ActionBar.TabListener,
    SearchView.OnQueryTextListener,
    SearchView.OnSuggestionListener,
    PackageChannelListFragment.PackageInfoVisibilityChanger {

    private static final SimpleLogger sLogger = new SimpleLogger(MainActivity.class.getSimpleName());

    /**
     * Bundle key for the selected tab index; onSaveInstanceState writes it and
     * onRestoreInstanceState reads it.
     */
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "SelectedNavigationItem";
    /**
     * Every dialog in this class is shown under this one fragment tag.
     */
    private static final String DIALOG_FRAGMENT_TAG = "DialogFragment";
    /**
     * Tag of the TV+ tab. The other tabs are tagged with PlaylistType values, so tag checks
     * compare against both this String and the enum constants.
     */
    private static final String TV_PLUS_TAG = "tv_plus";

    /**
     * Screen names reported by sendScreenName when the matching tab is selected.
     */
    private static final String INTERNET_TV_TAB_NAME = "Internet TV";
    private static final String PROVIDER_TV_TAB_NAME = "Provider TV";
    private static final String TV_PLUS_TAB_NAME = "TV+";
    private static final String FAVORITES_TAB_NAME = "Favorites";

    /**
     * Action labels sent with sendEvent when the matching menu item is chosen.
     */
    private static final String ACTION_HELP = "Help";
    private static final String ACTION_SETTINGS = "Settings";
    private static final String ACTION_SUBSCRIBE_1_MONTH = "Subscribe 1 month";
    private static final String ACTION_SUBSCRIBE_3_MONTH = "Subscribe 3 month";
    private static final String ACTION_SUBSCRIBE_6_MONTH = "Subscribe 6 month";
    private static final String ACTION_SUBSCRIBE_12_MONTH = "Subscribe 12 month";

    private final NetworkService mNetworkService = NetworkService.getInstance();
    private final PlayBundle mPlayBundle = PlayBundle.getInstance();
    private final SuggestionsDatabase mSuggestionsDatabase = PlayBundle.getSuggestionsDatabase();
    private final ConnectivityManager2 mConnectivityManager = ConnectivityManager2.getInstance();
    private final BillingManager mBillingManager = BillingManager.getInstance();

    /**
     * Playlist behind the selected non-TV+ tab. onCreate starts it as the internet playlist, and
     * onTabSelected and onPlaylistChange replace it.
     */
    private Playlist mCurrentPlaylist;
    private MenuItem mSearchMenuItem;
    /**
     * Recreated on every options-menu build; each query change swaps its cursor.
     */
    private SuggestionAdapter mSuggestionAdapter;
    /**
     * Set on reconnect so that the next onResume re-checks bandwidth and restarts the channel,
     * then clears it.
     */
    private boolean mConnectionChanged;

    /**
     * Packages shown on the TV+ tab. The type is fully qualified because a bare Package would mean
     * java.lang.Package.
     */
    private List<tv.alnovia.smarttv.tv.Package> mPackageList;

    private SimpleLicenseChecker mChecker;

    private DrawerLayout mDrawerLayout;
    /**
     * Created only on small screens in onCreate and null on the large layout, which is why
     * onPostCreate checks it.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    @Subscribe
    public void onConnectivityStatusChange(ConnectivityStatusChangeEvent event) {
        // Only a reconnect is recorded; a lost connection leaves the flag unchanged. The work
        // itself waits for onResume.
        if (event.isConnected()) {
            mConnectionChanged = true;
        }
    }

    @Subscribe
    public void onPlaylistChange(PlaylistChangeEvent event) {
        Playlist playlist = event.getPlaylist();
        // Updates for a different playlist type are ignored, so a favorites update does not
        // replace the internet list on screen.
        if (mCurrentPlaylist.getType() == playlist.getType()) {
            mCurrentPlaylist = playlist;

            boolean isCurrentTabTvPlus = getActionBar().getSelectedTab()
                    .getTag().equals(TV_PLUS_TAG);

            // On the TV+ tab the list shows packages rather than this playlist, so the fragments
            // are left as they are; mCurrentPlaylist is still updated for the next tab switch.
            if (!isCurrentTabTvPlus) {
                PackageChannelListFragment.getInstance(this).invalidate(playlist, null, true);
                ChannelViewFragment.getInstance(this).invalidate();
            }
        }
    }

    @Subscribe
    public void onConnectionError(ConnectionErrorEvent event) {
        // Connection errors while the network is reported up are ignored here; only a real loss
        // stops playback and shows the dialog.
        if (!mConnectivityManager.isConnected()) {
            showConnectivityErrorDialog();
            ChannelViewFragment.getInstance(this).hidePlayer();
            ChannelViewFragment.getInstance(this).fullScreenOut(false);
        }
    }

    @Subscribe
    public void onSyncError(SyncErrorEvent event) {
        showSyncErrorDialog();
    }

    @Subscribe
    public void onPlayerError(PlayerErrorEvent event) {
        // The channel is read before hidePlayer so that the dialog can name the channel that
        // failed.
        Channel channel = ChannelViewFragment.getInstance(this).getChannel();
        ChannelViewFragment.getInstance(this).hidePlayer();
        ChannelViewFragment.getInstance(this).fullScreenOut(false);
        // The player is blamed only when the network is up; otherwise the connectivity dialog is
        // shown instead.
        if (mConnectivityManager.isConnected()) {
            showPlayerErrorDialog(channel);
        } else {
            showConnectivityErrorDialog();
        }
    }

    @Subscribe
    public void onPlayerStop(PlayerStopEvent event) {
        ChannelViewFragment fragment = ChannelViewFragment.getInstance(this);
        // The player is shown again only if the fragment exists and the player is currently
        // hidden.
        if (fragment != null && !fragment.isPlayerShown()) {
            fragment.showPlayer();
        }
    }

    @Subscribe
    public void onPurchaseListChange(PurchaseListChangeEvent event) {
        // After 50 ms the menu is closed and invalidated, so onCreateOptionsMenu recomputes
        // subscription visibility from the new purchase state.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                closeOptionsMenu();
                invalidateOptionsMenu();
            }
        }, 50);
    }

    @Subscribe
    public void onPurchasePremiumListChange(PurchasePremiumListChangeEvent event) {
        // Same menu rebuild as onPurchaseListChange, for premium purchase changes.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                closeOptionsMenu();
                invalidateOptionsMenu();
            }
        }, 50);
    }

    @Subscribe
    public void onPurchaseReady(PurchaseReadyEvent event) {
        try {
            // The request code must match the check in onActivityResult or the purchase is never
            // finished.
            startIntentSenderForResult(event.getPendingIntent().getIntentSender(),
                    BillingManager.REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            sLogger.e("Cannot start purchasing ", e);
        }
    }

    @Subscribe
    public void onAdDisable(AdDisableEvent event) {
        // Finishes before restarting, so a fresh instance runs onCreate and the menu again under
        // the new ad state without the old one staying behind.
        finish();
        final Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Subscribe
    public void onPackageListChange(PackageListChangeEvent event) {
        mPackageList = event.getPackageList();
        boolean isCurrentTabTvPlus = getActionBar().getSelectedTab()
                .getTag().equals(TV_PLUS_TAG);

        // Mirrors onPlaylistChange: package updates refresh the fragments only while the TV+ tab
        // is selected, but the list is stored either way.
        if (isCurrentTabTvPlus) {
            PackageChannelListFragment.getInstance(this).invalidate(null, mPackageList, true);
            ChannelViewFragment.getInstance(this).invalidate();
        }
    }

    /**
     * force is passed straight to showPreRoll; tab switches call this with true.
     */
    public void onAdReady(boolean force) {
        mAdContext.showPreRoll(this, force);
    }

    /**
     * Pre-rolls triggered from the bus are never forced.
     */
    @Subscribe
    public void onAdReady(AdReadyEvent event) {
        mAdContext.showPreRoll(this, false);
    }

    public AdContext getAdContext() {
        return mAdContext;
    }

    private void showConnectivityErrorDialog() {
        ConnectionErrorDialog dialog = new ConnectionErrorDialog();
        Dialogs.showDialog(this, dialog, DIALOG_FRAGMENT_TAG, true);
    }

    private void showSyncErrorDialog() {
        SyncErrorDialog dialog = new SyncErrorDialog();
        Dialogs.showDialog(this, dialog, DIALOG_FRAGMENT_TAG, true);
    }

    private void showPlayerErrorDialog(Channel channel) {
        PlayerErrorDialog dialog = PlayerErrorDialog.newInstance(channel.getTitle());
        Dialogs.showDialog(this, dialog, DIALOG_FRAGMENT_TAG, true);
    }

    private void showRateAppDialog() {
        RateAppDialog dialog = new RateAppDialog();
        Dialogs.showDialog(this, dialog, DIALOG_FRAGMENT_TAG, true);
    }

    /**
     * A plain cast, which throws ClassCastException for any other activity.
     */
    public static MainActivity getInstance(Activity activity) {
        return (MainActivity) activity;
    }

    public Playlist getCurrentPlaylist() {
        return mCurrentPlaylist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the Vitamio player library is not initialized, setup stops right after
        // super.onCreate, with no layout, tabs or billing service.
        if (!Vitamio.isInitialized(getApplicationContext())) {
            return;
        }
        mBillingManager.startService();
        // Bandwidth is measured only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            mNetworkService.checkBandwidth();
        }
        mChecker = new SimpleLicenseChecker(this);
        mCurrentPlaylist = mPlayBundle.getPlaylist(PlaylistType.INTERNET);
        ActionBar actionBar;
        // Small screens put the channel list in a drawer that is opened at start and toggled by
        // the home button. Large screens use a fixed layout with no drawer.
        if (AppUtil.isLessThan7In()) {
            setContentView(R.layout.activity_main_small);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerToggle = new StandardActionBarDrawerToggle(this, mDrawerLayout);
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
            mDrawerLayout.openDrawer(mDrawerLayout.findViewById(R.id.package_channel_list_fragment));
        } else {
            setContentView(R.layout.activity_main_large);
            actionBar = getActionBar();
        }
        // The mask limits the change to the title flag, hiding the title and leaving other display
        // options untouched.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // The order of the tabs fixes the indexes saved in onSaveInstanceState: internet 0,
        // provider 1, TV+ 2, favorites 3. Adding the first tab also selects it, which calls
        // onTabSelected.
        ActionBar.Tab tab = actionBar.newTab();
        tab.setTag(PlaylistType.INTERNET);
        tab.setText(R.string.internet_tv_title);
        tab.setTabListener(this);
        actionBar.addTab(tab);

        tab = actionBar.newTab();
        tab.setTag(PlaylistType.LOCAL);
        tab.setText(R.string.provider_tv_title);
        tab.setTabListener(this);
        actionBar.addTab(tab);

        tab = actionBar.newTab();
        tab.setTag(TV_PLUS_TAG);
        tab.setText(R.string.tv_plus_title);
        tab.setTabListener(this);
        actionBar.addTab(tab);

        tab = actionBar.newTab();
        tab.setTag(PlaylistType.FAVORITE);
        tab.setText(R.string.favorites_title);
        tab.setTabListener(this);
        actionBar.addTab(tab);

        // At most one startup dialog is shown. A sync error comes first, then a lost connection;
        // the rate prompt appears only on a fresh start when RateAppChecker allows it.
        if (mPlayBundle.isError()) {
            showSyncErrorDialog();
        } else if (!mConnectivityManager.isConnected()) {
            showConnectivityErrorDialog();
        } else if (savedInstanceState == null && RateAppChecker.check(MainActivity.this)) {
            showRateAppDialog();
        }

        if (mAdContext.isReady()) {
            // Passing null selects the AdReadyEvent overload, because a primitive boolean cannot
            // be null, so the pre-roll shows without forcing.
            onAdReady(null);
        }

        AdManager.getInstance().setContext(this);
        PackageChannelListFragment.getInstance(this)
            .setPackageInfoVisibilityChanger(this);

        checkTestApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ad settings and the play bundle are refreshed from the server on every resume.
        AdOperations.getInstance().updateFromServer();
        mPlayBundle.updateFromServer();
        // Pairs with onConnectivityStatusChange. The flag is cleared after the restart so that
        // later resumes do not repeat it.
        if (mConnectionChanged) {
            mNetworkService.checkBandwidth();
            ChannelViewFragment.getInstance(this).restartChannel();
            mConnectionChanged = false;
        }
        sendScreenName(MainActivity.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        mBillingManager.stopService();
        if (mChecker != null) {
            mChecker.destroy();
        }
        PreferenceManager.resetInteristials();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The locale is applied before inflating so that menu titles appear in the selected
        // language.
        LocalizationManager.updateActivityLocale(this);
        getMenuInflater().inflate(R.menu.main_with_purchases, menu);
        MenuItem subscribeOneMonth = menu.findItem(R.id.action_subscribe1month);
        MenuItem subscribeThreeMonth = menu.findItem(R.id.action_subscribe3month);
        MenuItem subscribeSixMonth = menu.findItem(R.id.action_subscribe6month);
        MenuItem subscribeTwelveMonth = menu.findItem(R.id.action_subscribe12month);
        // Subscription items appear only while ads are enabled and the user is not premium. This
        // check runs again on each invalidateOptionsMenu from the purchase handlers.
        boolean isEnabled = mAdContext.isEnabled() && !App.isPremium();
        subscribeOneMonth.setVisible(isEnabled);
        subscribeThreeMonth.setVisible(isEnabled);
        subscribeSixMonth.setVisible(isEnabled);
        subscribeTwelveMonth.setVisible(isEnabled);
        // Closes the previous adapter's cursor when the menu is rebuilt.
        if (mSuggestionAdapter != null) mSuggestionAdapter.changeCursor(null);
        // The empty query loads the initial suggestion list.
        mSuggestionAdapter = new SuggestionAdapter(this,
                mSuggestionsDatabase.getSuggestions(""));
        mSearchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) mSearchMenuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
        searchView.setSuggestionsAdapter(mSuggestionAdapter);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items not matched below go to the superclass, and its result is returned.
        boolean handled = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            sendEvent("Action", "Home");
            // The home button toggles the drawer on small screens; on large screens it only logs
            // the event.
            if (mDrawerLayout != null) {
                View channelList = findViewById(R.id.package_channel_list_fragment);
                if (mDrawerLayout.isDrawerOpen(channelList)) {
                    mDrawerLayout.closeDrawer(channelList);
                } else {
                    mDrawerLayout.openDrawer(channelList);
                }
            }
        } else if (id == R.id.action_settings) {
            sendEvent("Action", ACTION_SETTINGS);
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_help) {
            sendEvent("Action", ACTION_HELP);
            Intent intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_subscribe1month) {
            sendEvent("Action", ACTION_SUBSCRIBE_1_MONTH);
            mBillingManager.startPurchasing(Product.ONE_MONTH_SUBSCRIPTION);
        } else if (id == R.id.action_subscribe3month) {
            sendEvent("Action", ACTION_SUBSCRIBE_3_MONTH);
            mBillingManager.startPurchasing(Product.THREE_MONTH_SUBSCRIPTION);
        } else if (id == R.id.action_subscribe6month) {
            sendEvent("Action", ACTION_SUBSCRIBE_6_MONTH);
            mBillingManager.startPurchasing(Product.SIX_MONTH_SUBSCRIPTION);
        } else if (id == R.id.action_subscribe12month) {
            sendEvent("Action", ACTION_SUBSCRIBE_12_MONTH);
            mBillingManager.startPurchasing(Product.TWELVE_MONTH_SUBSCRIPTION);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying the billing request code are handed to BillingManager; others just
        // reach the superclass.
        if (requestCode == BillingManager.REQUEST_CODE) {
            mBillingManager.finishPurchasing(resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The video size is recomputed on every focus change, gained or lost.
        ChannelViewFragment.getInstance(this).updateVideoSize();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the tab index saved in onSaveInstanceState; this override does not call the
        // superclass.
        if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
            getActionBar().setSelectedNavigationItem(savedInstanceState
                    .getInt(STATE_SELECTED_NAVIGATION_ITEM));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getActionBar().getSelectedNavigationIndex());
    }

    @Override
    public void onBackPressed() {
        // The channel fragment gets Back first. Only when it returns false is the post-roll ad
        // shown and default Back handling run.
        if (!ChannelViewFragment.getInstance(this).onBackPressed()) {
            mAdContext.showPostRoll(AdPosition.ON_BACK, this);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting picks the first suggestion if there is one; with no suggestions nothing
        // happens. Either way the submit is reported as handled.
        if (!mSuggestionAdapter.isEmpty()) {
            onSuggestionSelect(0);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // changeCursor installs the new query's cursor and closes the previous one.
        mSuggestionAdapter.changeCursor(mSuggestionsDatabase.getSuggestions(newText));
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        Cursor cursor = (Cursor) mSuggestionAdapter.getItem(position);
        // Column 0 of the suggestion row holds the channel id that is looked up here.
        Channel channel = mSuggestionsDatabase.findChannelById(cursor.getInt(0));
        ChannelViewFragment.getInstance(this).setChannel(channel);
        // Collapsing the search item closes the search view once a channel is chosen.
        mSearchMenuItem.collapseActionView();
        return true;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        onSuggestionSelect(position);
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator after state restore; skipped on large screens, which have no
        // toggle.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
        boolean handled = true;
        // The center, search and play/pause keys are always reported as handled, even when
        // play/pause does nothing because no player is shown. Other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                ChannelViewFragment.getInstance(this).fullScreenOut();
                break;
            case KeyEvent.KEYCODE_SEARCH:
                mSearchMenuItem.expandActionView();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (ChannelViewFragment.getInstance(this).isPlayerShown())
                    ChannelViewFragment.getInstance(this).playOrPauseVideo();
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public void closeNavigationDrawer() {
        // Large screens have no drawer, so this does nothing there.
        if (AppUtil.isLessThan7In()) {
            mDrawerLayout.closeDrawer(mDrawerLayout.findViewById(R.id.package_channel_list_fragment));
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The TV+ tab loads packages into the list fragment, and other tabs load their playlist.
        // Either may first force a pre-roll when an ad is ready and that tab's interstitial
        // preference is set.
        if (tab.getTag().equals(TV_PLUS_TAG)) {
            if (mAdContext.isReady() && PreferenceManager.loadInterstitialTvPlus()) {
                onAdReady(true);
            }
            mPackageList = mPlayBundle.getPackageList();

            PackageChannelListFragment.getInstance(this).invalidate(null, mPackageList, false);
            PackageChannelListFragment.getInstance(this).newSectionSelected(false);
        } else {
            if (mAdContext.isReady()) {
                if (tab.getTag().equals(PlaylistType.INTERNET)
                        && PreferenceManager.loadInterstitialInternetTv()) {
                    onAdReady(true);
                } else if (tab.getTag().equals(PlaylistType.LOCAL)
                        && PreferenceManager.loadInterstitialProviderTv()) {
                    onAdReady(true);
                } else if (tab.getTag().equals(PlaylistType.FAVORITE)
                        && PreferenceManager.loadInterstitialFavorites()) {
                    onAdReady(true);
                }
            }
            // Non-TV+ tabs are tagged with PlaylistType values, so this cast holds.
            mCurrentPlaylist = mPlayBundle.getPlaylist((PlaylistType) tab.getTag());

            PackageChannelListFragment.getInstance(this).invalidate(mCurrentPlaylist, null, false);
            PackageChannelListFragment.getInstance(this).newSectionSelected(true);
        }

        if (tab.getTag().equals(TV_PLUS_TAG)) {
            sendScreenName(TV_PLUS_TAB_NAME);
        } else if (tab.getTag().equals(PlaylistType.INTERNET)) {
            sendScreenName(INTERNET_TV_TAB_NAME);
        } else if (tab.getTag().equals(PlaylistType.LOCAL)) {
            sendScreenName(PROVIDER_TV_TAB_NAME);
        } else if (tab.getTag().equals(PlaylistType.FAVORITE)) {
            sendScreenName(FAVORITES_TAB_NAME);
        }
        // On small screens every tab switch reopens the drawer so the new list is visible.
        if (AppUtil.isLessThan7In()) {
            mDrawerLayout.openDrawer(mDrawerLayout.findViewById(R.id.package_channel_list_fragment));
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Intentionally empty
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Intentionally empty
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // Shows either the package info fragment or the channel view fragment, never both; the
        // list fragment calls this through PackageInfoVisibilityChanger.
        if (visible) {
            findViewById(R.id.package_info_fragment).setVisibility(View.VISIBLE);
            findViewById(R.id.package_channel_view_fragment).setVisibility(View.GONE);
        } else {
            findViewById(R.id.package_info_fragment).setVisibility(View.GONE);
            findViewById(R.id.package_channel_view_fragment).setVisibility(View.VISIBLE);
        }
    }
}
