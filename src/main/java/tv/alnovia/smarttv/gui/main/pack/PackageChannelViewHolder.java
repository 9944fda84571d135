/*
 * View holder for a channel row inside a package: newView inflates the row and stores the holder
 * in its tag, and bindView takes the holder back from a new or recycled view and shows the
 * channel's title and network icon. Every holder uses the ImageLoader from NetworkService.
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
import tv.alnovia.smarttv.tv.Channel;

public class PackageChannelViewHolder {

  private final ImageLoader mImageLoader = NetworkService.getImageLoader();

  private final TextView mTitle;
  private final NetworkImageView mImage;

  private PackageChannelViewHolder(View v) {
    mTitle = (TextView) v.findViewById(R.id.packageChannelListItem_tvTitle);
    mImage = (NetworkImageView) v.findViewById(R.id.packageChannelListItem_ivIcon);
  }

  public static View newView(Context context, ViewGroup parent) {
    final View view = View.inflate(context, R.layout.package_channel_list_item, null);
    view.setTag(new PackageChannelViewHolder(view));
    return view;
  }

  public static void bindView(View view, Channel channel) {
    final PackageChannelViewHolder holder = (PackageChannelViewHolder) view.getTag();
    holder.bindViewInternally(channel);
  }

  private void bindViewInternally(Channel channel) {
    mTitle.setText(channel.getTitle());
    // The default image is set first so it shows while loading or when the URL is null;
    // setImageUrl on a recycled NetworkImageView cancels the previous row's request.
    mImage.setDefaultImageResId(R.drawable.defalt_package_icon);
    mImage.setImageUrl(channel.getImage(), mImageLoader);
  }

}
