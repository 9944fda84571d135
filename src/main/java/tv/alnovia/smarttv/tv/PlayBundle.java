/*
 * Keeps the app's playlists, package list, help content and category and country filter sets,
 * refreshed from the server through Volley requests. updateFromServer counts the requests in
 * flight in mCurrentRequestCount, and each response or error listener decrements that count.
 * Playlist results go through setPlaylist, which updates suggestions, recomputes categories and
 * countries for the INTERNET list, posts PlaylistChangeEvent and rebuilds the favorites list. When
 * premium is enabled, an INTERNET result triggers a second request, and its channels are merged in
 * ahead of the received ones. The constructor stores itself as the static instance and registers
 * on the event bus, so getInstance returns the most recently constructed bundle.
 */
package tv.alnovia.smarttv.tv;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.alnovia.smarttv.Settings;
import tv.alnovia.smarttv.billing.BillingManager;
import tv.alnovia.smarttv.billing.Product;
import tv.alnovia.smarttv.billing.event.PurchasePremiumListChangeEvent;
import tv.alnovia.smarttv.framework.AppEventBus;
import tv.alnovia.smarttv.net.ConnectivityManager2;
import tv.alnovia.smarttv.net.NetworkService;
import tv.alnovia.smarttv.net.event.ConnectivityStatusChangeEvent;
import tv.alnovia.smarttv.net.request.HelpRequest;
import tv.alnovia.smarttv.net.request.PackageRequest;
import tv.alnovia.smarttv.net.request.PlaylistRequest;
import tv.alnovia.smarttv.net.request.PremiumRequest;
import tv.alnovia.smarttv.tv.event.PackageListChangeEvent;
import tv.alnovia.smarttv.tv.event.PlaylistChangeEvent;
import tv.alnovia.smarttv.tv.event.SyncErrorEvent;
import tv.alnovia.smarttv.util.SimpleLogger;

public class PlayBundle {
    /**
     * Set only by the constructor, so getInstance returns null, and getSuggestionsDatabase throws
     * NullPointerException, until a PlayBundle has been built.
     */
    private static PlayBundle sInstance;

    private static final SimpleLogger sLogger = new SimpleLogger(PlayBundle.class.getSimpleName());

    private final Settings mSettings;
    private final NetworkService mNetworkService;
    private final RequestQueue mRequestQueue;
    private final SuggestionsDatabase mSuggestionsDatabase;
    private final ConnectivityManager2 mConnectivityManager;

    private final EnumMap<PlaylistType, Playlist> mPlaylists;
    private HelpModel mHelp;
    private final List<Package> mPackageList;
    private final Set<String> mCategories;
    private final Set<String> mCountries;

    /**
     * Counts server requests still waiting for a response or an error. While it is above zero,
     * updateFromServer sends nothing new; the premium follow-up request is counted as well, which
     * keeps new fetches out until the merge finishes.
     */
    private int mCurrentRequestCount;
    /**
     * Set by dispatchError and cleared only at the start of an online updateFromServer, so isError
     * reports whether any failure has happened since the last fetch began.
     */
    private boolean mError;

    private boolean mIsPremiumPlayListEnabled;

    public PlayBundle() {
        mSettings = Settings.getInstance();
        mNetworkService = NetworkService.getInstance();
        mRequestQueue = NetworkService.getRequestQueue();
        mSuggestionsDatabase = new SuggestionsDatabase();
        mConnectivityManager = ConnectivityManager2.getInstance();

        mPlaylists = new EnumMap<>(PlaylistType.class);
        mPackageList = new ArrayList<>();
        mCategories = new HashSet<>();
        mCountries = new HashSet<>();

        // Stored before registering and resetting, so the newest bundle replaces any earlier one
        // for getInstance.
        sInstance = this;

        // Registers for the connectivity and premium-purchase events handled by the @Subscribe
        // methods below.
        AppEventBus.register(this, true);

        // reset fills every PlaylistType with an empty Playlist, so getPlaylist returns an object
        // for each type before any data arrives.
        reset();
    }

    public static PlayBundle getInstance() {
        return sInstance;
    }

    public static SuggestionsDatabase getSuggestionsDatabase() {
        return sInstance.mSuggestionsDatabase;
    }

    public void refresh() {
        // Resetting first means callers see empty playlists until the new responses arrive.
        reset();
        updateFromServer();
    }

    private void reset() {
        // Playlists are replaced rather than cleared, so Playlist objects handed out earlier keep
        // their old channels.
        for (PlaylistType type : PlaylistType.values()) {
            mPlaylists.put(type, new Playlist(type));
        }
        mCategories.clear();
        // The filters start from the saved settings and are replaced by the INTERNET list's values
        // once that list is stored.
        mCategories.addAll(mSettings.getFilterCategories());
        mCountries.clear();
        mCountries.addAll(mSettings.getFilterCountries());
        mSuggestionsDatabase.reset();
        mHelp = new HelpModel();
    }

    public void updateFromServer() {
        // When offline, the call only flags the error and posts SyncErrorEvent; a later
        // ConnectivityStatusChangeEvent reporting a connection calls this method again.
        if (!mConnectivityManager.isConnected()) {
            dispatchError();
            return;
        }

        mError = false;
        if (mCurrentRequestCount > 0) {
            sLogger.i("Skip requesting playlists");
        } else {
            // Only INTERNET and LOCAL are network sources, so a full fetch sends two playlist
            // requests plus the help and package requests, taking the counter from 0 to 4. Each
            // playlist request receives the current Playlist object for its type.
            for (PlaylistType type : PlaylistType.values()) {
                if (type.isNetworkSource()) {
                    ++mCurrentRequestCount;
                    mRequestQueue.add(new PlaylistRequest(
                            type,
                            mPlaylists.get(type),
                            mOnPlaylistReceive,
                            mOnError
                    ));
                }
            }
            ++mCurrentRequestCount;
            mRequestQueue.add(new HelpRequest(
                    mOnHelpReceive,
                    mOnError
            ));
            ++mCurrentRequestCount;
            mRequestQueue.add(new PackageRequest(
                    mOnPackageReceiveListener,
                    mPackageErrorListener
            ));
        }
    }

    private final Response.Listener<Playlist> mOnPlaylistReceive = new Response.Listener<Playlist>() {
        @Override
        public void onResponse(Playlist response) {
            --mCurrentRequestCount;
            // Received playlists are stored directly unless premium is enabled, in which case
            // updatePremiumPlayList decides what to store.
            if(isPremiumPlayListEnabled()) {
                updatePremiumPlayList(response);
            } else {
                setPlaylist(response);
            }
        }
    };

    private final Response.Listener<HelpModel> mOnHelpReceive = new Response.Listener<HelpModel>() {
        @Override
        public void onResponse(HelpModel response) {
            --mCurrentRequestCount;
            mHelp = response;
        }
    };

    /**
     * Shared by the playlist and help requests; each failure decrements the counter and flags an
     * error, and the stored list or help model stays as it was.
     */
    private final Response.ErrorListener mOnError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            sLogger.e("Cannot download or parse playlist ", error);
            --mCurrentRequestCount;
            dispatchError();
        }
    };

    private final Response.Listener<List<Package>> mOnPackageReceiveListener = new Response.Listener<List<Package>>() {
        @Override
        public void onResponse(List<Package> response) {
            --mCurrentRequestCount;
            // The identity check skips the copy and the events when the response is the very list
            // already held.
            if (mPackageList != response) {
                mPackageList.clear();
                mPackageList.addAll(response);

                for (final Package paket : mPackageList) {
                    for (final Purchase purchase : paket.getPurchaseList()) {
                        // Converts each purchase's duration to days: "day" uses the value as it is
                        // and "month" multiplies it by 30, so a value of 3 months gives 90; any
                        // other unit name leaves 0. Long.valueOf throws NumberFormatException on a
                        // non-numeric value.
                        long days = 0;
                        if (purchase.getDuration().getName().equalsIgnoreCase("day")) {
                            days = Long.valueOf(purchase.getDuration().getValue());
                        } else if (purchase.getDuration().getName().equalsIgnoreCase("month")) {
                            days = Long.valueOf(purchase.getDuration().getValue()) * 30L;
                        }
                        new Product(
                                purchase.getProductId(),
                                Product.TEST_ID,
                                days);
                    }
                }

                // Listeners hear about the new packages before favorites are rebuilt and purchases
                // are fetched again.
                AppEventBus.post(new PackageListChangeEvent(response));
                // Favorites from purchased packages need the new list too.
                updateFavoritesPlaylist();
                BillingManager.getInstance().retrievePurchases();
            }
        }
    };

    private final Response.ErrorListener mPackageErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            sLogger.e("Cannot download or parse packageList ", error);
            --mCurrentRequestCount;
            dispatchError();
            // Purchases are retrieved on this failure path as well as after a successful package
            // response.
            BillingManager.getInstance().retrievePurchases();
        }
    };

    private void updatePremiumPlayList(final Playlist currentPlaylist) {
        // While offline, the received playlist is neither stored nor requested again here.
        if (mConnectivityManager.isConnected()) {
            // Only the INTERNET list gets premium channels; other types are stored unchanged.
            if(currentPlaylist.getType() != PlaylistType.INTERNET) {
                setPlaylist(currentPlaylist);
            } else {
                final PlaylistType type = PlaylistType.INTERNET;
                // Counted like the initial requests, so updateFromServer stays idle until this
                // follow-up finishes.
                ++mCurrentRequestCount;
                mRequestQueue.add(new PremiumRequest(
                        type,
                        new Playlist(type),
                        new Response.Listener<Playlist>() {
                            @Override
                            public void onResponse(Playlist newPlayList) {
                                --mCurrentRequestCount;
                                if(currentPlaylist.getType() != PlaylistType.INTERNET) return;
                                // Builds a new Playlist rather than editing currentPlaylist, so
                                // setPlaylist's identity check sees a new object; the raw bytes,
                                // background image and title are copied from the received list.
                                final Playlist playListAll =
                                        new Playlist(currentPlaylist.getType(), currentPlaylist.getBytes());
                                playListAll.setBgImageUrl(currentPlaylist.getBgImage());
                                playListAll.setTitle(currentPlaylist.getTitle());
                                final List<Channel> newChannels = newPlayList.getChannels();
                                // Premium channels go first, followed by received channels whose
                                // id is not already present; premium ids 5 and 7 with received ids
                                // 7 and 9 give 5, 7, 9.
                                for (final Channel channel : newChannels) {
                                    playListAll.addChannel(channel);
                                }
                                final List<Channel> oldChannels = currentPlaylist.getChannels();
                                for (final Channel channel : oldChannels) {
                                    if (!isChannelsContainsChannel(
                                            playListAll.getChannels(),
                                            channel))
                                        playListAll.addChannel(channel);
                                }
                                setPlaylist(playListAll);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                sLogger.e("Cannot update premium request.", error);
                                --mCurrentRequestCount;
                                // On failure, the received list is stored without premium
                                // channels.
                                setPlaylist(currentPlaylist);
                            }
                        }
                ));
            }
        }
    }

    /**
     * Matches by channel id alone with a linear scan, so the merge makes one pass over the growing
     * list for each old channel.
     */
    private boolean isChannelsContainsChannel(final List<Channel> channels,
                                              final Channel newChannel){
        boolean contains = false;
        for(final Channel channel : channels){
            if(channel.getId() == newChannel.getId()){
                contains = true;
                break;
            }
        }
        return contains;
    }

    private void dispatchError() {
        mError = true;
        AppEventBus.post(new SyncErrorEvent());
    }

    public boolean isError() {
        return mError;
    }

    public Playlist getPlaylist(PlaylistType type) {
        return mPlaylists.get(type);
    }

    public List<Package> getPackageList() {
        return mPackageList;
    }

    @Subscribe
    public void onConnectivityStatusChange(ConnectivityStatusChangeEvent event) {
        if (event.isConnected()) {
            updateFromServer();
        }
    }

    private void setPlaylist(Playlist playlist) {
        // Storing the same Playlist object again does nothing and posts no events; a new object
        // for the type replaces the old one and triggers every update below.
        if (playlist != mPlaylists.get(playlist.getType())) {
            mPlaylists.put(playlist.getType(), playlist);
            // Suggestions are rebuilt from all playlists, not just the one that changed.
            mSuggestionsDatabase.update(mPlaylists.values());
            if (playlist.getType() == PlaylistType.INTERNET) {
                updateCategories();
                updateCountries();
            }
            AppEventBus.post(new PlaylistChangeEvent(playlist));

            // Favorites are rebuilt after every change because they draw channels from all other
            // playlists.
            updateFavoritesPlaylist();
        }
    }

    public Collection<String> getCategories() {
        return mCategories;
    }

    public Collection<String> getCountries() {
        return mCountries;
    }

    public String getChannelLocation(Playlist playlist, Channel channel) {
        // The network service's optimal bitrate selects among the channel's adaptive streams.
        String location = channel.getBestLocation(mNetworkService.getOptimalBitRate());
        // Only LOCAL playlists are routed through the UDP proxy, and only when the proxy is
        // enabled in settings.
        if (playlist.getType() == PlaylistType.LOCAL && mSettings.isUdpProxyEnabled()) {
            location = UdpProxy.makeUdpProxyUrl(location, mSettings.getUdpProxyHost(),
                    mSettings.getUdpProxyPort());
        }
        return location;
    }

    private void updateCategories() {
        mCategories.clear();
        // Categories come only from the INTERNET playlist, and the set drops repeats across
        // channels; a channel without categories contributes the default category.
        for (Channel channel : mPlaylists.get(PlaylistType.INTERNET).getChannels()) {
            mCategories.addAll(channel.getCategories());
        }
    }

    private void updateCountries() {
        mCountries.clear();
        for (Channel channel : mPlaylists.get(PlaylistType.INTERNET).getChannels()) {
            // A channel without a country name contributes the default country.
            mCountries.add(channel.getCountryName());
        }
    }

    private void updateFavoritesPlaylist() {
        // Rebuilt from scratch each time, so removed favorites disappear; the order follows
        // playlist order and then channel order.
        Playlist favPlaylist = new Playlist(PlaylistType.FAVORITE);

        Collection<Integer> favoritesIds = mSettings.getFavoriteChannelIds();
        // Skips the existing FAVORITE list so that favorites are not copied from themselves.
        for (Playlist p : mPlaylists.values()) {
            if (p.getType() != PlaylistType.FAVORITE) {
                for (Channel channel : p.getChannels()) {
                    if (favoritesIds.contains(channel.getId())) {
                        favPlaylist.addChannel(channel);
                    }
                }
            }
        }

        // Also adds favorite channels from packages whose purchase product id matches a purchased
        // product, without checking for channels already added from the playlists.
        if (mPackageList != null && BillingManager.getInstance().getPurchasedProductList() != null) {
            final List<Product> purchaseList = BillingManager.getInstance().getPurchasedProductList();
            for (final Product product : purchaseList) {
                for (final Package paket : mPackageList) {
                    for (final Purchase purchase : paket.getPurchaseList()) {
                        if (product.getId().equals(purchase.getProductId())) {
                            List<Channel> channels = paket.getTrackList();
                            for (final Channel channel : channels) {
                                if (favoritesIds.contains(channel.getId())) {
                                    favPlaylist.addChannel(channel);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Stored directly rather than through setPlaylist, which would call this method again.
        mPlaylists.put(PlaylistType.FAVORITE, favPlaylist);
        AppEventBus.post(new PlaylistChangeEvent(favPlaylist));
    }

    public void addFavorite(Channel channel) {
        // Guava's checkArgument throws IllegalArgumentException for a default channel (id 0).
        Preconditions.checkArgument(!channel.isDefault());
        // Edits the settings' favorite id collection in place and saves it before rebuilding the
        // list.
        mSettings.getFavoriteChannelIds().add(channel.getId());
        mSettings.save();
        updateFavoritesPlaylist();
    }

    public void removeFavorite(Channel channel) {
        Preconditions.checkArgument(!channel.isDefault());
        mSettings.getFavoriteChannelIds().remove(channel.getId());
        mSettings.save();
        updateFavoritesPlaylist();
    }

    public boolean isFavorite(Channel channel) {
        return mSettings.getFavoriteChannelIds().contains(channel.getId());
    }

    public HelpModel getHelp() {
        return mHelp;
    }

    @Subscribe
    public void onPurchasePremiumListChange(PurchasePremiumListChangeEvent event) {
        // Turning premium off only clears the flag, which affects later responses; turning it on
        // starts a fetch, which is skipped while requests are still in flight.
        mIsPremiumPlayListEnabled = event.isPremiumPurchased();
        if (mIsPremiumPlayListEnabled) {
            updateFromServer();
        }
    }

    public boolean isPremiumPlayListEnabled() {
        return mIsPremiumPlayListEnabled;
    }
}
