/*
 * Fetches the pre-app-roll settings from param.xml for the current language, sending the device
 * MAC address as the only POST parameter, and delivers the parsed PreAppRoll to the listener. The
 * constructor builds the URL through makeUrl and fills the parameter map. Volley later reads that
 * map through getParams, parses the reply on a worker thread and calls deliverResponse with the
 * result.
 */
package tv.alnovia.smarttv.net.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import tv.alnovia.smarttv.Settings;
import tv.alnovia.smarttv.net.parser.PreAppRollParser;
import tv.alnovia.smarttv.tv.PreAppRoll;
import tv.alnovia.smarttv.util.NetUtils;

public class PreAppRollRequest extends Request<PreAppRoll> {
    private static final String PARAM_MAC_ADDRESS = "mac_address";
    private static final String URL = RequestResources.serviceUrl + "param.xml?lang=%s";

    private final Map<String, String> mParams = new HashMap<>();
    private final Response.Listener<PreAppRoll> mListener;

    public PreAppRollRequest(Response.Listener<PreAppRoll> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, makeUrl(), errorListener);
        mListener = listener;
        mParams.put(PARAM_MAC_ADDRESS, Strings.nullToEmpty(NetUtils.getMacAddress()));
    }

    /**
     * Reads the language at call time: for example, "fr" gives param.xml?lang=fr. It is public and
     * static, so it can be used without a request.
     */
    public static String makeUrl() {
        Settings s = Settings.getInstance();
        return String.format(URL, s.getLanguage());
    }

    @Override
    protected Response<PreAppRoll> parseNetworkResponse(NetworkResponse response) {
        Response<PreAppRoll> result;

        try {
            // Read failures map to VolleyError and malformed XML maps to ParseError, and both go
            // to the error listener.
            result = Response.success(PreAppRollParser.parsePreAppRoll(response.data),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            result = Response.error(new VolleyError(e));
        } catch (XmlPullParserException e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    protected void deliverResponse(PreAppRoll response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }
}
