package tv.alnovia.smarttv.gui.impl;

import android.app.LocalActivityManager;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import tv.alnovia.smarttv.BaseActivity;
import tv.alnovia.smarttv.util.SimpleLogger;

/**
 * A BaseActivity that hosts child activities through a LocalActivityManager, as ActivityGroup
 * does, passing its own life cycle on to them.
 */
public class ActivityGroup2 extends BaseActivity {
    private static final SimpleLogger sLogger = new SimpleLogger(ActivityGroup2.class.getSimpleName());
    private static final String STATES_KEY = "android:states";

    private final LocalActivityManager mLocalActivityManager = new LocalActivityManager(this, true);

    public LocalActivityManager getLocalActivityManager() {
        return mLocalActivityManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalActivityManager.dispatchCreate(
                savedInstanceState != null ? savedInstanceState.getBundle(STATES_KEY) : null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLocalActivityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLocalActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocalActivityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocalActivityManager.dispatchDestroy(isFinishing());
    }

    /**
     * Drops any record of the activity that destroyActivity left in the manager, so the next start
     * under the same id creates a new activity instead of reviving the old one.
     */
    public static void destroyActivityWorkAround(LocalActivityManager manager, String id) {
        try {
            Field activities = LocalActivityManager.class.getDeclaredField("mActivities");
            activities.setAccessible(true);
            Object record = ((Map<?, ?>) activities.get(manager)).remove(id);
            Field activityArray = LocalActivityManager.class.getDeclaredField("mActivityArray");
            activityArray.setAccessible(true);
            ((List<?>) activityArray.get(manager)).remove(record);
            Field resumed = LocalActivityManager.class.getDeclaredField("mResumed");
            resumed.setAccessible(true);
            if (record != null && resumed.get(manager) == record) {
                resumed.set(manager, null);
            }
        } catch (ReflectiveOperationException e) {
            sLogger.e("Cannot clear activity " + id, e);
        }
    }
}
