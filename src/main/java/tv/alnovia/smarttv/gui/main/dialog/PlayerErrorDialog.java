/*
 * Shows a one-button dialog naming a channel whose playback failed; pressing the button queues an
 * error report for that channel and closes the dialog. The title goes from newInstance into the
 * fragment arguments, onCreate reads it back so it survives recreation, and onCreateView formats
 * it into the heading. Its priority is 100.
 */
package tv.alnovia.smarttv.gui.main.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.net.NetworkService;
import tv.alnovia.smarttv.net.request.ErrorRequest;
import tv.alnovia.smarttv.util.HasPriority;

public class PlayerErrorDialog extends DialogFragment
    implements View.OnClickListener, HasPriority {

  private static final String EXTRAS_CHANNEL_TITLE = "channel_title";
  private static final String EXTRAS_CHANNEL_TITLE_DEFAULT = "";

  private String channelTitle;

  /**
   * Use this factory instead of the constructor: only it stores the title in the arguments, and
   * without arguments channelTitle stays null.
   */
  public static PlayerErrorDialog newInstance(String channelTitle) {
    PlayerErrorDialog playerErrorDialog = new PlayerErrorDialog();
    Bundle args = new Bundle();
    args.putString(EXTRAS_CHANNEL_TITLE, channelTitle);
    playerErrorDialog.setArguments(args);
    return playerErrorDialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Main);

    // Bundle.getString with a default also replaces an explicitly stored null, so
    // newInstance(null) falls back to EXTRAS_CHANNEL_TITLE_DEFAULT.
    if (getArguments() != null) {
      channelTitle = getArguments().getString(
          EXTRAS_CHANNEL_TITLE, EXTRAS_CHANNEL_TITLE_DEFAULT);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_one_button, container, false);
    ((TextView) view.findViewById(R.id.title)).setText(
        getString(R.string.playerError_title, channelTitle));
    final TextView okButton = (TextView) view.findViewById(R.id.ok);
    okButton.setOnClickListener(this);
    okButton.setText(R.string.playerError_report);
    return view;
  }

  @Override
  public void onClick(View view) {
    // The dialog closes right after the report is queued, not after any response arrives.
    NetworkService.getRequestQueue().add(new ErrorRequest(channelTitle, null));
    dismiss();
  }

  @Override
  public int getPriority() {
    return 100;
  }

}
