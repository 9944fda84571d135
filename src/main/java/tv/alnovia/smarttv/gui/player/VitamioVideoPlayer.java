/*
 * Plays the location passed in its launch intent in a Vitamio VideoView and reports each playback
 * change by posting an event on AppEventBus. onCreate reads the location, finishes if it is
 * missing or empty, and routes the view's info, error, completion and prepared callbacks back into
 * this class. Display size arrives through setVideoSize and video size through setSurfaceSize;
 * both feed changeSurfaceSize, which sizes the view's layout for the chosen surface mode. Start
 * and end of buffering pause and resume playback. On pause the player is either stopped, with the
 * stopped events posted from a new thread, or only paused.
 */
package tv.alnovia.smarttv.gui.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import tv.alnovia.smarttv.BaseActivity;
import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.framework.AppEventBus;
import tv.alnovia.smarttv.gui.event.MediaPlayerPausedEvent;
import tv.alnovia.smarttv.gui.event.MediaPlayerPlayingEvent;
import tv.alnovia.smarttv.gui.event.MediaPlayerStoppedEvent;
import tv.alnovia.smarttv.gui.event.PlayerErrorEvent;
import tv.alnovia.smarttv.gui.event.PlayerStopEvent;
import tv.alnovia.smarttv.net.event.ConnectionErrorEvent;
import tv.alnovia.smarttv.tv.VideoFormat;
import tv.alnovia.smarttv.util.SimpleLogger;
import tv.alnovia.smarttv.util.WeakHandler;

public class VitamioVideoPlayer extends BaseActivity implements VideoPlayer, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, VideoView.IVideoPlayer {

    /**
     * Intent extra key, written by newIntent and read back in onCreate.
     */
    private static final String LOCATION = "itemLocation";
    /**
     * Surface modes held in mCurrentSize; each one selects a branch of the switch in
     * changeSurfaceSize.
     */
    protected static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    private static final int SURFACE_FIT_VERTICAL = 2;
    private static final int SURFACE_FILL = 3;
    protected static final int SURFACE_16_9 = 4;
    protected static final int SURFACE_4_3 = 5;
    private static final int SURFACE_ORIGINAL = 6;

    private static final SimpleLogger sLogger = new SimpleLogger(VitamioVideoPlayer.class.getSimpleName());
    /**
     * Links the three VideoFormat values to surface modes in both directions, so getVideoFormat
     * can use the inverse view.
     */
    private static final BiMap<VideoFormat, Integer> mVideoFormatBindings = ImmutableBiMap
            .<VideoFormat, Integer>builder()
            .put(VideoFormat.BEST_FIT, SURFACE_BEST_FIT)
            .put(VideoFormat.FIXED_4x3, SURFACE_4_3)
            .put(VideoFormat.FIXED_16x9, SURFACE_16_9)
            .build();

    /**
     * Message code for mHandler; it shares the value 3 with SURFACE_FILL, but the two are never
     * compared with each other.
     */
    private static final int SURFACE_SIZE = 3;

    /**
     * Video size and aspect ratio, as last stored by setSurfaceSize; doCleanUp zeroes the size.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Display area size set by setVideoSize and returned by getVideoWidth and getVideoHeight.
     */
    private int mChangedVideoWidth;
    private int mChangedVideoHeight;
    private String mLocation;

    private VideoView mVideoView;

    /**
     * -1 until onPause stores the view's current position.
     */
    private long mPosition = -1;
    private float mAspectRatio;

    protected int mCurrentSize = SURFACE_BEST_FIT;

    /**
     * Defers surface resizing: setSurfaceSize sends SURFACE_SIZE, and the handler calls
     * changeSurfaceSize.
     */
    private final Handler mHandler = new VideoPlayerHandler(this);

    public static Intent newIntent(Context activity, String location) {
        Intent i = new Intent(activity, VitamioVideoPlayer.class);
        i.putExtra(LOCATION, location);
        return i;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Returns before any view is set up, leaving mVideoView null; onPause and onDestroy check
        // for that.
        if (!Vitamio.isInitialized(getApplicationContext()))
            return;

        final Intent intent = getIntent();
        final Bundle extras;
        if (intent.getExtras() != null) {
            extras = intent.getExtras();
            mLocation = extras.getString(LOCATION);
        }

        // Finishes when no location was passed or it is empty, before the layout is inflated.
        if (mLocation == null || mLocation.length() <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_video_player);
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        mVideoView.setVideoPath(mLocation);
        mVideoView.getHolder().setFormat(PixelFormat.RGBX_8888);
        mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
        mVideoView.setMediaController(null);
        mVideoView.requestFocus();
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setPlayerInt(this);
        // The anonymous listener hands on to onPrepared below, which also posts the playing event.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                VitamioVideoPlayer.this.onPrepared(mp);
            }
        });
    }

    @Override
    public void play() {
        mVideoView.start();
        onMediaPlayerPlaying();
    }

    @Override
    public void pause() {
        mVideoView.pause();
        onMediaPlayerPaused();
    }

    @Override
    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        mChangedVideoWidth = videoWidth;
        mChangedVideoHeight = videoHeight;
        changeSurfaceSize();
        this.onConfigurationChanged(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSurfaceSize(mVideoWidth, mVideoHeight, mAspectRatio);
    }

    @Override
    public void setSurfaceSize(int width, int height, float aspectRatio) {
        // A zero width or height keeps the previously stored size and queues no resize.
        if (width * height == 0) {
            return;
        }
        mVideoHeight = height;
        mVideoWidth = width;
        mAspectRatio = aspectRatio;
        Message msg = mHandler.obtainMessage(SURFACE_SIZE);
        mHandler.sendMessage(msg);
    }

    /**
     * Lays out the display area for mCurrentSize, pads the video width, and widens the layout by
     * the same factor. Example for BEST_FIT: display 1920x1080 in landscape, video 1366x768 with
     * aspect 4/3. Then dar 1.778 is at least ar 1.333, so dw = (int)(1080*1.333) = 1440, and dh
     * stays 1080.
     */
    public void changeSurfaceSize() {
        // get screen size
        int dw = getVideoWidth();
        int dh = getVideoHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Swaps the sides when they disagree with the orientation; for example 1080x1920 reported
        // in landscape becomes 1920x1080.
        if ((dw > dh && isPortrait) || (dw < dh && !isPortrait)) {
            int tmpDW = dw;
            dw = dh;
            dh = tmpDW;
        }

        // Does nothing when either the display or the video size is zero, as happens after
        // doCleanUp.
        if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0) {
            sLogger.e("Invalid surface size");
            return;
        }

        // calculate aspect ratio
        double ar = mAspectRatio;
        // vw is used only by SURFACE_ORIGINAL: the video height times the aspect ratio.
        double vw = mVideoHeight * ar;
        // calculate display aspect ratio
        double dar = (double) dw / (double) dh;

        // FILL keeps the whole display area. The two FIT modes change only one side. 16_9 and 4_3
        // letterbox to a fixed ratio and ignore the video's own aspect.
        switch (mCurrentSize) {
            case SURFACE_BEST_FIT:
                if (dar < ar)
                    dh = (int) (dw / ar);
                else
                    dw = (int) (dh * ar);
                break;
            case SURFACE_FIT_HORIZONTAL:
                dh = (int) (dw / ar);
                break;
            case SURFACE_FIT_VERTICAL:
                dw = (int) (dh * ar);
                break;
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = (int) (dw / ar);
                else
                    dw = (int) (dh * ar);
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = (int) (dw / ar);
                else
                    dw = (int) (dh * ar);
                break;
            case SURFACE_ORIGINAL:
                dh = mVideoHeight;
                dw = (int) vw;
                break;
        }

        PixelFormat pixelFormat = new PixelFormat();
        PixelFormat.getPixelFormatInfo(mVideoView.getVideoChroma(), pixelFormat);
        int bytesPerPixel = pixelFormat.bytesPerPixel;
        int buffSize = 16;
        int surfaceAlign = buffSize / bytesPerPixel - 1;
        // Addition binds tighter than &, so this is (width + align) & ~align, which rounds up to a
        // multiple of 16 / bytesPerPixel. With 2 bytes per pixel, align is 7, and a width of 1366
        // gives 1373 & ~7 = 1368.
        int stride = mVideoWidth + surfaceAlign & ~surfaceAlign;

        mVideoView.setVideoSize(stride, mVideoHeight);

        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
        // Multiplies before dividing to keep integer precision; 1440 * 1368 / 1366 gives 1442.
        lp.width = dw * stride / mVideoWidth;
        lp.height = dh;
        mVideoView.setVideoViewLayoutParams(lp);
    }

    @Override
    public boolean isVideoFormatDetectable() {
        return false;
    }

    @Override
    public void setVideoFormat(VideoFormat format) {
        // format must be one of the three mapped keys; any other key makes get return null, and
        // unboxing it to int throws NullPointerException.
        mCurrentSize = mVideoFormatBindings.get(format);
        changeSurfaceSize();
    }

    @Override
    public VideoFormat getVideoFormat() {
        // Returns null for modes outside the map, such as FILL or ORIGINAL.
        return mVideoFormatBindings.inverse().get(mCurrentSize);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        sLogger.d("onCompletion called");
        onMediaPlayerEndReached();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        sLogger.d("onPrepared called");
        // Resets the speed to normal and posts the playing event; both the anonymous listener in
        // onCreate and this listener role lead here.
        mediaPlayer.setPlaybackSpeed(1.0f);
        onMediaPlayerPlaying();
    }

    @Override
    protected void onResume() {
        if (mPosition > 0) {
            mPosition = 0;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // mVideoView is null when onCreate returned early.
        if (mVideoView != null) {
            mPosition = mVideoView.getCurrentPosition();
            // When a position is known, the size is reset here on the main thread, which lays the
            // surface out, and the stopped event is posted from a new thread. stopPlayback is
            // called right after that thread starts, so the order between them is not fixed.
            if (mPosition >= 0) {
                doCleanUp();
                stopAsync(new Runnable() {
                    @Override
                    public void run() {
                        onMediaPlayerStopped();
                    }
                });
                mVideoView.stopPlayback();
            } else {
                // With a negative position playback is only paused, and a paused event is posted.
                pause();
            }
        }
        super.onPause();
    }

    /**
     * Runs the given task and then posts PlayerStopEvent, in that order, on a new thread rather
     * than the caller's.
     */
    protected void stopAsync(final Runnable runnable) {
        new Thread() {
            @Override
            public void run() {
                runnable.run();
                AppEventBus.post(new PlayerStopEvent());
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            // Detaches the info listener, so buffering callbacks after destroy no longer call play
            // or pause here.
            mVideoView.setOnInfoListener(null);
        }
    }

    /**
     * With the video size zeroed, changeSurfaceSize returns early and setSurfaceSize ignores the
     * stored values until a nonzero size is set again.
     */
    private void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    private void onMediaPlayerEndReached() {
        AppEventBus.post(new ConnectionErrorEvent());
    }

    private void onMediaPlayerStopped() {
        AppEventBus.post(new MediaPlayerStoppedEvent());
    }

    private void onMediaPlayerEncounteredError() {
        AppEventBus.post(new PlayerErrorEvent());
    }

    private void onMediaPlayerPlaying() {
        AppEventBus.post(new MediaPlayerPlayingEvent());
    }

    private void onMediaPlayerPaused() {
        AppEventBus.post(new MediaPlayerPausedEvent());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onMediaPlayerEncounteredError();
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only the two buffering codes do anything; every code returns true.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Pauses only while playing, so no extra paused event is posted. Buffering end
                // always calls play, even if playback was paused before buffering began.
                if (mVideoView.isPlaying()) {
                    pause();
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                play();
                break;

        }
        return true;
    }

    /**
     * Returns the display size from setVideoSize, not the video's size; subclasses may override
     * these getters.
     */
    protected int getVideoWidth() {
        return mChangedVideoWidth;
    }

    protected int getVideoHeight() {
        return mChangedVideoHeight;
    }

    /**
     * Turns SURFACE_SIZE messages into changeSurfaceSize calls, and drops a message when getOwner
     * returns null.
     */
    private static class VideoPlayerHandler extends WeakHandler<VitamioVideoPlayer> {

        public VideoPlayerHandler(VitamioVideoPlayer videoPlayer) {
            super(videoPlayer);
        }

        @Override
        public void handleMessage(Message msg) {
            VitamioVideoPlayer player = getOwner();
            if (player != null) {
                switch (msg.what) {
                    case SURFACE_SIZE:
                        player.changeSurfaceSize();
                        break;
                }
            }
        }

    }

}
