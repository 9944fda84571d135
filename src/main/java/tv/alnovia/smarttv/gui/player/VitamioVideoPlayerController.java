/*
 * Runs VitamioVideoPlayer as a child activity of an ActivityGroup2 under a fixed id and puts its
 * window inside a caller's view group. showPlayer starts the child and returns the running
 * activity as the VideoPlayer. hidePlayer empties the parent remembered by showPlayer and destroys
 * the child, so it must follow a showPlayer call.
 */
package tv.alnovia.smarttv.gui.player;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.Window;

import tv.alnovia.smarttv.gui.impl.ActivityGroup2;

public class VitamioVideoPlayerController extends VideoPlayerController {

    private static final String PLAYER_ACTIVITY_ID = "PlayerActivity";

    private final ActivityGroup2 mActivity;
    private final LocalActivityManager mLocalActivityManager;
    private ViewGroup mParent;

    public VitamioVideoPlayerController(Activity activity) {
        // The activity passed in must be an ActivityGroup2, or this cast throws
        // ClassCastException.
        mActivity = (ActivityGroup2) activity;
        mLocalActivityManager = mActivity.getLocalActivityManager();
    }

    @Override
    public VideoPlayer showPlayer(ViewGroup parent, String location) {
        mParent = parent;

        final Intent intent = VitamioVideoPlayer.newIntent(mActivity, location);
        final Window window = mLocalActivityManager.startActivity(PLAYER_ACTIVITY_ID, intent);
        parent.addView(window.getDecorView());
        // Looks the activity up by the same id used to start it, so the returned player is the one
        // whose window was just added.
        return (VideoPlayer) mLocalActivityManager.getActivity(PLAYER_ACTIVITY_ID);
    }

    @Override
    public void hidePlayer() {
        mParent.removeAllViews();
        mLocalActivityManager.destroyActivity(PLAYER_ACTIVITY_ID, true);
        // little hack to destroy whole activity tree
        ActivityGroup2.destroyActivityWorkAround(mLocalActivityManager, PLAYER_ACTIVITY_ID);
    }
}
