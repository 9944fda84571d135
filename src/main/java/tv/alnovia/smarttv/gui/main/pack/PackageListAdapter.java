/*
 * Adapts a package list to a list view and makes it an endless, wrapping list when the packages
 * outnumber the rows that fit on screen. In that mode getCount reports Integer.MAX_VALUE and
 * positions are counted from a start near the middle, so scrolling works in both directions;
 * callers should scroll to getInitialPosition so the first package appears first.
 */
package tv.alnovia.smarttv.gui.main.pack;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import tv.alnovia.smarttv.App;
import tv.alnovia.smarttv.R;

public class PackageListAdapter extends BaseAdapter {

  /**
   * Equals 1073741823; getPackagePosition subtracts it, so this position maps to package index 0.
   */
  private static final int INFINITE_LIST_INITIAL_POSITION = Integer.MAX_VALUE / 2;

  private final Context mContext;
  private final List<tv.alnovia.smarttv.tv.Package> mPackages;
  private final boolean mInfinite;
  private final int mInitialPosition;

  public PackageListAdapter(Context context,
      List<tv.alnovia.smarttv.tv.Package> packages, int listViewHeight) {
    mContext = context;
    mPackages = packages;

    float itemHeight =
        App.getAppResources().getDimension(R.dimen.channelListItem_height);
    // For example, a 600-pixel list with 100-pixel items holds 6 rows, so 7 or more packages make
    // it infinite; a height of 0 keeps it finite.
    float visibleItemCount = listViewHeight / itemHeight;
    mInfinite = visibleItemCount > 0 && visibleItemCount < mPackages.size();
    mInitialPosition = mInfinite ? INFINITE_LIST_INITIAL_POSITION : 0;
  }

  public int getInitialPosition() {
    return mInitialPosition;
  }

  @Override
  public int getCount() {
    return mInfinite ? (mPackages.size() == 0 ? 0 : Integer.MAX_VALUE) : mPackages.size();
  }

  @Override
  public tv.alnovia.smarttv.tv.Package  getItem(int position) {
    return mPackages.get(getPackagePosition(position));
  }

  @Override
  public long getItemId(int position) {
    // Ids come from the package, which lets hasStableIds return true; in infinite mode every
    // repeat of a package has the same id.
    return getItem(position).getId();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = PackageViewHolder.newView(mContext, parent);
    }
      PackageViewHolder.bindView(convertView, getItem(position));
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  // Maps an adapter position to a package index, wrapping around for the infinite list.
  private int getPackagePosition(int position) {
    // Java's % keeps the sign of the dividend, so negative results are shifted up: with 5
    // packages, position 1073741822 gives -1, then 4, the last package.
    int res = (position - mInitialPosition) % mPackages.size();
    return (res < 0) ? res + mPackages.size() : res;
  }

}
