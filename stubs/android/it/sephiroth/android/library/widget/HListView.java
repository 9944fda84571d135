// Stand-in for HListView (not served): a small horizontal list that shows every row of its
// adapter side by side and scrolls horizontally.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends HorizontalScrollView {
    private final LinearLayout mRows;

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRows = new LinearLayout(context);
        addView(mRows);
    }

    public void setAdapter(ListAdapter adapter) {
        mRows.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            mRows.addView(adapter.getView(i, null, mRows));
        }
    }
}
