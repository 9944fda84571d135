/*
 * Shows a one-button dialog for a failed sync; the button dismisses it and asks the shared
 * PlayBundle to update from the server again. Touches outside the dialog do not close it, and a
 * cancel, such as back, finishes the hosting activity, so the user either retries or leaves.
 * Priority 300 is the highest of the three dialogs.
 */
package tv.alnovia.smarttv.gui.main.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.tv.PlayBundle;
import tv.alnovia.smarttv.util.HasPriority;

public class SyncErrorDialog extends DialogFragment
    implements View.OnClickListener, HasPriority {

  private final PlayBundle mPlayBundle = PlayBundle.getInstance();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Main);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_one_button, container, false);
    ((TextView) view.findViewById(R.id.title)).setText(R.string.syncError_title);
    final TextView okButton = (TextView) view.findViewById(R.id.ok);
    okButton.setOnClickListener(this);
    okButton.setText(R.string.syncError_retry);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Set here because getDialog() returns the dialog only after it has been created.
    getDialog().setCanceledOnTouchOutside(false);
  }

  @Override
  public void onClick(View view) {
    // dismiss() does not call onCancel, so retrying never finishes the activity.
    dismiss();
    mPlayBundle.updateFromServer();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    getActivity().finish();
  }

  @Override
  public int getPriority() {
    return 300;
  }

}
