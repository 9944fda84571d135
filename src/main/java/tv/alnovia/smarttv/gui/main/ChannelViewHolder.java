/*
 * Builds and fills channel list rows with the view-holder pattern. newView inflates the row layout
 * and stores a holder, with its child views looked up once, as the view's tag. bindView later
 * reads that holder back to write one channel's number, title, joined categories, logo and flag
 * into it. Rows passed to bindView must have been created by newView, or the tag cast fails.
 */
package tv.alnovia.smarttv.gui.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.common.base.Joiner;

import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.net.NetworkService;
import tv.alnovia.smarttv.tv.Channel;

public class ChannelViewHolder {
    /**
     * One shared loader from NetworkService fetches both the channel image and the flag for this
     * row.
     */
    private final ImageLoader mImageLoader = NetworkService.getImageLoader();

    private final TextView mNumber;
    private final TextView mTitle;
    private final TextView mCategories;
    private final NetworkImageView mImage;
    private final NetworkImageView mFlag;

    private ChannelViewHolder(View v) {
        mNumber = (TextView)v.findViewById(R.id.numberOfChannel);
        mTitle = (TextView)v.findViewById(R.id.nameChannelInList);
        mCategories = (TextView)v.findViewById(R.id.genreChannelInList);
        mImage = (NetworkImageView)v.findViewById(R.id.ivImg);
        mFlag = (NetworkImageView)v.findViewById(R.id.countryFlag);
    }

    public static View newView(Context context, ViewGroup parent) {
        // Inflated with no parent, so the row gets its layout params only when the list attaches
        // it.
        View view = View.inflate(context, R.layout.channel_list_item, null);
        view.setTag(new ChannelViewHolder(view));
        return view;
    }

    public static void bindView(View view, Channel channel) {
        ChannelViewHolder holder = (ChannelViewHolder) view.getTag();
        holder.bindViewInternally(channel);
    }

    /**
     * The text form of a channel is just its title.
     */
    public static String convertToString(Channel channel) {
        return channel.getTitle();
    }

    private void bindViewInternally(Channel channel) {
        mNumber.setText(Integer.toString(channel.getNumber()));
        mTitle.setText(channel.getTitle());
        // Categories "News" and "Sport" show as "News, Sport"; an empty category list shows an
        // empty string.
        mCategories.setText(Joiner.on(", ").join(channel.getCategories()));
        // The default is set before the URL so a missing or failed logo falls back to the stock
        // icon; the flag view gets no default.
        mImage.setDefaultImageResId(R.drawable.defalt_channel_icon);
        mImage.setImageUrl(channel.getImage(), mImageLoader);
        mFlag.setImageUrl(channel.getCountryFlag(), mImageLoader);
    }
}
