/*
 * Decides on each call whether the rate-app dialog should show, keeping a run count and the time
 * it last showed in the activity's private preferences. Each call counts as one run.
 */
package tv.alnovia.smarttv.gui.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import tv.alnovia.smarttv.util.SimpleLogger;

public class RateAppChecker {

    private final static int RUN_COUNT = 3;
    /**
     * Seven days in milliseconds, 604800000, which fits in an int, so the int product does not
     * overflow.
     */
    private final static long REAL_PERIOD = 7 * 24 * 60 * 60 * 1000;
    private final static long TEST_PERIOD = 5 * 60 * 1000;

    private static final SimpleLogger sLogger = new SimpleLogger(
            RateAppChecker.class.getSimpleName());

    public static boolean check(Activity activity) {
        final SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        final long now = System.currentTimeMillis();
        // last_run_time is stored only when the dialog shows, so until then it defaults to now and
        // the elapsed time is 0. The dialog therefore first shows on the third run, then again
        // each time 7 days have passed since it last showed. runCount only grows, so it equals
        // RUN_COUNT just once.
        final long lastRunTime = settings.getLong("last_run_time", now);
        final int runCount = settings.getInt("run_count", 0) + 1;
        boolean dialogMustBeShown = (runCount == RUN_COUNT)
                || (now - lastRunTime >= REAL_PERIOD);

        sLogger.i("Run count: " + runCount + "; run time diff: "
                + ((now - lastRunTime) / 60 / 1000) + " minutes");

        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt("run_count", runCount);
        if (dialogMustBeShown) {
            editor.putLong("last_run_time", now);
        }

        // commit writes synchronously, so the new count is saved before the result is returned.
        editor.commit();

        return dialogMustBeShown;
    }

}
