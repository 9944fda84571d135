/*
 * Fetches the ad list by POSTing to adlist.xml with no body parameters, parses the XML reply into
 * AdBinding objects and hands the list to the listener. Volley calls parseNetworkResponse on a
 * worker thread and then deliverResponse with the parsed list on the main thread; on failure the
 * error listener is called instead.
 */
package tv.alnovia.smarttv.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import tv.alnovia.smarttv.ad.impl.AdBinding;
import tv.alnovia.smarttv.net.parser.AdListParser;

public class AdListRequest extends Request<List<AdBinding>> {
    private static final String URL = RequestResources.serviceUrl + "adlist.xml";
    private final Response.Listener<List<AdBinding>> mListener;

    public AdListRequest(Response.Listener<List<AdBinding>> listener, Response.ErrorListener errorListener) {
        super(Method.POST, URL, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<List<AdBinding>> parseNetworkResponse(NetworkResponse response) {
        Response<List<AdBinding>> result;

        try {
            // An I/O failure while reading becomes a plain VolleyError and malformed XML becomes a
            // ParseError, so the error listener can tell them apart by type.
            result = Response.success(AdListParser.parseAdList(response.data),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            result = Response.error(new VolleyError(e));
        } catch (XmlPullParserException e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    protected void deliverResponse(List<AdBinding> response) {
        mListener.onResponse(response);
    }
}
