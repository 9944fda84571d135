/*
 * Names the three playlist kinds: PlayBundle fetches INTERNET and LOCAL from the server and builds
 * FAVORITE locally.
 */
package tv.alnovia.smarttv.tv;

public enum PlaylistType {
    INTERNET(true),
    LOCAL(true),
    FAVORITE(false);

    private final boolean mNetworkSource;

    PlaylistType(boolean networkSource) {
        mNetworkSource = networkSource;
    }

    public boolean isNetworkSource() {
        return mNetworkSource;
    }
}
