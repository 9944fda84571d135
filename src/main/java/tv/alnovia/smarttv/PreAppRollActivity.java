/*
 * Shows a spinner while it downloads the ad tag named by the launching intent through the shared
 * request queue. It then takes the first MediaFile address from the returned XML and hands it to a
 * VastYandexPlayer added to the video holder. Playback completion ends the activity as RESULT_OK
 * through finishWith. A player error, a failed download, a tag with no usable media file and Back
 * all end it as RESULT_CANCELED. The spinner is hidden only when playback is handed a media file.
 */
package tv.alnovia.smarttv;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.alnovia.smarttv.net.NetworkService;
import tv.alnovia.smarttv.util.SimpleLogger;
import tv.alnovia.smarttv.yandex.TrackingYandexVideoView;
import tv.alnovia.smarttv.yandex.VastYandexPlayer;

/**
 * Plays the pre-roll of a VAST ad tag: fetches the tag, takes its media file and plays it. It
 * returns RESULT_OK when the ad ends and RESULT_CANCELED on an error or Back, always with data.
 */
public class PreAppRollActivity extends BaseActivity implements TrackingYandexVideoView.CompleteCallback,
        TrackingYandexVideoView.ErrorCallback {
    /**
     * Intent extra key written by both start helpers and read back in onCreate.
     */
    private static final String EXTRA_URL = "pre_app_roll_url";
    private static final SimpleLogger sLogger = new SimpleLogger(PreAppRollActivity.class.getSimpleName());

    private VastYandexPlayer mVideoPlayer;
    private ProgressBar mProgressBar;

    /**
     * Starts with no request code, so the caller gets no result back.
     */
    public static void startActivity(Context context, String url) {
        context.startActivity(new Intent(context, PreAppRollActivity.class).putExtra(EXTRA_URL, url));
    }

    /**
     * Does nothing while the fragment is detached from an activity; otherwise the result comes
     * back to the fragment's onActivityResult with this request code.
     */
    public static void startActivityForResult(Fragment fragment, String url, int requestCode) {
        if (fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), PreAppRollActivity.class).putExtra(EXTRA_URL, url);
            fragment.getActivity().startActivityFromFragment(fragment, intent, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pre_roll_app);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Both callbacks are wired before playback can begin, since playContent is called only
        // from the response listener below.
        mVideoPlayer = new VastYandexPlayer(this);
        mVideoPlayer.setCompletionCallback(this);
        mVideoPlayer.setErrorCallback(this);
        ((FrameLayout) findViewById(R.id.videoHolder)).addView(mVideoPlayer);

        // The two listeners decide the outcome: a usable media file starts playback, and anything
        // else finishes the activity as canceled.
        NetworkService.getRequestQueue().add(new StringRequest(getIntent().getStringExtra(EXTRA_URL),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String vast) {
                        String mediaFile = findMediaFile(vast);
                        // A tag without MediaFile, or one that fails to parse, is handled like a
                        // playback error.
                        if (mediaFile == null) {
                            onError();
                        } else {
                            mProgressBar.setVisibility(View.GONE);
                            mVideoPlayer.playContent(mediaFile);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sLogger.i("Cannot load the pre-roll", error);
                        onError();
                    }
                }));
    }

    /**
     * The address of the VAST document's first MediaFile, or null.
     */
    private static String findMediaFile(String vast) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(vast));
            // Walks parser events in document order and stops at the first MediaFile start tag, so
            // any later media files are ignored; reaching END_DOCUMENT without one falls through
            // to null.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "MediaFile".equals(parser.getName())) {
                    // nextText reads the element's text, and trim strips the whitespace and line
                    // breaks around it, for example an address written on its own indented line.
                    return parser.nextText().trim();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Malformed XML or a read failure is logged and reported as no media file instead of
            // being thrown.
            sLogger.e("Cannot parse the pre-roll", e);
        }
        return null;
    }

    /**
     * The empty Intent gives callers a non-null data argument; only the result code tells
     * completion from cancellation.
     */
    private void finishWith(int resultCode) {
        setResult(resultCode, new Intent());
        finish();
    }

    @Override
    public void onComplete() {
        finishWith(RESULT_OK);
    }

    @Override
    public void onError() {
        finishWith(RESULT_CANCELED);
    }

    /**
     * Back skips the ad through the same path as an error, rather than through the default finish.
     */
    @Override
    public void onBackPressed() {
        onError();
    }
}
