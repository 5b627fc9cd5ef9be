/*
 * Two triggers call loadMore. One is onScrolled when the list is away from its top with its last
 * item laid out. The other is an upward swipe longer than the touch slop while the last item
 * shows. loadMore fires the listener only when loading more is allowed, a listener exists and no
 * load is running.
 */
package com.evlebex.dlw.mystore_buiness.widght.RecyclerViewUpRefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A RecyclerView that asks its LoadMoreListener for more when, scrolled down, it shows its last
 * item (or is pulled up while its last item shows), if loading more is allowed and no load is
 * running. loadMoreComplete ends the load.
 */
public class RecyclerViewUpRefresh extends RecyclerView {

    private LoadMoreListener mLoadMoreListener;
    private boolean mCanloadMore;
    /**
     * Set by loadMore and cleared only by loadMoreComplete; until then neither trigger starts
     * another load.
     */
    private boolean mLoading;
    private float mDownY;
    private final int mTouchSlop;

    public RecyclerViewUpRefresh(Context context) {
        this(context, null);
    }

    public RecyclerViewUpRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanloadMore(boolean canloadMore) {
        mCanloadMore = canloadMore;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void loadMoreComplete() {
        mLoading = false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // canScrollVertically(-1) needs content above, so a list that fits on screen depends on
        // the swipe path instead.
        if (canScrollVertically(-1) && isLastItemShown()) {
            loadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                && mDownY - ev.getY() > mTouchSlop && isLastItemShown()) {
            // Reached on ACTION_UP after the finger rose more than the slop. For example, down at
            // y 800 and up at y 700 with a slop of 24 gives 100 > 24.
            loadMore();
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isLastItemShown() {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0 || getChildCount() == 0) {
            return false;
        }
        // True only when the last attached child holds the adapter's final position.
        return getChildAdapterPosition(getChildAt(getChildCount() - 1)) == adapter.getItemCount() - 1;
    }

    private void loadMore() {
        if (mCanloadMore && !mLoading && mLoadMoreListener != null) {
            mLoading = true;
            mLoadMoreListener.onLoadMore();
        }
    }
}
