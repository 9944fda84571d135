/*
 * Shows a dialog under a tag unless a fragment already added under that tag has a higher priority.
 * One of equal or lower priority is removed and replaced in the same transaction. Any fragment
 * found under the tag must implement HasPriority, or the cast fails.
 */
package tv.alnovia.smarttv.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class Dialogs {
    public static <T extends DialogFragment & HasPriority> void showDialog(
            Activity activity, T fragment, String tag, boolean allowStateLoss) {
        final FragmentManager fm = activity.getFragmentManager();
        Fragment currentFragment = fm.findFragmentByTag(tag);
        if (currentFragment == null ||
                ((HasPriority) currentFragment).getPriority() <= fragment.getPriority()) {
            final FragmentTransaction fragmentTransaction = fm.beginTransaction();
            if (currentFragment != null) {
                fragmentTransaction.remove(currentFragment);
            }
            fragmentTransaction.add(fragment, tag);
            // commit() throws once the activity has saved its state; this variant still commits
            // but may lose the change.
            if (allowStateLoss) {
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                fragmentTransaction.commit();
            }
        }
    }
}
