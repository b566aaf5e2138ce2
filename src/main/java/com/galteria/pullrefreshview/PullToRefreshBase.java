/*
 * A vertical LinearLayout that stacks a header label, the subclass's scrolling view and a footer
 * label. It takes over a vertical drag once the drag passes the touch slop and the subclass
 * reports its view at the top or bottom. On release it shows the header or footer and asks the
 * listener to refresh or load more. The labels stay until the owner calls the matching complete
 * method, and while the footer shows, no further load request goes out.
 */
package com.galteria.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrolling view: dragging down at its top asks the listener to refresh, dragging up at its
 * bottom asks it for more. A text line above and below tells the state.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private OnRefreshListener<T> listener;
    /**
     * Pull down is on and pull up is off until the owner changes them.
     */
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private final int touchSlop;
    /**
     * -1 marks that no press is recorded, so a move without an earlier down is not intercepted.
     */
    private float downY = -1;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = label(context, "下拉刷新");
        footer = label(context, "上拉加载更多");
        // Runs inside this constructor, before the subclass's own fields and constructor body, so
        // createRefreshableView must not rely on them.
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        view.setText(text);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public boolean isPullLoadEnabled() {
        return pullLoadEnabled;
    }

    public void onPullDownRefreshComplete() {
        header.setVisibility(GONE);
    }

    public void onPullUpRefreshComplete() {
        footer.setVisibility(GONE);
    }

    /** Asks the listener for the next page, as a pull up does. */
    protected void loadMore() {
        // A visible footer means a load is in progress, so repeated triggers from scrolling or
        // pulling ask only once until onPullUpRefreshComplete hides it.
        if (listener != null && footer.getVisibility() != VISIBLE) {
            footer.setText("正在加载...");
            footer.setVisibility(VISIBLE);
            listener.onPullUpToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            // The down is not taken, so taps and normal scrolling still reach the child.
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE && downY >= 0) {
            float dy = ev.getY() - downY;
            // Takes the gesture only past the slop, in an enabled direction, at the matching edge;
            // with a slop of 8, a move 20 down at the list's top is taken and a move 5 down is
            // not.
            return (dy > touchSlop && pullRefreshEnabled && isReadyForPullDown())
                    || (dy < -touchSlop && pullLoadEnabled && isReadyForPullUp());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Returning true on down keeps the rest of the gesture coming here when no child
                // took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel is handled like a release, measured from the press point saved on down.
                float dy = ev.getY() - downY;
                downY = -1;
                // A pull down needs a listener here before the header shows; loadMore makes its
                // own listener check for a pull up.
                if (dy > touchSlop && pullRefreshEnabled && listener != null) {
                    header.setText("正在刷新...");
                    header.setVisibility(VISIBLE);
                    listener.onPullDownToRefresh(this);
                } else if (dy < -touchSlop && pullLoadEnabled) {
                    loadMore();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
