/*
 * View holder for package rows: newView inflates the row and keeps a holder in the view's tag, and
 * bindView takes that holder back to show the package's title, genre and icon. Every holder loads
 * icons through NetworkService's ImageLoader.
 */
package tv.alnovia.smarttv.gui.main.pack;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.net.NetworkService;

public class PackageViewHolder {

  private final ImageLoader mImageLoader = NetworkService.getImageLoader();

  private final TextView mTitle;
  private final NetworkImageView mImage;
  private final TextView mGenre;


  private PackageViewHolder(View v) {
    mTitle = (TextView) v.findViewById(R.id.packageListItem_tvTitle);
    mImage = (NetworkImageView) v.findViewById(R.id.packageListItem_ivIcon);
    mGenre = (TextView) v.findViewById(R.id.packageListItem_tvGenre);
  }

  public static View newView(Context context, ViewGroup parent) {
    // Inflated with a null root, so parent is ignored and the XML root's layout params are not
    // applied.
    final View view = View.inflate(context, R.layout.package_list_item, null);
    view.setTag(new PackageViewHolder(view));
    return view;
  }

  public static void bindView(View view, tv.alnovia.smarttv.tv.Package pack) {
    final PackageViewHolder holder = (PackageViewHolder) view.getTag();
    holder.bindViewInternally(pack);
  }

  private void bindViewInternally(tv.alnovia.smarttv.tv.Package pkg) {
    mTitle.setText(pkg.getTitle());
    // The default image is set first so it shows while loading or when the URL is null;
    // setImageUrl on a recycled view cancels the earlier row's request.
    mImage.setDefaultImageResId(R.drawable.defalt_package_icon);
    mImage.setImageUrl(pkg.getImageURL(), mImageLoader);
    mGenre.setText(pkg.getGenre());
  }

}
