/*
 * newInstance stores a title resource and the item strings in the arguments, so both survive
 * re-creation. The title resource also picks the filter: the by-country title selects the country
 * filter, and any other id selects the category filter. Check states start from which items the
 * saved filter contains and are tracked in an array as the user taps. OK writes the checked items,
 * in list order, back to that filter and saves Settings, while Cancel changes nothing. Every
 * dismissal notifies the optional dismiss listener.
 */
package tv.alnovia.smarttv.gui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.Settings;

/**
 * Lists countries or categories with check boxes, checked from the saved filter; OK saves the
 * choice as that filter, an empty choice clearing it.
 */
public class SettingsDialog extends DialogFragment {
    private static final String KEY_TITLE_ID = "title_id";
    private static final String KEY_ITEMS = "items";

    /**
     * The shared Settings instance, read when the dialog is built and written on OK.
     */
    private final Settings mSettings = Settings.getInstance();
    /**
     * Not kept in the arguments, so it is lost if the fragment is re-created and must be set
     * again.
     */
    private PopupWindow.OnDismissListener mDismissListener;

    public static SettingsDialog newInstance(int titleId, ArrayList<String> items) {
        SettingsDialog dialog = new SettingsDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE_ID, titleId);
        args.putStringArrayList(KEY_ITEMS, items);
        dialog.setArguments(args);
        return dialog;
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        mDismissListener = listener;
    }

    private boolean isByCountry() {
        // The check compares resource ids, so only the exact settings_channelList_byCountry title
        // selects the country filter.
        return getArguments().getInt(KEY_TITLE_ID) == R.string.settings_channelList_byCountry;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<String> items = getArguments().getStringArrayList(KEY_ITEMS);
        final List<String> filter = isByCountry()
                ? mSettings.getFilterCountries() : mSettings.getFilterCategories();
        // One flag per item, indexed like items; for example, items [A, B, C] with filter [B]
        // start as [false, true, false].
        final boolean[] checked = new boolean[items.size()];
        for (int i = 0; i < checked.length; i++) {
            // Items are matched with equals; filter entries missing from items are ignored here
            // and are dropped when OK is pressed.
            checked[i] = filter.contains(items.get(i));
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(KEY_TITLE_ID))
                .setMultiChoiceItems(items.toArray(new String[0]), checked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Keeps the array in step with the user's taps; OK reads only this
                                // array.
                                checked[which] = isChecked;
                            }
                        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> chosen = new ArrayList<>();
                        // Rebuilt in item order from the flags, so flags [false, true, true] over
                        // [A, B, C] store [B, C], and no checked items store an empty list.
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                chosen.add(items.get(i));
                            }
                        }
                        if (isByCountry()) {
                            mSettings.setFilterCountries(chosen);
                        } else {
                            mSettings.setFilterCategories(chosen);
                        }
                        // save runs after the setter, so the stored settings include the new
                        // filter.
                        mSettings.save();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first so DialogFragment finishes its own dismissal before the listener is
        // called.
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }
}
