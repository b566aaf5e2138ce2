/*
 * Gives PullToRefreshBase a plain ListView and tells it when the list is at its top or bottom;
 * with scroll loading on, coming to rest at the bottom also asks for the next page.
 */
package com.galteria.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * A ListView that pulls to refresh and, with scroll loading on, asks for more at its end.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
    private boolean scrollLoadEnabled;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered after super returns, because the base constructor is what creates the list.
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = getRefreshableView();
        View first = list.getChildAt(0);
        // An empty list counts as the top; otherwise the first row must be item 0 with its top not
        // above the padding, so a top of 0 with padding 0 is ready and a top of -12 is not.
        return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            // No adapter or no items counts as the bottom, so a pull up on an empty list can ask
            // for data.
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last item must be on screen and its view's bottom must lie within the list's height.
        return list.getLastVisiblePosition() >= adapter.getCount() - 1
                && (last == null || last.getBottom() <= list.getHeight());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollLoadEnabled && scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
