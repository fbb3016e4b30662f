/*
 * Supplies a ListView as the refreshable view, places the loading header as a non-selectable list
 * header, and decides when the list is at its top or bottom so a pull may start. It also forwards
 * an adapter and listeners to the inner list.
 */
package com.welleno.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. The loading header is the list's first header row, so item
 * positions passed to listeners count it as position 0.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout's attributes are passed on, so list attributes written for this view reach
        // the inner ListView.
        ListView lv = new ListView(context, attrs);
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected void addHeader(View header) {
        // The base constructor calls this after the list exists; the header scrolls with the rows,
        // and isSelectable false keeps it from being clicked.
        mRefreshableView.addHeaderView(header, null, false);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = mRefreshableView;
        // An empty list counts as being at both its start and its end, so pulls in either
        // direction may begin.
        if (lv.getChildCount() == 0) {
            return true;
        }
        // The first row must be showing, with its top no higher than the list's top padding.
        return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = mRefreshableView;
        int count = lv.getChildCount();
        if (count == 0) {
            return true;
        }
        // The last adapter row must be showing, with its bottom inside the list's bottom padding;
        // getCount includes the header row.
        return lv.getLastVisiblePosition() >= lv.getCount() - 1
                && lv.getChildAt(count - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mRefreshableView.setOnScrollListener(listener);
    }
}
