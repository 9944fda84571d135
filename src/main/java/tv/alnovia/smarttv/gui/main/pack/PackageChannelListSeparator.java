/*
 * Inflates and binds the package-title separator rows of a list, keeping a holder in the view's
 * tag so a recycled row is rebound without another lookup. bindView expects a view made by
 * newView, since it casts the tag.
 */
package tv.alnovia.smarttv.gui.main.pack;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.alnovia.smarttv.R;

public class PackageChannelListSeparator {

  private final TextView mTitle;

  public static View newView(Context context, ViewGroup parent) {
    // Inflated with a null root, so parent is ignored and the XML root's layout params are not
    // applied.
    final View view = View.inflate(context, R.layout.package_channel_list_separator, null);
    view.setTag(new PackageChannelListSeparator(view));
    return view;
  }

  public static void bindView(View view, String title) {
    final PackageChannelListSeparator holder = (PackageChannelListSeparator) view.getTag();
    holder.bindViewInternally(title);
  }

  private PackageChannelListSeparator(View v) {
    mTitle = (TextView) v.findViewById(R.id.packageChannelListSeparator_tvTitle);
  }

  private void bindViewInternally(String packageTitle) {
    mTitle.setText(packageTitle);
  }
}
