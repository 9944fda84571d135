/*
 * Fetches the pre-roll setting from the server and acts on it once for each call. updateFromServer
 * sends a request only when it has a non-null context, the app is not premium, ads are enabled and
 * there is a connection. The response URL then selects an interstitial ad, the activity tied to
 * the second resource key, or a PreAppRollActivity showing that URL. The constructor stores itself
 * as the static instance returned by getInstance.
 */
package tv.alnovia.smarttv.tv;

import android.app.Activity;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import tv.alnovia.smarttv.App;
import tv.alnovia.smarttv.PreAppRollActivity;
import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.ad.AdContext;
import tv.alnovia.smarttv.ad.AdManager;
import tv.alnovia.smarttv.gui.main.MainActivity;
import tv.alnovia.smarttv.net.ConnectivityManager2;
import tv.alnovia.smarttv.net.NetworkService;
import tv.alnovia.smarttv.net.request.PreAppRollRequest;
import tv.alnovia.smarttv.util.SimpleLogger;
import tv.alnovia.smarttv.yandex.YandexVideoActivity;

public class PreAppRollOperations {
    private static PreAppRollOperations sInstance;

    private static final SimpleLogger sLogger = new SimpleLogger(PreAppRollOperations.class.getSimpleName());

    private final RequestQueue mRequestQueue;
    private final ConnectivityManager2 mConnectivityManager;

    private Context mContext;
    private PreAppRoll mPreAppRoll;

    public PreAppRollOperations() {
        mRequestQueue = NetworkService.getRequestQueue();
        mConnectivityManager = ConnectivityManager2.getInstance();

        sInstance = this;
    }

    public static PreAppRollOperations getInstance() {
        return sInstance;
    }

    public void updateFromServer(final Context context) {
        // Stored before the null check, so a call with null also clears the kept context.
        mContext = context;
        if (mContext == null) return;

        if (App.isPremium()) return;

        if (!AdManager.getInstance().isEnabled()) return;

        if (!mConnectivityManager.isConnected()) return;

        mRequestQueue.add(new PreAppRollRequest(
                new Response.Listener<PreAppRoll>() {
                    @Override
                    public void onResponse(final PreAppRoll response) {
                        mPreAppRoll = response;
                        // A null or empty URL means nothing is shown, but the response is still
                        // kept for getPreAppRoll.
                        if (mPreAppRoll.getUrl() != null &&
                                mPreAppRoll.getUrl().length() > 0) {
                            // The URL doubles as a command: matching the interstitial_key resource
                            // shows an interstitial ad, matching yandex_pre_app_key starts that
                            // activity, and any other value is opened as a URL.
                            if(mPreAppRoll.getUrl().
                                    equals(context.getString(R.string.interstitial_key))) {
                                final AdContext adContext =
                                        MainActivity.getInstance((Activity) context).getAdContext();
                                if(adContext.isReady()) adContext.showPreRoll(context);
                            } else if(mPreAppRoll.getUrl().
                                    equals(context.getString(R.string.yandex_pre_app_key))) {
                                YandexVideoActivity.startActivity(context);
                            } else {
                                PreAppRollActivity.startActivity(context, mPreAppRoll.getUrl());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logs only the error's cause, or null when the error itself is null; no
                        // retry is made.
                        sLogger.i("Cannot update preAppRoll.", error != null ? error.getCause() : null);
                    }
                }
        ));
    }

    public PreAppRoll getPreAppRoll() {
        return mPreAppRoll;
    }
}
