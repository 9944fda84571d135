/*
 * Parses a playlist XML buffer into a playlist of channels, keeping the raw bytes alongside it.
 * Under the playlist root, title and fon set playlist fields and each track builds a channel. An
 * adaptiveLocation block inside a track collects bitrate and url pairs into a shared list, which
 * is handed to the channel when the block closes. A track is added to the playlist at its end tag
 * only if the channel reports itself valid.
 */
package tv.alnovia.smarttv.net.parser;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import tv.alnovia.smarttv.tv.Channel;
import tv.alnovia.smarttv.tv.Playlist;
import tv.alnovia.smarttv.tv.PlaylistType;

public class PlaylistParser extends BasicParser {

    private enum State {
        PLAYLIST,
        TRACK_LIST,
        TRACK,
        ADAPTIVE
    }

    private final Playlist mPlaylist;
    private Channel mChannel;
    /**
     * Last bitrate seen in the current adaptiveLocation; later url elements reuse it until another
     * bitrate appears.
     */
    private int mBitRate;
    private final List<Map.Entry<Integer, String>> mLocations = new ArrayList<>();

    private PlaylistParser(PlaylistType type, byte[] responseBody) throws XmlPullParserException {
        super(responseBody);
        mPlaylist = new Playlist(type, responseBody);
    }

    public static Playlist parsePlaylist(PlaylistType type, byte[] xmlBuffer)
            throws IOException, XmlPullParserException {
        PlaylistParser parser = new PlaylistParser(type, xmlBuffer);
        parser.parse();
        return parser.mPlaylist;
    }

    @Override
    protected void onStartTag() throws IOException, XmlPullParserException {
        // Title and fon are read only directly in the playlist state, so a track title never
        // overwrites the playlist title.
        if (state("playlist", null, State.PLAYLIST)) nothing();
        else if (state("title", State.PLAYLIST)) check(mPlaylist).setTitle(nextText(false));
        else if (state("fon", State.PLAYLIST)) check(mPlaylist).setBgImageUrl(nextText(false));
        else if (state("trackList", State.PLAYLIST, State.TRACK_LIST)) nothing();
        else if (state("track", State.TRACK_LIST, State.TRACK)) mChannel = new Channel();
        else if(state("title", State.TRACK)) check(mChannel).setTitle(nextText(false));
        else if(state("id", State.TRACK)) check(mChannel).setId(nextInt(false));
        else if(state("location", State.TRACK)) check(mChannel).setLocation(nextText(false));
        else if(state("image", State.TRACK)) check(mChannel).setImageUrl(nextText(false));
        else if(state("category", State.TRACK)) check(mChannel).setCategories(nextText(false));
        else if(state("country", State.TRACK)) check(mChannel).setCountryName(nextText(false));
        else if(state("flag", State.TRACK)) check(mChannel).setCountryFlag(nextText(false));
        else if(state("desc", State.TRACK)) check(mChannel).setDescription(nextText(false));
        else if (state("adaptiveLocation", State.TRACK, State.ADAPTIVE)) nothing();
        else if (state("bitrate", State.ADAPTIVE)) mBitRate = nextInt(false);
        else if (state("url", State.ADAPTIVE)) {
            String location = nextText(false);
            // A url before any bitrate, or with a bitrate of 0 or less, is dropped; e.g. bitrate
            // 800 followed by two urls gives two entries at 800.
            if (mBitRate > 0 && !Strings.isNullOrEmpty(location))
                mLocations.add(Maps.immutableEntry(mBitRate, location));
        }
        else if(state("PreRoll", State.TRACK)) check(mChannel).setPreRollVast(nextText(false));
   }

    @Override
    protected void onEndTag() throws XmlPullParserException {
        if (state("playlist", State.PLAYLIST, null)) nothing();
        else if (state("trackList", State.TRACK_LIST, State.PLAYLIST)) nothing();
        else if (state("track", State.TRACK, State.TRACK_LIST)) {
            if (mChannel.isValid()) mPlaylist.addChannel(mChannel);
            mChannel = null;
        } else if (state("adaptiveLocation", State.ADAPTIVE, State.TRACK)) {
            // Bitrate and list are reset here so the next adaptive block, even in another track,
            // starts empty.
            check(mChannel).setAdaptiveLocations(mLocations);
            mBitRate = 0;
            mLocations.clear();
        }
    }
}
