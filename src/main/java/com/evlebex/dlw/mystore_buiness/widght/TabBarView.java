/*
 * Lays out tab views supplied by an adapter in equal-width horizontal slots, and rebuilds every
 * child whenever the selection changes. Two arrays keep the last on-view and off-view for each
 * position, and these are handed back to the adapter as convertView so it can reuse them. Each
 * tab's click goes to selectItem, which rebuilds the row and then tells the listener. selectItem
 * does nothing until setAdapter has been called.
 */
package com.evlebex.dlw.mystore_buiness.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal row of tabs built from a {@link TabBarAdapter}. The selected tab shows its on-view,
 * the others their off-views; a tap on a tab selects it.
 */
public class TabBarView extends LinearLayout {

    private TabBarAdapter mAdapter;
    private OnItemSelectedListener mOnItemSelectedListener;
    private View[] mOnViews;
    private View[] mOffViews;

    public TabBarView(Context context) {
        this(context, null);
    }

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows every tab in its off state; nothing is selected until selectItem.
     */
    public void setAdapter(TabBarAdapter adapter) {
        mAdapter = adapter;
        // The tab count is read only here; showTabs loops over these array lengths, not over a
        // fresh getCount.
        mOnViews = new View[adapter.getCount()];
        mOffViews = new View[adapter.getCount()];
        // -1 matches no index, so every tab gets its off-view and onFocus(false).
        showTabs(-1);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public void selectItem(int position) {
        if (mAdapter == null) {
            return;
        }
        // Selecting the tab that is already current still rebuilds the row and notifies the
        // listener again.
        showTabs(position);
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(position);
        }
    }

    private void showTabs(int selected) {
        // All children are removed first so that a cached view is never added twice when the row
        // is rebuilt.
        removeAllViews();
        for (int i = 0; i < mOnViews.length; i++) {
            final int position = i;
            View tab;
            if (i == selected) {
                // The adapter's result is stored back, so the next rebuild passes it in as
                // convertView.
                tab = mOnViews[i] = mAdapter.getOnView(i, mOnViews[i]);
            } else {
                tab = mOffViews[i] = mAdapter.getOffView(i, mOffViews[i]);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the row's width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            // onFocus runs after the view is attached, with true only for the selected position.
            mAdapter.onFocus(tab, i == selected);
        }
    }

    public interface TabBarAdapter {
        int getCount();

        View getOnView(int position, View convertView);

        View getOffView(int position, View convertView);

        void onFocus(View v, boolean hasFocus);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
