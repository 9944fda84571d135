/*
 * Base class for the app's Robolectric tests, run by DeviceRunner. Before each test it installs a
 * device with the store that store() returns. Its helpers start MainActivity, find and click
 * channel rows, switch tabs, build the options menu, read saved settings and poll for conditions.
 * waitFor and selectTab advance time through Device.idleUntil. Most helpers read mActivity, so
 * start or startLoaded must run before them.
 */
package tv.alnovia.smarttv;

import android.app.Activity;
import android.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ListAdapter;
import android.widget.ListView;

import host.Device;
import host.PlayStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.alnovia.smarttv.gui.main.MainActivity;
import tv.alnovia.smarttv.gui.main.PackageChannelListFragment;
import tv.alnovia.smarttv.tv.Channel;

import host.DeviceRunner;

/**
 * Starts the app as Android does (App, then MainActivity) on the stand-in device.
 */
@RunWith(DeviceRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> mController;
    protected MainActivity mActivity;

    /**
     * Subclasses override this to install a store set up another way; by default the store is a
     * fresh PlayStore.
     */
    protected PlayStore store() {
        return new PlayStore();
    }

    @Before
    public void installDevice() {
        Device.install(store());
    }

    protected MainActivity start() {
        // setup takes the activity through create, start and resume, so its views exist when start
        // returns.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        return mActivity;
    }

    protected ListView channelList() {
        return PackageChannelListFragment.getInstance(mActivity).getListView();
    }

    /** Starts the app and waits until the current list shows its rows. */
    protected MainActivity startLoaded() {
        start();
        // More than one row is needed because row 0 is the channel-count header.
        waitFor(() -> channelList().getAdapter() != null && channelList().getAdapter().getCount() > 1);
        return mActivity;
    }

    protected void clickChannel(String title) {
        ListAdapter adapter = channelList().getAdapter();
        // Scans only the first 50 rows, because a looping adapter reports Integer.MAX_VALUE rows
        // and its count cannot serve as the bound.
        for (int i = 0; i < 50; i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Channel && ((Channel) item).getTitle().equals(title)) {
                // The view passed is null, and the position doubles as the row id.
                channelList().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("No channel " + title);
    }

    protected Activity player() {
        return mActivity.getLocalActivityManager().getActivity("PlayerActivity");
    }

    protected View view(int id) {
        return mActivity.findViewById(id);
    }

    protected void playChannel(String title) {
        clickChannel(title);
        waitFor(() -> view(R.id.player_menu).getVisibility() == View.VISIBLE);
    }

    /** The options menu as the action bar builds it. */
    protected Menu optionsMenu() {
        Menu menu = new PopupMenu(mActivity, view(android.R.id.content)).getMenu();
        mActivity.onCreateOptionsMenu(menu);
        return menu;
    }

    protected void selectTab(int index) {
        mActivity.getActionBar().setSelectedNavigationItem(index);
        // Idles once with a condition that is always true, so the work posted by the tab switch
        // runs before the test looks at the result.
        Device.idleUntil(() -> true, 1);
    }

    /** A setting as saved in the app's settings file. */
    protected static String saved(String key) {
        // Mode 0 is MODE_PRIVATE; a null result means the key was never saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).getString(key, null);
    }

    protected static void waitFor(java.util.function.BooleanSupplier condition) {
        // Fails the test if the condition is still false when Device.idleUntil gives up.
        if (!Device.idleUntil(condition, 10)) {
            throw new AssertionError("Condition not met in time");
        }
    }

    protected static Fragment dialog(Activity activity) {
        return activity.getFragmentManager().findFragmentByTag("DialogFragment");
    }
}
