/*
 * Adds load-more to SwipeRefreshLayout's pull-down refresh, for the first ListView found in its
 * subtree. The scroll listener attached on layout and dispatchTouchEvent both call loadMore, which
 * waits for load-more being enabled and no load or refresh running. canChildScrollUp follows that
 * list, so pull-down works even when the list is nested.
 */
package com.evlebex.dlw.mystore_buiness.widght;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull-down refresh around a ListView, plus load-more: the OnLoadListener is called when the list,
 * scrolled down, shows its last row (or is pulled up while its last row shows), if load-more is
 * enabled and no load or refresh is running. stopLoadMoreOrRefresh ends both.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    private boolean mLoadMoreEnable;
    private boolean mLoading;
    private float mDownY;
    private final int mTouchSlop;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void stopLoadMoreOrRefresh() {
        // Clears both states together, so ending either a refresh or a load goes through this.
        setRefreshing(false);
        mLoading = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Searched on each layout until one is found, then kept for the life of this layout.
        if (mListView == null) {
            mListView = findListView(this);
            if (mListView != null) {
                // setOnScrollListener replaces any scroll listener the list already had.
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // canScrollList(-1) requires rows above, so a list shorter than the screen
                        // depends on the swipe in dispatchTouchEvent.
                        if (view.canScrollList(-1) && isLastRowShown()) {
                            loadMore();
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean canChildScrollUp() {
        if (mListView != null) {
            // SwipeRefreshLayout starts a pull only when this is false, that is, when the list
            // sits at its top however deep it is nested.
            return mListView.canScrollList(-1);
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                && mDownY - ev.getY() > mTouchSlop && isLastRowShown()) {
            loadMore();
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isLastRowShown() {
        if (mListView == null) {
            return false;
        }
        int count = mListView.getCount();
        int rows = count - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
        // With 1 header, 10 rows and 1 footer, count is 12 and rows is 10, so the footer at
        // position 11 must be visible. A list holding only headers and footers never qualifies.
        return rows > 0 && mListView.getLastVisiblePosition() == count - 1;
    }

    private void loadMore() {
        // No load starts while the refresh spinner shows, so refresh and load-more never overlap.
        if (mLoadMoreEnable && !mLoading && !isRefreshing() && mOnLoadListener != null) {
            mLoading = true;
            mOnLoadListener.onLoad();
        }
    }

    /**
     * Searches depth-first in child order and returns the first ListView met, or null when there
     * is none.
     */
    private static ListView findListView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView found = findListView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
