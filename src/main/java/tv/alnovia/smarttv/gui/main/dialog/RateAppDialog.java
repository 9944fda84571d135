/*
 * A title-less, one-button dialog. It sets the title and button texts on the shared one-button
 * layout, and a click opens the app's store page by package name, then dismisses the dialog. Its
 * priority of 50 is reported through HasPriority.
 */
package tv.alnovia.smarttv.gui.main.dialog;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.util.HasPriority;

/**
 * Asks the user to rate the app; the button opens the app's store page.
 */
public class RateAppDialog extends DialogFragment
    implements View.OnClickListener, HasPriority {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // STYLE_NO_TITLE removes the frame's title because the layout's own title view shows it.
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Main);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_one_button, container, false);
    ((TextView) view.findViewById(R.id.title)).setText(R.string.rateApp_title);
    final TextView okButton = (TextView) view.findViewById(R.id.ok);
    okButton.setOnClickListener(this);
    okButton.setText(R.string.rateApp_rate);
    return view;
  }

  @Override
  public void onClick(View view) {
    // The market scheme is handled by a store app; with no app to handle it, startActivity throws
    // ActivityNotFoundException.
    startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("market://details?id=" + getActivity().getPackageName())));
    // Dismissed after the launch, so the dialog is gone when the user comes back.
    dismiss();
  }

  /**
   * Below the error dialogs, so any of them replaces this one.
   */
  @Override
  public int getPriority() {
    return 50;
  }

}
