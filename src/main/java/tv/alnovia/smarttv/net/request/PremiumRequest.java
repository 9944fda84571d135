/*
 * Loads the premium channel playlist for the current language and parses it as a Playlist of the
 * given type. As with PlaylistRequest, INTERNET requests POST the device MAC address, and an
 * unchanged response reuses the previous Playlist instead of parsing again. There is one endpoint
 * for every type, so the type only affects the precondition, the parameters and the parser.
 */
package tv.alnovia.smarttv.net.request;

import android.support.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import tv.alnovia.smarttv.Settings;
import tv.alnovia.smarttv.net.parser.PlaylistParser;
import tv.alnovia.smarttv.tv.Playlist;
import tv.alnovia.smarttv.tv.PlaylistType;
import tv.alnovia.smarttv.util.NetUtils;

public class PremiumRequest extends Request<Playlist> {
    private static final String PARAM_MAC_ADDRESS = "mac_address";
    /**
     * This is the single premium endpoint, with only the lang placeholder filled: for example,
     * "en" gives premium/premium.xml?lang=en.
     */
    private static final String URL = RequestResources.serviceUrl + "premium/premium.xml?lang=%s";

    private final PlaylistType mPlaylistType;
    /**
     * An optional earlier result used for the byte comparison; when it is null, every response is
     * parsed.
     */
    private final Playlist mLastPlaylist;
    private final Response.Listener<Playlist> mListener;
    private final Map<String, String> mParams = new HashMap<>();

    public PremiumRequest(PlaylistType playlistType, @Nullable Playlist lastPlaylist,
            Response.Listener<Playlist> listener, Response.ErrorListener errorListener) {
        super(Method.POST, makeUrl(playlistType), errorListener);

        mPlaylistType = playlistType;
        mLastPlaylist = lastPlaylist;
        mListener = listener;

        // Other types send no MAC address, so their parameter map stays empty.
        if (mPlaylistType == PlaylistType.INTERNET) {
            mParams.put(PARAM_MAC_ADDRESS, Strings.nullToEmpty(NetUtils.getMacAddress()));
        }
    }

    public static String makeUrl(PlaylistType playlistType) {
        // A type that is not a network source throws IllegalStateException during construction,
        // since this runs in the super call. The type plays no part in the URL itself.
        Preconditions.checkState(playlistType.isNetworkSource());
        Settings s = Settings.getInstance();
        return String.format(URL, s.getLanguage());
    }

    @Override
    public Response<Playlist> parseNetworkResponse(NetworkResponse response) {
        Response<Playlist> result;
        // Reuse the previous playlist when the received data is unchanged
        if (mLastPlaylist != null && Arrays.equals(mLastPlaylist.getBytes(), response.data)) {
            // Matching bytes return the earlier instance together with this response's cache
            // headers.
            result = Response.success(mLastPlaylist, HttpHeaderParser.parseCacheHeaders(response));
        } else {
            try {
                // The type tells the parser how to read the data. I/O errors become a VolleyError
                // and XML errors become a ParseError.
                result = Response.success(PlaylistParser.parsePlaylist(mPlaylistType, response.data),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (IOException e) {
                result = Response.error(new VolleyError(e));
            } catch (XmlPullParserException e) {
                result = Response.error(new ParseError(e));
            }
        }

        return result;
    }

    @Override
    public void deliverResponse(Playlist response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }
}
