/*
 * Downloads help content for the current UI language and parses it into a HelpModel for the
 * listener. The language is fixed into the URL when the request is constructed, so a later change
 * in Settings needs a new request.
 */
package tv.alnovia.smarttv.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import tv.alnovia.smarttv.Settings;
import tv.alnovia.smarttv.net.parser.HelpParser;
import tv.alnovia.smarttv.tv.HelpModel;

public class HelpRequest extends Request<HelpModel> {
    private static final String URL = RequestResources.serviceUrl + "help.xml?lang=%s";
    private final Response.Listener<HelpModel> mListener;

    /**
     * Fills the lang placeholder: for example, language "de" gives help.xml?lang=de after the
     * service URL.
     */
    private static String makeUrl() {
        Settings s = Settings.getInstance();
        return String.format(URL, s.getLanguage());
    }

    public HelpRequest(Response.Listener<HelpModel> listener, Response.ErrorListener errorListener) {
        super(Method.POST, makeUrl(), errorListener);
        mListener = listener;
    }

    @Override
    protected Response<HelpModel> parseNetworkResponse(NetworkResponse response) {
        Response<HelpModel> result;

        try {
            // I/O errors map to VolleyError and XML errors map to ParseError, and both are routed
            // to the error listener.
            result = Response.success(HelpParser.parseHelp(response.data),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            result = Response.error(new VolleyError(e));
        } catch (XmlPullParserException e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    protected void deliverResponse(HelpModel response) {
        mListener.onResponse(response);
    }
}
