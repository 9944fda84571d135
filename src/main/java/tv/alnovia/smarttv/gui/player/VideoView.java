/*
 * setVideoPath releases any current Vitamio MediaPlayer and creates a new one. It routes the
 * player's prepared, info, error and completion events to the listeners set on this view, then
 * starts asynchronous preparation. Once prepared, the video's width, height and aspect ratio go to
 * the IVideoPlayer before the prepared listener runs. Playback methods act only while a player
 * exists, and otherwise do nothing or report idle values. Quality is read only when a path is
 * opened, so it must be set before setVideoPath; listeners are read when their events fire.
 */
package tv.alnovia.smarttv.gui.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.MediaController;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

import tv.alnovia.smarttv.util.SimpleLogger;

/**
 * The surface a Vitamio MediaPlayer plays a location on. Once the video's size is known it is
 * handed to the IVideoPlayer, which lays the surface out. It keeps its location after
 * stopPlayback and opens it again when its surface comes back.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final SimpleLogger sLogger = new SimpleLogger(VideoView.class.getSimpleName());

    /**
     * Receives the decoded video's size and aspect ratio once preparation ends.
     */
    public interface IVideoPlayer {
        void setSurfaceSize(int width, int height, float aspectRatio);
    }

    /**
     * Null before the first path and after stopPlayback; the methods below check for that.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Kept after stopPlayback so surfaceCreated can reopen it.
     */
    private String mPath;
    private IVideoPlayer mPlayerInt;
    /**
     * Read only when a path is opened, so a change applies from the next setVideoPath.
     */
    private int mVideoQuality;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        // Releasing first keeps at most one native player per view.
        stopPlayback();
        mPath = path;
        getHolder().addCallback(this);
        mMediaPlayer = new MediaPlayer(getContext());
        // These wrappers read the listener fields when events fire, so listeners set after this
        // call still receive events.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mPlayerInt != null) {
                    mPlayerInt.setSurfaceSize(mp.getVideoWidth(), mp.getVideoHeight(),
                            mp.getVideoAspectRatio());
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Without a listener, the event is reported as unhandled by returning false.
                return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setVideoQuality(mVideoQuality);
            // prepareAsync returns at once; the onPrepared wrapper above fires when the stream is
            // ready.
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            sLogger.e("Cannot open " + path, e);
            // An open failure goes to the same error listener as playback errors, with
            // MEDIA_ERROR_UNKNOWN and extra 0; the failed player stays assigned until the next
            // stopPlayback.
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void setVideoQuality(int quality) {
        mVideoQuality = quality;
    }

    public void setMediaController(MediaController controller) {
    }

    public void setPlayerInt(IVideoPlayer playerInt) {
        mPlayerInt = playerInt;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        // Zero when no player exists.
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            // release frees the native player; clearing the field turns later calls into no-ops
            // and tells surfaceCreated to reopen.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // When the surface comes back after stopPlayback, this reopens the kept path with a new
        // player, which starts from the beginning; it does nothing while a player exists.
        if (mMediaPlayer == null && mPath != null) {
            setVideoPath(mPath);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * The pixel format frames are decoded to.
     */
    public int getVideoChroma() {
        // A fixed 16-bit format.
        return PixelFormat.RGB_565;
    }

    public void setVideoSize(int width, int height) {
        // Sets the surface's buffer size, not the view's layout size; setVideoViewLayoutParams
        // changes that.
        getHolder().setFixedSize(width, height);
    }

    public void setVideoViewLayoutParams(ViewGroup.LayoutParams params) {
        setLayoutParams(params);
        requestLayout();
    }
}
