/*
 * Requests the premium package list for the current language, identifying the device by MAC
 * address in the POST body, and passes the parsed Package list to the listener. The URL is built
 * once in the constructor via makeUrl, which is public and static, so it can be called without
 * creating a request. getParams supplies the single mac_address field when Volley encodes the
 * body.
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
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import tv.alnovia.smarttv.Settings;
import tv.alnovia.smarttv.net.parser.PackageParser;
import tv.alnovia.smarttv.tv.Package;
import tv.alnovia.smarttv.util.NetUtils;

public class PackageRequest extends Request<List<Package>> {
    private static final String PARAM_MAC_ADDRESS = "mac_address";
    /**
     * The language code goes into the file name: for example, "en" gives premium/packages_en.xml.
     */
    private static final String URL = RequestResources.serviceUrl + "premium/packages_%s.xml";

    private final Map<String, String> mParams = new HashMap<>();
    private final Response.Listener<List<Package>> mListener;

    public PackageRequest(Response.Listener<List<Package>> listener, Response.ErrorListener errorListener) {
        super(Method.POST, makeUrl(), errorListener);
        mListener = listener;
        // A null MAC address is stored as an empty string, so the map never holds a null value.
        mParams.put(PARAM_MAC_ADDRESS, Strings.nullToEmpty(NetUtils.getMacAddress()));
    }

    public static String makeUrl() {
        Settings s = Settings.getInstance();
        return String.format(URL, s.getLanguage());
    }

    @Override
    public Response<List<Package>> parseNetworkResponse(NetworkResponse response) {
        Response<List<Package>> result;

        try {
            // Parse failures become a ParseError, and read failures become a generic VolleyError.
            result = Response.success(PackageParser.parsePackagelist(response.data),
                HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            result = Response.error(new VolleyError(e));
        } catch (XmlPullParserException e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    public void deliverResponse(List<Package> response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }
}
