/*
 * Plays a video and reports playback milestones to callbacks: a start event, the 25%, 50% and 75%
 * marks, completion and errors. The view installs itself as its own completion and error listener
 * and forwards those events to the complete and error callbacks. The first start() fires the start
 * event and begins a Handler loop that samples the position every 500 ms and fires each quartile
 * event at most once. The creative callback must be set before that first start(), because the
 * loop only begins if it is present then.
 */
package tv.alnovia.smarttv.yandex;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.VideoView;

public class TrackingYandexVideoView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private CompleteCallback completeCallback;
    private ErrorCallback errorCallback;
    private CreativeCallback creativeCallback;
    /**
     * Once-only flags for each creative event; they are never reset, so one view instance reports
     * each milestone at most once.
     */
    private boolean isStartEventSended;
    private boolean isFirstQuartileSended;
    private boolean isMidPointSended;
    private boolean isThirdQuartileSended;
    private Handler mProgressHandler = new Handler();
    /**
     * Last polled position in milliseconds, read by the next poll to decide whether to keep going.
     */
    private int currentPosition;
    private static int PROGRESS_TIME_OUT = 500;
    private Runnable mProgressRunable = new Runnable() {
        @Override
        public void run() {
            // Polling stops once the last recorded position has reached the duration. The position
            // is refreshed after that check, so one more poll runs after the end before the
            // handler is cleared. While the video is still preparing the duration is -1, and
            // polling goes on as long as the view is attached.
            int total = getDuration();
            if (currentPosition < total || total < 0 && getWindowToken() != null) {
                currentPosition = getCurrentPosition();
                // Percent played: for example, 2600 of 10000 ms gives 26, which falls in the
                // first-quartile band; an event fires only if a poll lands inside its band.
                float progress = ((float) currentPosition / (float) total) * 100;
                //send quartyle events
                if (progress >= 25 && progress < 50) {
                    if (creativeCallback != null && !isFirstQuartileSended) {
                        creativeCallback.onFirstQuartile();
                        isFirstQuartileSended = true;
                    }
                } else if (progress >= 50 && progress < 75) {
                    if (creativeCallback != null && !isMidPointSended) {
                        creativeCallback.onMidPoint();
                        isMidPointSended = true;
                    }
                } else if (progress >= 75) {
                    if (!isThirdQuartileSended) {
                        if (creativeCallback != null) {
                            creativeCallback.onThirdQuartile();
                            isThirdQuartileSended = true;
                        }
                    }
                }
                // Re-posts itself so that sampling continues every PROGRESS_TIME_OUT milliseconds.
                mProgressHandler.postDelayed(mProgressRunable, PROGRESS_TIME_OUT);
            } else {
                mProgressHandler.removeCallbacks(mProgressRunable);
            }
        }
    };

    public interface CompleteCallback {
        void onComplete();
    }

    public TrackingYandexVideoView(Context context) {
        super(context);
        // Calls super directly because this class's own override rejects outside listeners, which
        // keeps completion routed to the complete callback.
        super.setOnCompletionListener(this);
        super.setOnErrorListener(this);
    }

    public interface ErrorCallback {
        void onError();
    }

    public interface CreativeCallback {
        void onStartEvent();

        void onFirstQuartile();

        void onMidPoint();

        void onThirdQuartile();
    }

    public void setCompleteCallback(final CompleteCallback callback) {
        completeCallback = callback;
    }

    public void setErrorCallback(final ErrorCallback callback) {
        errorCallback = callback;
    }

    public void setCreativeCallback(CreativeCallback creativeCallback) {
        this.creativeCallback = creativeCallback;
    }

    @Override
    public void start() {
        super.start();
        // Only the first start with a creative callback present begins tracking; later starts,
        // such as after a pause, neither repeat the event nor post a second polling loop.
        if (creativeCallback != null && !isStartEventSended) {
            isStartEventSended = true;
            creativeCallback.onStartEvent();
            mProgressHandler.postDelayed(mProgressRunable, PROGRESS_TIME_OUT);
        }
    }

    public void onCompletion(MediaPlayer mp) {
        // Requires setCompleteCallback to have been called before playback ends.
        completeCallback.onComplete();
    }

    @Override
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
        // Rejected so that the completion listener set in the constructor cannot be replaced.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        errorCallback.onError();
        // Returning true marks the error as handled, so the player does not go on to report
        // completion as well.
        return true;
    }
}
