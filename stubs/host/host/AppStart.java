// The app's start (not a test; it asserts nothing): starts the stand-in TV service, registers the
// stand-in Play services, runs the app in Robolectric from its launcher activity (App, then
// MainActivity), lets the main screen load, prints what it shows and saves a PNG screenshot.
// Run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import tv.alnovia.smarttv.gui.main.MainActivity;
import tv.alnovia.smarttv.gui.main.PackageChannelListFragment;

/**
 * Drives the main looper until the channel list's adapter holds more than one row (at most 15
 * seconds), then 2 seconds more, since a never-true condition just runs out the clock. It then
 * prints the tabs with the selected one bracketed, the visible rows and shown dialogs, and draws
 * the decor view into a PNG.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws IOException {
        Device.install(new PlayStore());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = PackageChannelListFragment.getInstance(activity).getListView();
        Device.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 15);
        Device.idleUntil(() -> false, 2);

        ActionBar actionBar = activity.getActionBar();
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            ActionBar.Tab tab = actionBar.getTabAt(i);
            tabs.append(i == actionBar.getSelectedNavigationIndex() ? " [" + tab.getText() + "]" : " " + tab.getText());
        }
        System.out.println("Tabs:" + tabs);
        System.out.println("List:");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + rowText(list.getChildAt(i)));
        }
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.getView() != null) {
                System.out.println("Dialog fragment: " + rowText(fragment.getView()));
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                TextView message = dialog.findViewById(android.R.id.message);
                System.out.println("Dialog: " + (message != null ? message.getText() : dialog));
            }
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png (" + decor.getWidth() + "x" + decor.getHeight() + ")");
    }

    /**
     * Text of a view tree, depth-first, with non-empty parts joined by " | ".
     */
    private static String rowText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = rowText(group.getChildAt(i));
                if (!child.isEmpty()) {
                    text.append(text.length() > 0 ? " | " : "").append(child);
                }
            }
        }
        return text.toString();
    }
}
