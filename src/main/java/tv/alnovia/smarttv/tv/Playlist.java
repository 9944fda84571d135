/*
 * Holds one tab's channel list together with its PlaylistType, optional raw bytes, title and
 * background image. The title falls back to a resource array entry chosen by the type's ordinal.
 * getChannels returns the live list, so callers that add to it change the playlist.
 */
package tv.alnovia.smarttv.tv;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import tv.alnovia.smarttv.App;
import tv.alnovia.smarttv.R;

public class Playlist {
    private final PlaylistType mType;
    private final List<Channel> mChannels;
    private final byte[] mBytes;
    private String mTitle;
    private String mBgImage;

    public Playlist(PlaylistType type, byte[] bytes) {
        mChannels = new ArrayList<>();
        mType = type;
        mBytes = bytes;
        mTitle = null;
    }

    public Playlist(PlaylistType type) {
        this(type, null);
    }

    private static String getDefaultTitle(PlaylistType type) {
        // Indexed by ordinal, so the array must list titles in PlaylistType declaration order,
        // with at least one entry per constant.
        final String[] titles = App.getAppResources().getStringArray(R.array.defaultTabTitles);
        return titles[type.ordinal()];
    }

    public PlaylistType getType() {
        return mType;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public String getTitle() {
        // A null or empty title falls back to the default for the type.
        return Strings.isNullOrEmpty(mTitle) ? getDefaultTitle(mType) : mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getBgImage() {
        return mBgImage;
    }

    public void setBgImageUrl(String bgImageUrl) {
        mBgImage = bgImageUrl;
    }

    public void addChannel(Channel channel) {
        mChannels.add(channel);
    }

    public List<Channel> getChannels() {
        return mChannels;
    }

    public void addChannels(final List<Channel> channels) {
        mChannels.addAll(channels);
    }
}
