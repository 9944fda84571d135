/*
 * Shows an untitled one-button dialog that reports a connectivity error; the button does nothing
 * but dismiss it. Its HasPriority value of 200 sits between the player error dialog's 100 and the
 * sync error dialog's 300.
 */
package tv.alnovia.smarttv.gui.main.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.util.HasPriority;

public class ConnectionErrorDialog extends DialogFragment
    implements View.OnClickListener, HasPriority {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // STYLE_NO_TITLE removes the framework title bar, so the layout's own title TextView is the
    // only heading.
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Main);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_one_button, container, false);
    ((TextView) view.findViewById(R.id.title)).setText(R.string.connectivityError_title);
    view.findViewById(R.id.ok).setOnClickListener(this);
    return view;
  }

  @Override
  public void onClick(View view) {
    dismiss();
  }

  @Override
  public int getPriority() {
    return 200;
  }

}
