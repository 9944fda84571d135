/*
 * Backs an AdapterView with the given channel list. A row view is created by
 * PackageChannelViewHolder.newView only when no recycled view is offered, and bindView then fills
 * it for the row's channel. The list is held, not copied, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package tv.alnovia.smarttv.gui.main.pack;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import tv.alnovia.smarttv.tv.Channel;

/**
 * Adapter of a package's channel strip, one PackageChannelViewHolder cell a channel.
 */
public class PackageChannelListAdapter extends BaseAdapter {

  private final Context mContext;
  private final List<Channel> mChannels;

  public PackageChannelListAdapter(Context context, List<Channel> channels) {
    mContext = context;
    mChannels = channels;
  }

  @Override
  public int getCount() {
    return mChannels.size();
  }

  @Override
  public Channel getItem(int position) {
    return mChannels.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Channel ids serve as the row ids.
    return getItem(position).getId();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Recycled views are rebound rather than recreated.
    if (convertView == null) {
      convertView = PackageChannelViewHolder.newView(mContext, parent);
    }
    PackageChannelViewHolder.bindView(convertView, getItem(position));
    return convertView;
  }

}
