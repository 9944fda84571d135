/*
 * Networking hub for the whole process. The constructor builds one Volley request queue, a bitmap
 * LRU cache sized to an eighth of the heap, and an image loader over both; it then publishes
 * itself in a static field that the static getters read. checkBandwidth times one uncached
 * download of the service's probe file and turns the timing into a bit rate. Both its success path
 * and its error path end in onBandwidthDetected, which clears the busy flag and posts
 * BandwidthChangeEvent.
 */
package tv.alnovia.smarttv.net;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.util.LruCache;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import tv.alnovia.smarttv.App;
import tv.alnovia.smarttv.framework.AppEventBus;
import tv.alnovia.smarttv.net.event.BandwidthChangeEvent;
import tv.alnovia.smarttv.net.request.RequestResources;
import tv.alnovia.smarttv.util.SimpleLogger;

/**
 * Owns the request queue, the image loader with its bitmap cache, and the bandwidth measurement
 * that decides which bit rate a channel is played at.
 */
public class NetworkService {
    private static final SimpleLogger sLogger = new SimpleLogger(NetworkService.class.getSimpleName());
    private static final String BANDWIDTH_PROBE_URL = RequestResources.serviceUrl + "bandwidth.bin";
    /**
     * Only this share of the measured bandwidth is given to the stream.
     */
    private static final double BIT_RATE_SHARE = 0.8;

    /**
     * Set by the constructor. The static getters dereference it, so calling them before a
     * NetworkService exists throws NullPointerException.
     */
    private static NetworkService sInstance;

    private final RequestQueue mRequestQueue;
    private final BitmapLruCache mBitmapLruCache;
    private final ImageLoader mImageLoader;

    /**
     * Stays true from checkBandwidth until the success or the error is delivered, so measurements
     * cannot overlap.
     */
    private boolean mBandwidthDetecting;
    private int mOptimalBitRate;

    public NetworkService() {
        mRequestQueue = Volley.newRequestQueue(App.getAppContext());
        // maxMemory is in bytes: with a 256 MB heap, the cache holds up to 32 MB of bitmaps, as
        // weighed by sizeOf.
        mBitmapLruCache = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 8));
        mImageLoader = new ImageLoader(mRequestQueue, mBitmapLruCache);
        sInstance = this;
    }

    public static NetworkService getInstance() {
        return sInstance;
    }

    public static RequestQueue getRequestQueue() {
        return sInstance.mRequestQueue;
    }

    public static ImageLoader getImageLoader() {
        return sInstance.mImageLoader;
    }

    public static BitmapLruCache getBitmapLruCache() {
        return sInstance.mBitmapLruCache;
    }

    public boolean isBandwidthDetecting() {
        return mBandwidthDetecting;
    }

    /**
     * In kilobits per second, as the playlists give their bit rates; 0 until a measurement ends.
     */
    public int getOptimalBitRate() {
        return mOptimalBitRate;
    }

    /**
     * Downloads the service's probe file and times it. A failed measurement keeps the previous
     * rate; either way BandwidthChangeEvent tells that detection has ended.
     */
    public void checkBandwidth() {
        // A second call while a probe is still in flight is ignored and posts no event.
        if (mBandwidthDetecting) {
            return;
        }
        mBandwidthDetecting = true;
        // elapsedRealtime is monotonic, so changing the wall clock cannot skew the timing. The
        // measured time also includes any wait in the queue before the request starts.
        final long start = SystemClock.elapsedRealtime();
        // Caching is turned off for this request so that each measurement really downloads the
        // file; timing a cached copy would give a meaningless rate.
        mRequestQueue.add(new Request<byte[]>(Request.Method.GET, BANDWIDTH_PROBE_URL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sLogger.e("Cannot measure bandwidth", error);
                        onBandwidthDetected();
                    }
                }) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // Passes on the raw body bytes; the rate is computed from their length, not their
                // content.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] response) {
                // Clamped to at least 1 ms so a very fast reply cannot divide by zero. Example:
                // 1,000,000 bytes in 2000 ms gives 8,000,000 / 2000 = 4000 in long division, and
                // 0.8 of that is 3200 kbit/s.
                long millis = Math.max(1, SystemClock.elapsedRealtime() - start);
                // bytes * 8 / ms is kilobits per second.
                mOptimalBitRate = (int) Math.min(Integer.MAX_VALUE,
                        response.length * 8L / millis * BIT_RATE_SHARE);
                sLogger.i("Optimal bit rate: " + mOptimalBitRate + " kbit/s");
                onBandwidthDetected();
            }
        }.setShouldCache(false));
    }

    /**
     * Volley delivers both outcomes on the main thread by default. The flag is therefore cleared
     * before subscribers hear the event, and a subscriber may start another check.
     */
    private void onBandwidthDetected() {
        mBandwidthDetecting = false;
        AppEventBus.post(new BandwidthChangeEvent());
    }

    /**
     * Volley's image cache, backed by an LruCache that is keyed by the strings ImageLoader passes
     * in. Entries are weighed in bytes, so eviction follows the byte limit given to the
     * constructor.
     */
    public static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        public BitmapLruCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Weighing by byte count turns maxSize into a byte budget instead of an entry count; a
            // single bitmap larger than the budget is evicted as soon as it is put.
            return bitmap.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
