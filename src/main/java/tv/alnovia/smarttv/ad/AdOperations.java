/*
 * Fetches the ad binding list from the server and hands it to `AdManager.apply`. Premium builds
 * skip the request entirely. When offline, or when the request fails, it schedules itself to try
 * again after 60 seconds. It keeps retrying this way until one response arrives.
 */
package tv.alnovia.smarttv.ad;

import android.os.Handler;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import tv.alnovia.smarttv.App;
import tv.alnovia.smarttv.ad.impl.AdBinding;
import tv.alnovia.smarttv.net.ConnectivityManager2;
import tv.alnovia.smarttv.net.NetworkService;
import tv.alnovia.smarttv.net.request.AdListRequest;
import tv.alnovia.smarttv.util.SimpleLogger;

public class AdOperations {
    private static final SimpleLogger sLogger = new SimpleLogger(AdOperations.class.getSimpleName());
    /**
     * Retry delay in milliseconds: 60 × 1000 = 60000, one minute.
     */
    private static final int UPDATE_DELAY = 60 * 1000;
    private static AdOperations sInstance;

    private final AdManager mAdManager = AdManager.getInstance();
    private final RequestQueue mRequestQueue = NetworkService.getRequestQueue();
    private final ConnectivityManager2 mConnectivityManager = ConnectivityManager2.getInstance();
    /**
     * `Handler()` binds to the looper of the constructing thread, which is the one running
     * `App.onCreate`, so retries run there.
     */
    private final Handler mHandler = new Handler();

    public AdOperations() {
        sInstance = this;
    }

    public static AdOperations getInstance() {
        return sInstance;
    }

    private Runnable createUpdateRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                updateFromServer();
            }
        };
    }

    public void updateFromServer() {
        // In premium builds nothing is requested or scheduled, so `AdManager` never receives
        // bindings.
        if (!App.isPremium()) {
            if (!mConnectivityManager.isConnected()) {
                // While offline, the connection is re-checked every minute, with no limit on
                // attempts.
                mHandler.postDelayed(createUpdateRunnable(), UPDATE_DELAY);
            }
            else {
                mRequestQueue.add(new AdListRequest(new Response.Listener<List<AdBinding>>() {
                    @Override
                    public void onResponse(List<AdBinding> response) {
                        // Volley delivers the response on its callback thread, and `apply` then
                        // replaces all of `AdManager`'s current bindings.
                        mAdManager.apply(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        sLogger.i("Cannot update ad list." + error.getCause());
                        // On error, the whole update, including the connectivity check, is retried
                        // after one minute.
                        mHandler.postDelayed(createUpdateRunnable(), UPDATE_DELAY);
                    }
                }));
            }
        }
    }
}
