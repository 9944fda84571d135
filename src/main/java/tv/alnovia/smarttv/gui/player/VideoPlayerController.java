package tv.alnovia.smarttv.gui.player;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Shows and hides the player inside a parent view of the activity.
 */
public abstract class VideoPlayerController {
    public static VideoPlayerController newInstance(Activity activity) {
        return new VitamioVideoPlayerController(activity);
    }

    public abstract VideoPlayer showPlayer(ViewGroup parent, String location);

    public abstract void hidePlayer();
}
