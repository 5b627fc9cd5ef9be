package com.evlebex.dlw.mystore_buiness.widght.RecyclerViewUpRefresh;

/**
 * Called by {@link RecyclerViewUpRefresh} when its last item comes into view.
 */
public interface LoadMoreListener {
    void onLoadMore();
}
