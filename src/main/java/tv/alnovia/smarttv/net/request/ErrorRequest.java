/*
 * Reports a failed channel load to error.php as a form-encoded POST. The constructor fills every
 * parameter up front, and getParams returns them for the body. The reply is not used: success
 * carries null and deliverResponse does nothing, so only the error listener ever hears back.
 */
package tv.alnovia.smarttv.net.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.common.base.Strings;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import tv.alnovia.smarttv.util.NetUtils;

public class ErrorRequest extends Request<Void> {
    private static final String PARAM_MESSAGE = "message";
    private static final String PARAM_DATE = "date";
    private static final String PARAM_CHANNEL_NAME = "channel_name";
    private static final String PARAM_MAC_ADDRESS = "mac_address";

    private static final String DEFAULT_MESSAGE = "Cannot load channel.";
    private static final String URL = RequestResources.serviceUrl + "error.php";

    private final Map<String, String> mParams = new HashMap<>();

    public ErrorRequest(String channelTitle, Response.ErrorListener listener) {
        super(Method.POST, URL, listener);
        mParams.put(PARAM_MESSAGE, DEFAULT_MESSAGE);
        // The timestamp is taken when the request is built, not when it is sent, in the format of
        // Date.toString.
        mParams.put(PARAM_DATE, new Date().toString());
        mParams.put(PARAM_CHANNEL_NAME, channelTitle);
        // A missing MAC address is sent as an empty string rather than null.
        mParams.put(PARAM_MAC_ADDRESS, Strings.nullToEmpty(NetUtils.getMacAddress()));
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Void response) { }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }
}
