/*
 * Wraps a TrackingYandexVideoView in a layout so callers can attach it as a single view, set its
 * callbacks and play a URL. The video fills the layout and is centred in it, with an empty
 * FrameLayout stacked above it. The callback setters and play methods only forward to the video
 * view.
 */
package tv.alnovia.smarttv.yandex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class VastYandexPlayer extends RelativeLayout {

    private FrameLayout adUiContainer;
    private TrackingYandexVideoView video;

    public VastYandexPlayer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VastYandexPlayer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VastYandexPlayer(final Context context) {
        super(context);
        init();
    }

    private void init() {
        // Create the video view and add it to this layout
        RelativeLayout.LayoutParams videoLayouyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoLayouyParams.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
        videoLayouyParams.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);
        video = new TrackingYandexVideoView(getContext());
        addView(video, videoLayouyParams);

        adUiContainer = new FrameLayout(getContext());
        // Added after the video, so it sits on top of it; nothing in this class puts views into
        // it.
        addView(adUiContainer, LayoutParams.MATCH_PARENT);
    }

    public void setCompletionCallback(TrackingYandexVideoView.CompleteCallback callback) {
        video.setCompleteCallback(callback);
    }

    public void setErrorCallback(TrackingYandexVideoView.ErrorCallback callback) {
        video.setErrorCallback(callback);
    }

    public void setCreativeCallback(TrackingYandexVideoView.CreativeCallback callback) {
        video.setCreativeCallback(callback);
    }

    public void play() {
        video.start();
    }

    public void playContent(String contentUrl) {
        // start() is called right after the path is set, so the start event and polling begin when
        // playback is requested, before the media is prepared.
        video.setVideoPath(contentUrl);
        play();
    }
}
