/*
 * Shows one pre-roll video ad fullscreen and returns RESULT_OK when it plays to the end, or
 * RESULT_CANCELED when it fails or is left. onCreate checks premium status, connectivity and
 * whether ads are enabled, then builds the player and asks the ads SDK for the partner's block
 * list. That listener requests ads for the first preroll block at the display size, and the ad
 * listener picks the media file that best fits the display and plays it. The player's callbacks
 * then send start, quartile, complete and close events for the chosen creative through the
 * Tracker; bestSizeCreative is shared by all of them.
 */
package tv.alnovia.smarttv.yandex;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.yandex.metrica.ads.video.BlocksInfoRequest;
import com.yandex.metrica.ads.video.RequestListener;
import com.yandex.metrica.ads.video.VideoAdError;
import com.yandex.metrica.ads.video.VideoAdRequest;
import com.yandex.metrica.ads.video.YandexVideoAds;
import com.yandex.metrica.ads.video.models.ad.Creative;
import com.yandex.metrica.ads.video.models.ad.MediaFile;
import com.yandex.metrica.ads.video.models.ad.VideoAd;
import com.yandex.metrica.ads.video.models.blocksinfo.Block;
import com.yandex.metrica.ads.video.models.blocksinfo.BlocksInfo;
import com.yandex.metrica.ads.video.tracking.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import tv.alnovia.smarttv.App;
import tv.alnovia.smarttv.BaseActivity;
import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.ad.AdManager;
import tv.alnovia.smarttv.net.ConnectivityManager2;
import tv.alnovia.smarttv.util.SimpleLogger;

public class YandexVideoActivity extends BaseActivity implements TrackingYandexVideoView.CompleteCallback, TrackingYandexVideoView.ErrorCallback, TrackingYandexVideoView.CreativeCallback {

    private FrameLayout videoHolder;
    private VastYandexPlayer videoPlayer;
    /**
     * Set in onStop; onResume uses it to end the ad once the activity comes back from the
     * background.
     */
    private boolean isAppStopped;
    /**
     * The chosen media file plus the ad and creative it came from, filled in by the ad request
     * listener; the creative is the target of every creative event.
     */
    private MediaFile bestSizeMediaFile;
    private VideoAd bestSizeVideoAd;
    private Tracker tracker;
    private final static SimpleLogger sLogger = new SimpleLogger(YandexVideoActivity.class.getSimpleName());
    /**
     * Display size in pixels, used both as the requested player size and as the bound for choosing
     * a media file.
     */
    private int displayWidth;
    private int displayHeight;
    private Creative bestSizeCreative;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new Tracker();
        ConnectivityManager2 connectivityManager = ConnectivityManager2.getInstance();
        // When any ad condition fails, the activity finishes at once without setting a result, so
        // the caller receives RESULT_CANCELED.
        if (!App.isPremium() && connectivityManager.isConnected() && AdManager.getInstance().isEnabled()) {
            setContentView(R.layout.pre_roll_app);
            initUi();
            displayHeight = YandexVideoActivity.getDisplayHeight(this);
            displayWidth = YandexVideoActivity.getDisplayWidth(this);
        } else {
            finish();
        }
    }

    protected void initUi() {
        videoHolder = (FrameLayout) findViewById(R.id.videoHolder);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The player is created once, and this activity receives all of its completion, error and
        // creative callbacks.
        if (videoPlayer == null) {
            videoPlayer = new VastYandexPlayer(this);
            videoPlayer.setCompletionCallback(this);
            videoPlayer.setErrorCallback(this);
            videoPlayer.setCreativeCallback(this);
        }
        videoHolder.addView(videoPlayer);
        // The ad request chain starts only after the player exists, because its listeners end in
        // playVideo.
        loadAds();
    }

    private void loadAds() {
        // Block info is requested with the partner id resource, and the result arrives in
        // blockInfoRequestListener.
        final BlocksInfoRequest blocksInfoRequest = new BlocksInfoRequest.Builder(getString(R.string.yandex_partner_id), blockInfoRequestListener).build();
        YandexVideoAds.loadBlocksInfo(blocksInfoRequest);
    }

    /**
     * Launches through the fragment so that the fragment's onActivityResult receives requestCode;
     * does nothing if the fragment is not attached to an activity.
     */
    public static void startActivityForResult(Fragment fragment, int requestCode) {
        if (fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), YandexVideoActivity.class);
            fragment.getActivity().startActivityFromFragment(fragment, intent, requestCode);
        }
    }

    /**
     * Starts without a request code, so the ad's result is not delivered back to the caller.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, YandexVideoActivity.class);
        context.startActivity(intent);
    }

    private static int getDisplayHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int height;
        // API 13 and up fill a Point through getSize; older versions fall back to the deprecated
        // getter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight();  // deprecated
        }
        return height;
    }

    private static int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        // Same version split as getDisplayHeight, reading the x dimension instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();  // deprecated
        }
        return width;
    }

    /**
     * Single exit for failures, the back button and a return from the background; it reports close
     * only if a creative was chosen, then ends as cancelled.
     */
    @Override
    public void onError() {
        if(bestSizeCreative != null) {
            tracker.trackCreativeEvent(bestSizeCreative, "close");
        }
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isAppStopped = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back after onStop ends the ad rather than resuming playback.
        if (isAppStopped) {
            onError();
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the ad the same way an error does, reporting close.
        onError();
    }

    @Override
    public void onComplete() {
        // Reached only through playback completion, so a creative has already been chosen and
        // played.
        tracker.trackCreativeEvent(bestSizeCreative, "complete");
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    private void playVideo(String url) {
        // A media file without a URI counts as a failure.
        if (url == null) {
            onError();
            return;
        }
        videoPlayer.playContent(url);
        // Reported right after playback is requested, for the same creative.
        tracker.trackCreativeEvent(bestSizeCreative, "fullscreen");
    }

    private RequestListener<List<VideoAd>> videoAdRequestListener = new RequestListener<List<VideoAd>>() {
        @Override
        public void onSuccess(List<VideoAd> result) {
            // Selection rule: a file exactly matching the display wins. Otherwise the largest file
            // strictly smaller in both dimensions is taken. width/height restart at 0 for each
            // creative, so a later creative can replace an earlier pick, but not an exact match.
            // Example on 1920x1080: 1280x720 beats 854x480, and 1920x1080 is taken outright.
            search:
            for (VideoAd videoAd : result) {
                for (Creative creative : videoAd.getCreatives()) {
                    int width = 0;
                    int height = 0;
                    // найти creative с максимальным размером
                    for (MediaFile mediaFile : creative.getMediaFiles()) {
                        // An exact match leaves all three loops at once through the labelled
                        // break.
                        if (mediaFile.getHeight() == displayHeight && mediaFile.getWidth() == displayWidth) {
                            bestSizeMediaFile = mediaFile;
                            bestSizeVideoAd = videoAd;
                            bestSizeCreative = creative;
                            break search;
                        }
                        // Both dimensions must be below the display and above the best size so far
                        // in this creative; for example, with 1280x720 held, 1600x700 is rejected
                        // because its height is not larger.
                        if (mediaFile.getHeight() < displayHeight && mediaFile.getHeight() > height
                                && mediaFile.getWidth() < displayWidth && mediaFile.getWidth() > width) {
                            width = mediaFile.getWidth();
                            height = mediaFile.getHeight();
                            bestSizeMediaFile = mediaFile;
                            bestSizeVideoAd = videoAd;
                            bestSizeCreative = creative;
                        }
                    }
                }
            }

            // If no file qualifies, nothing is played and the activity ends as a failure.
            if (bestSizeMediaFile != null) {
                // The impression is reported for the ad, then playback of the chosen file starts.
                tracker.trackAdEvent(bestSizeVideoAd, "impression");
                playVideo(bestSizeMediaFile.getUri());
            } else {
                onError();
            }
        }

        @Override
        public void onFailure(VideoAdError error) {
            // Logs the code and description when an error object is present, then ends as
            // cancelled.
            sLogger.i("Cannot load yandex ads videoAdRequestListener " + (error != null ? " error code = " + error.getCode() + " error description = " + error.getDescription() : ""));
            onError();
        }
    };

    @Override
    public void onStartEvent() {
        // Hides the loading indicator once playback begins, then reports start.
        progressBar.setVisibility(View.GONE);
        tracker.trackCreativeEvent(bestSizeCreative, "start");
    }

    /**
     * Each quartile callback forwards one event name to the tracker for the chosen creative, and
     * the view makes sure each one fires at most once.
     */
    @Override
    public void onFirstQuartile() {
        tracker.trackCreativeEvent(bestSizeCreative, "firstQuartile");
    }

    @Override
    public void onMidPoint() {
        tracker.trackCreativeEvent(bestSizeCreative, "midpoint");
    }

    @Override
    public void onThirdQuartile() {
        tracker.trackCreativeEvent(bestSizeCreative, "thirdQuartile");
    }

    private RequestListener<BlocksInfo> blockInfoRequestListener = new RequestListener<BlocksInfo>() {
        @Override
        public void onSuccess(BlocksInfo blocksInfo) {
            final List<Block> blockList = blocksInfo.getBlocks();
            // An empty or missing block list leads to no further request and no result from this
            // listener.
            if (blockList != null && blockList.size() > 0) {
                try {
                    for (Block block : blockList) {
                        // Only the first PREROLL block is requested, because the break stops the
                        // scan after it.
                        if (block.getType() == Block.Type.PREROLL) {
                            // Reference parameters are URL-encoded as UTF-8, and an encoding
                            // exception is only logged; ads for the block come back in
                            // videoAdRequestListener.
                            final VideoAdRequest videoAdRequest = new VideoAdRequest.Builder(
                                    blocksInfo,
                                    videoAdRequestListener,
                                    URLEncoder.encode(getString(R.string.yandex_target_ref), "UTF-8"),    //Параметр передачи идентификатора отчета
                                    URLEncoder.encode(getString(R.string.yandex_page_ref), "UTF-8"),   //Параметр передачи идентификатора страницы, на которой отображается реклама
                                    block.getId()  //Идентификатор рекламного блока
                            ).setPlayerSize(displayWidth, displayHeight).build();//размеры плеера
                            YandexVideoAds.loadVideoAds(videoAdRequest);
                            break;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    sLogger.e("blockInfoRequestListener ", e);
                }
            }
        }

        @Override
        public void onFailure(VideoAdError error) {
            sLogger.i("Cannot load yandex ads blockInfoRequestListener" + (error != null ? " error code = " + error.getCode() + " error description = " + error.getDescription() : ""));
            // A failure here ends the activity as cancelled; no creative has been chosen yet, so
            // close is not reported.
            onError();
        }
    };

}
