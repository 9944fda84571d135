// Stand-in for Vitamio's native MediaPlayer (a renderer, not rebuilt here). It opens the location
// as a network player would: an http(s) location must answer with a stream description
// "WIDTHxHEIGHT [DURATION_MS]"; an unreachable, unknown or unreadable location is an error. It
// decodes nothing and reports prepared, buffering start and end, completion and errors through the
// listeners, on the main thread.
package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MediaPlayer {
    public static final int VIDEOQUALITY_HIGH = 16;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private String mPath;
    private volatile boolean mReleased;
    private boolean mPlaying;
    private int mWidth;
    private int mHeight;
    private long mDuration;
    private long mPosition;
    private long mStartedAt;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            mPosition = mDuration;
            mPlaying = false;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(MediaPlayer.this);
            }
        }
    };

    public MediaPlayer(Context context) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("No location");
        }
        mPath = path;
    }

    /**
     * Does nothing in this stub, while Vitamio's setVideoQuality sets the decoding quality that
     * constants such as VIDEOQUALITY_HIGH select.
     */
    public void setVideoQuality(int quality) {
    }

    /**
     * Ignored here, while Vitamio changes the playback rate.
     */
    public void setPlaybackSpeed(float speed) {
    }

    public void prepareAsync() {
        new Thread() {
            @Override
            public void run() {
                try {
                    open();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnPreparedListener != null) {
                                mOnPreparedListener.onPrepared(MediaPlayer.this);
                            }
                            info(MEDIA_INFO_BUFFERING_START);
                            info(MEDIA_INFO_BUFFERING_END);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnErrorListener != null) {
                                mOnErrorListener.onError(MediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    private void open() throws IOException {
        // Vitamio opens rtsp, rtmp, mms and local files natively. Here only a location whose
        // connection is an HttpURLConnection gets past this cast; any other raises a
        // RuntimeException, which prepareAsync reports through onError.
        HttpURLConnection connection = (HttpURLConnection) new URL(mPath).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String[] description = reader.readLine().trim().split("\\s+");
            String[] size = description[0].split("x");
            mWidth = Integer.parseInt(size[0]);
            mHeight = Integer.parseInt(size[1]);
            mDuration = description.length > 1 ? Long.parseLong(description[1]) : 0;
        } finally {
            connection.disconnect();
        }
    }

    private void post(Runnable runnable) {
        if (!mReleased) {
            mHandler.post(runnable);
        }
    }

    private void info(int what) {
        if (!mReleased && mOnInfoListener != null) {
            mOnInfoListener.onInfo(this, what, 0);
        }
    }

    public void start() {
        if (!mPlaying && !mReleased) {
            mPlaying = true;
            mStartedAt = SystemClock.uptimeMillis();
            if (mDuration > 0) {
                mHandler.postDelayed(mCompletion, mDuration - mPosition);
            }
        }
    }

    public void pause() {
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mPlaying = false;
            mHandler.removeCallbacks(mCompletion);
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Position is worked out from the uptime clock, not from decoded frames as in Vitamio: resumed
     * from position 1000 and playing for 3000 ms, it gives 4000.
     */
    public long getCurrentPosition() {
        return mPlaying ? mPosition + SystemClock.uptimeMillis() - mStartedAt : mPosition;
    }

    public int getVideoWidth() {
        return mWidth;
    }

    public int getVideoHeight() {
        return mHeight;
    }

    public float getVideoAspectRatio() {
        return mHeight == 0 ? 0 : (float) mWidth / mHeight;
    }

    public void release() {
        mReleased = true;
        mPlaying = false;
        mHandler.removeCallbacksAndMessages(null);
    }
}
