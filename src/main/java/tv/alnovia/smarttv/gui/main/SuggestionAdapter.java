/*
 * Shows channel search suggestions from a cursor whose first column holds a channel id. Each row's
 * id is resolved to a Channel through the suggestions database and drawn with ChannelViewHolder.
 */
package tv.alnovia.smarttv.gui.main;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import tv.alnovia.smarttv.tv.Channel;
import tv.alnovia.smarttv.tv.PlayBundle;
import tv.alnovia.smarttv.tv.SuggestionsDatabase;

public class SuggestionAdapter extends CursorAdapter {

    private final SuggestionsDatabase mSuggestionsDatabase;

    public SuggestionAdapter(Context context, Cursor c) {
        super(context, c, 0);

        // Fetched once; every bind and string conversion looks channels up in it.
        mSuggestionsDatabase = PlayBundle.getSuggestionsDatabase();
    }

    @Override
    public View newView(Context context, Cursor cursor,
            ViewGroup parent) {
        return ChannelViewHolder.newView(context, parent);
    }

    /**
     * Reads the channel id from column 0 of the current row and binds the matching channel into a
     * channel view.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Channel ch = mSuggestionsDatabase.findChannelById(cursor.getInt(0));
        ChannelViewHolder.bindView(view, ch);
    }

    /**
     * Returns the text the adapter gives for a row, built by ChannelViewHolder from the channel
     * looked up by that row's id.
     */
    @Override
    public CharSequence convertToString(Cursor cursor) {
        Channel ch = mSuggestionsDatabase.findChannelById(cursor.getInt(0));
        return ChannelViewHolder.convertToString(ch);
    }

}
