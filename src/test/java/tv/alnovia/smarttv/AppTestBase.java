package tv.alnovia.smarttv;

import android.app.Activity;
import android.app.Fragment;
import android.widget.ListView;

import host.Device;
import host.PlayStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tv.alnovia.smarttv.gui.main.MainActivity;
import tv.alnovia.smarttv.gui.main.PackageChannelListFragment;

import host.DeviceRunner;

/**
 * Starts the app as Android does (App, then MainActivity) on the stand-in device.
 */
@RunWith(DeviceRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> mController;
    protected MainActivity mActivity;

    protected PlayStore store() {
        return new PlayStore();
    }

    @Before
    public void installDevice() {
        Device.install(store());
    }

    protected MainActivity start() {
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
        waitFor(() -> channelList().getAdapter() != null && channelList().getAdapter().getCount() > 1);
        return mActivity;
    }

    protected static void waitFor(java.util.function.BooleanSupplier condition) {
        if (!Device.idleUntil(condition, 10)) {
            throw new AssertionError("Condition not met in time");
        }
    }

    protected static Fragment dialog(Activity activity) {
        return activity.getFragmentManager().findFragmentByTag("DialogFragment");
    }
}
