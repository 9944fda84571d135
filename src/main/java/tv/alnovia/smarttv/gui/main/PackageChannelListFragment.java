/*
 * Shows the channel and package list and routes clicks on it to the player and to a package info
 * pane. invalidate rebuilds a PackageChannelListAdapter from a playlist and a package list.
 * Clicking a package opens its info fragment. Clicking a channel either plays it through
 * ChannelViewFragment or first starts a pre-roll ad activity, whose result in onActivityResult
 * starts the channel kept in mChannel. Purchase events from AppEventBus store the bought product
 * ids and rebuild the list with the channels of the bought packages. Both lists are kept in
 * fields, so invalidate and the event handler can combine them whichever runs first.
 */
package tv.alnovia.smarttv.gui.main;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import tv.alnovia.smarttv.App;
import tv.alnovia.smarttv.PreAppRollActivity;
import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.ad.AdManager;
import tv.alnovia.smarttv.billing.event.PackagePurchaseEvent;
import tv.alnovia.smarttv.framework.AppEventBus;
import tv.alnovia.smarttv.gui.main.pack.PackageInfoFragment;
import tv.alnovia.smarttv.net.ConnectivityManager2;
import tv.alnovia.smarttv.tv.Channel;
import tv.alnovia.smarttv.tv.Package;
import tv.alnovia.smarttv.tv.Playlist;
import tv.alnovia.smarttv.tv.PlaylistType;
import tv.alnovia.smarttv.tv.Purchase;
import tv.alnovia.smarttv.util.AppUtil;
import tv.alnovia.smarttv.yandex.YandexVideoActivity;

public class PackageChannelListFragment extends ListFragment {

    private PackageChannelListAdapter mAdapter;

    /**
     * Request codes passed to the pre-roll activities; onActivityResult acts only on these two.
     */
    public static final int PRE_APP_ROLL_REQUEST_CODE = 1;
    public static final int PRE_APP_ROLL_YANDEX_REQUEST_CODE = 2;

    /**
     * Channel last clicked, kept so it can be started once a pre-roll ad returns;
     * newSectionSelected clears it.
     */
    private Channel mChannel;

    private static final String TAG_FRAGMENT_PACKAGE_INFO = "fragment_package_info";

    private PackageInfoVisibilityChanger mPackageInfoVisibilityChanger;

    private List<Package> mPackageList;

    private List<String> mPurchasedPackagesIdList;

    /**
     * Looks the fragment up by its layout id in the activity; the result is null when it is not
     * attached there.
     */
    public static PackageChannelListFragment getInstance(Activity activity) {
        return (PackageChannelListFragment) activity.getFragmentManager().findFragmentById(R.id.package_channel_list_fragment);
    }

    /**
     * Stops playback and clears the selected channel when the user switches section; ads are
     * removed exactly when the banner is hidden.
     */
    public void newSectionSelected(boolean showBanner) {
        ChannelViewFragment channelViewFragment = ChannelViewFragment.getInstance(getActivity());
        if (channelViewFragment != null) {
            channelViewFragment.hidePlayer();
            mChannel = null;
            channelViewFragment.setChannel(mChannel);
            channelViewFragment.setBannerVisibilty(showBanner);
            channelViewFragment.removeAds(!showBanner);
        }
    }

    /**
     * Rebuilds the adapter. When purchases are known and packages exist, the channels of bought
     * packages are added to the playlist, which is created empty when null, so they appear in the
     * list.
     */
    public void invalidate(Playlist playlist, List<Package> packageList, boolean savePosition) {
        mPackageList = packageList;
        List<Channel> preparedChannelList = null;
        if ((mPurchasedPackagesIdList != null) && (mPurchasedPackagesIdList.size() > 0)
                && (mPackageList != null) && (mPackageList.size() > 0)) {
            if (playlist == null) {
                playlist = new Playlist(null);
            }
            List<Channel> purchasedChannels = fillChannelsListFromPurchasedPackages();
            playlist.addChannels(purchasedChannels);
        }

        // Only an INTERNET playlist turns on the adapter's filtering and numbering. The list
        // view's current height lets the adapter decide whether to loop.
        mAdapter = new PackageChannelListAdapter(getActivity(),
                playlist != null ? playlist.getChannels() : preparedChannelList, packageList,
                playlist != null && playlist.getType() == PlaylistType.INTERNET,
                getListView().getHeight());
        // The scroll state is read before setListAdapter, which resets the list's scroll.
        int lastPosition = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int lastPositionScrollDistance = v == null ? 0 : v.getTop();
        setListAdapter(mAdapter);
        // A saved position above 0 is restored with its pixel offset. Otherwise the list goes to
        // the adapter's start: the middle of an endless list, or the top.
        if (savePosition && lastPosition > 0) {
            getListView().setSelectionFromTop(lastPosition, lastPositionScrollDistance);
        } else {
            getListView().setSelectionFromTop(mAdapter.getInitialPosition(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.package_channel_list_fragment, container, false);
        if (AppUtil.isLessThan7In()) {
            view.setBackgroundResource(R.drawable.channels_menu_bg_less_7_in);
        }
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // A package row opens PackageInfoFragment in the package_info_fragment container,
        // replacing any earlier one under the same tag, and hides the player.
        if (mAdapter.getItem(position) instanceof Package) {

            Package aPackage = (Package) mAdapter.getItem(position);

            PackageInfoFragment packageInfoFragment = PackageInfoFragment.newInstance(aPackage);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.package_info_fragment, packageInfoFragment, TAG_FRAGMENT_PACKAGE_INFO);
            ft.commit();
            if (mPackageInfoVisibilityChanger != null) {
                mPackageInfoVisibilityChanger.onVisibilityChange(true);
            }

            ChannelViewFragment channelViewFragment = ChannelViewFragment.getInstance(getActivity());
            if (channelViewFragment != null) {
                channelViewFragment.hidePlayer();
            }
        } else if (mAdapter.getItem(position) instanceof Channel) {
            mChannel = (Channel) mAdapter.getItem(position);
            String preRollAppUrl = null;
            // A channel that belongs to a shown package gets no pre-roll, and the same flag goes
            // to removeAds below.
            boolean isPackageListContainsChannel = mAdapter.isPackageListContainsChannel(mChannel);
            if (!isPackageListContainsChannel) {
                preRollAppUrl = mChannel.getPreRollVast();
            }
            // A pre-roll runs only for non-premium users with a connection, a non-empty VAST url
            // and ads enabled. A url equal to the yandex_pre_app_key string opens
            // YandexVideoActivity; any other url goes to PreAppRollActivity. The channel itself
            // then starts in onActivityResult.
            if (!App.isPremium() && ConnectivityManager2.getInstance().isConnected()
                    && (preRollAppUrl != null) && (preRollAppUrl.length() > 0)
                    && AdManager.getInstance().isEnabled()) {
                if (preRollAppUrl.equals(getString(R.string.yandex_pre_app_key))) {
                    YandexVideoActivity.startActivityForResult(this, PRE_APP_ROLL_YANDEX_REQUEST_CODE);
                } else {
                    PreAppRollActivity.startActivityForResult(this, preRollAppUrl, PRE_APP_ROLL_REQUEST_CODE);
                }
            } else {
                // Clicking the current channel while its player is not shown restarts it; any
                // other channel is set as the new one.
                Channel currentChannel = ChannelViewFragment.getInstance(getActivity()).getChannel();
                if ((currentChannel != null) && (mChannel != null) &&
                        (currentChannel.getId() == mChannel.getId())
                        && !ChannelViewFragment.getInstance(getActivity()).isPlayerShown()) {
                    ChannelViewFragment.getInstance(getActivity()).restartChannel();
                    ChannelViewFragment.getInstance(getActivity()).removeAds(isPackageListContainsChannel);
                } else {
                    ChannelViewFragment.getInstance(getActivity()).setChannel(mChannel);
                    ChannelViewFragment.getInstance(getActivity()).removeAds(isPackageListContainsChannel);
                }
            }
            // Every channel click hides the package info pane.
            if (mPackageInfoVisibilityChanger != null) {
                mPackageInfoVisibilityChanger.onVisibilityChange(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data the channel is not started, even when the ad has finished.
        if (data == null) {
            return;
        }
        // Both a finished and a cancelled pre-roll start the remembered channel.
        if (((requestCode == PRE_APP_ROLL_REQUEST_CODE) || (requestCode == PRE_APP_ROLL_YANDEX_REQUEST_CODE))
                && ((resultCode == Activity.RESULT_CANCELED) || (resultCode == Activity.RESULT_OK))) {
            if (mChannel != null) {
                ChannelViewFragment.getInstance(getActivity()).setChannel(mChannel);
            }
        }
    }

    public void setPackageInfoVisibilityChanger(PackageInfoVisibilityChanger packageInfoVisibilityChanger) {
        mPackageInfoVisibilityChanger = packageInfoVisibilityChanger;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, and startListening and stopListening are
        // paired with onResume and onPause inside that span.
        AppEventBus.register(this, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppEventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEventBus.startListening(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventBus.stopListening(this);
    }

    /**
     * Stores the bought product ids and, when packages are known, rebuilds the list from a
     * playlist of purchased channels only, keeping the scroll position. The channel list is built
     * on the calling thread, but the rebuild runs on the UI thread because it touches the
     * ListView. Nothing is rebuilt when the fragment has no activity.
     */
    @Subscribe
    public void onPackagePurchase(PackagePurchaseEvent event) {
        mPurchasedPackagesIdList = event.getPurchasedPackagesIdList();
        if ((mPurchasedPackagesIdList != null) && (mPurchasedPackagesIdList.size() > 0)
                && (mPackageList != null) && (mPackageList.size() > 0)) {
            final List<Channel> purchasedChannels = fillChannelsListFromPurchasedPackages();
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Playlist playList = new Playlist(null);
                        playList.addChannels(purchasedChannels);
                        invalidate(playList, mPackageList, true);
                    }
                });
            }
        }
    }

    /**
     * Collects the track lists of packages that have at least one purchase whose product id was
     * bought. A package whose channels are all collected already is skipped, so two matching
     * purchases add it only once. Returns null when no purchases or no packages are known.
     */
    private List<Channel> fillChannelsListFromPurchasedPackages() {
        List<Channel> purchasedChannels = null;
        if ((mPurchasedPackagesIdList != null) && (mPurchasedPackagesIdList.size() > 0)
                && (mPackageList != null) && (mPackageList.size() > 0)) {
            purchasedChannels = new ArrayList<>();
            for (Package aPackage : mPackageList) {
                List<Purchase> purchaseList = aPackage.getPurchaseList();
                for (Purchase purchase : purchaseList) {
                    if (mPurchasedPackagesIdList.contains(purchase.getProductId())) {
                        if (!purchasedChannels.containsAll(aPackage.getTrackList())) {
                            purchasedChannels.addAll(aPackage.getTrackList());
                        }
                    }
                }
            }
        }
        return purchasedChannels;
    }

    // Interfaces

    public interface PackageInfoVisibilityChanger {

        /**
         * Called with true after a package's info is shown, and with false after a channel is
         * clicked.
         */
        void onVisibilityChange(boolean isVisible);

    }

}
