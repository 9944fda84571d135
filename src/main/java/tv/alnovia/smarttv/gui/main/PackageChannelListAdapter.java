/*
 * Backs a channel list view with one flat list of mixed rows: header strings, channels and
 * packages, each drawn by its own view holder. The constructor builds that list once and decides
 * whether the list scrolls endlessly. Every later call maps the list view's position to an index
 * in the list through getPosition, so getItem, getItemViewType and isEnabled agree on which row
 * they mean. Callers scroll to getInitialPosition after attaching the adapter, so an endless list
 * starts in the middle with room to scroll both ways.
 */
package tv.alnovia.smarttv.gui.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.alnovia.smarttv.App;
import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.gui.main.pack.ChannelPackageListFilter;
import tv.alnovia.smarttv.gui.main.pack.PackageChannelListSeparator;
import tv.alnovia.smarttv.gui.main.pack.PackageViewHolder;
import tv.alnovia.smarttv.tv.Channel;
import tv.alnovia.smarttv.tv.Package;

public class PackageChannelListAdapter extends BaseAdapter {

    /**
     * Middle of the int range, 1073741823, so an endless list can scroll about a billion rows up
     * or down; getPosition maps this position to index 0.
     */
    private final static int INFINITE_LIST_INITIAL_POSITION = Integer.MAX_VALUE / 2;

    /**
     * Rows in display order: String entries are headers, the rest are Channel or Package objects.
     */
    private List<Object> mData;

    private final Context mContext;

    private final boolean mInfinite;
    private final int mInitialPosition;

    /**
     * View type ids returned by getItemViewType; the list view recycles views per type, so they
     * must stay between 0 and TYPE_MAX_COUNT - 1.
     */
    private static final int TYPE_CHANNEL = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_PACKAGE = 2;

    private static int TYPE_MAX_COUNT = TYPE_PACKAGE + 1;

    public PackageChannelListAdapter(Context context, List<Channel> channelList,
                                     List<Package> packageList, boolean needChannelNumbering,
                                     int listViewHeight) {
        mContext = context;

        mData = new ArrayList<>();

        // Channels only: one header showing the channel count, then the channels. setNumber
        // renumbers them from 1 in list order, after any filtering, so the numbers have no gaps.
        if ((channelList != null) && (packageList == null)) {
            if (needChannelNumbering) {
                channelList = new ChannelListFilter().filter(channelList);
            }

            int countOfChannels = channelList.size();
            // The count is passed once to pick the plural form and again, as int and as string,
            // for the format arguments.
            String subheader = mContext.getResources().getQuantityString(
                    R.plurals.countOfChannels, countOfChannels, countOfChannels,
                    Integer.toString(countOfChannels));

            mData.add(subheader);

            for (int i = 0; i < channelList.size(); i++) {
                channelList.get(i).setNumber(i + 1);
                mData.add(channelList.get(i));
            }
        } else if (packageList != null) {
            if (channelList != null) {
                mData.addAll(new ChannelPackageListFilter().filter(channelList, packageList));
            }
            String subheader = mContext.getResources().getString(R.string.tab_tv_plus_channel_list_title);
            mData.add(subheader);
            mData.addAll(packageList);
        }

        // Package lists never loop. Otherwise the list loops only when it has more rows than fit
        // on screen. For example, a 600 px view with 100 px rows shows 6, so 10 rows loop and 5 do
        // not. A height of 0, before layout, gives 0 and no loop.
        if ((packageList != null) && (packageList.size() > 0)) {
            mInfinite = false;
        } else {
            float itemHeight = App.getAppResources().getDimension(R.dimen.channelListItem_height);
            float visibleItemCount = listViewHeight / itemHeight;
            mInfinite = (visibleItemCount > 0) && (visibleItemCount < mData.size());
        }

        mInitialPosition = mInfinite ? INFINITE_LIST_INITIAL_POSITION : 0;
    }

    public int getInitialPosition() {
        return mInitialPosition;
    }

    @Override
    public int getCount() {
        // An endless list reports Integer.MAX_VALUE rows, and getPosition folds each one back onto
        // mData.
        return mInfinite ? (mData.size() == 0 ? 0 : Integer.MAX_VALUE) : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(getPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Returns the list position, not the index in mData, so in an endless list the same row
        // gets different ids at different positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A view is built only when there is none to recycle. Because recycling is per view type,
        // a convertView passed in already has the layout for this type.
        if (convertView == null) {
            switch (type) {
                case TYPE_CHANNEL: {
                    convertView = ChannelViewHolder.newView(mContext, parent);
                    break;
                }
                case TYPE_SEPARATOR: {
                    convertView = PackageChannelListSeparator.newView(mContext, parent);
                    break;
                }
                case TYPE_PACKAGE: {
                    convertView = PackageViewHolder.newView(mContext, parent);
                    break;
                }
            }
        }
        switch (type) {
            case TYPE_CHANNEL: {
                ChannelViewHolder.bindView(convertView, (Channel) getItem(position));
                break;
            }
            case TYPE_SEPARATOR: {
                PackageChannelListSeparator.bindView(convertView, (String) getItem(position));
                break;
            }
            case TYPE_PACKAGE: {
                PackageViewHolder.bindView(convertView, (Package) getItem(position));
                break;
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    // Maps a position in the endless list onto an index in mData
    private int getPosition(int position) {
        if (mInfinite) {
            // Takes the offset from the start position and wraps it by the data size. Java's %
            // keeps the sign, so negative results are shifted up. With 10 rows, start - 3 gives
            // -3, then 7; start + 12 gives 2.
            int _position = (position - INFINITE_LIST_INITIAL_POSITION) % mData.size();
            if (_position < 0) {
                _position = mData.size() + _position;
            }
            position = _position;
        }
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only channels and packages respond to clicks; header strings do not.
        return (mData.get(getPosition(position)) instanceof Channel)
                || (mData.get(getPosition(position)) instanceof Package);
    }

    @Override
    public int getItemViewType(int position) {
        int resultListElement = position;
        if (mData.get(getPosition(position)) instanceof Channel) {
            resultListElement = TYPE_CHANNEL;
        } else if (mData.get(getPosition(position)) instanceof Package) {
            resultListElement = TYPE_PACKAGE;
        } else if (mData.get(getPosition(position)) instanceof String) {
            resultListElement = TYPE_SEPARATOR;
        }
        return resultListElement;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * True when the channel's id matches a channel in the track list of any package row. False for
     * null, or when no packages are shown.
     */
    public boolean isPackageListContainsChannel(Channel channel) {
        boolean result = false;
        if (channel != null) {
            for (Object localPackage : mData) {
                if (localPackage instanceof Package) {
                    List<Channel> packChannels = ((Package)localPackage).getTrackList();
                    for (Channel packChannel : packChannels) {
                        if(packChannel.getId() == channel.getId()) {
                            return true;
                        }
                    }
                }
            }
        }
        return result;
    }
}
