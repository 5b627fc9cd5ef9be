/*
 * Turns a ListView into a picker. onMeasure fixes the height at wheelSize rows and pads the top
 * and bottom so that exactly one row fits in the middle band. Centring is deferred: centre()
 * records the target and a pending flag, then requests a layout. layoutChildren places that row at
 * the top of the content area, which the padding makes the middle band. After each layout, the row
 * nearest the middle line becomes mSelection, and the listener is called if the position or item
 * changed. mShown holds a copy of the handed list's elements, so refresh() can notice in-place
 * edits. When scrolling stops, the wheel snaps to the nearest row.
 */
package com.evlebex.dlw.mystore_buiness.widght.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.widght.wheelview.adapter.MyWhelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker of text rows: a list that shows wheelSize rows and always settles with one row in the
 * middle, drawn in the style's selectedTextColor. The listener hears the middle row each time it
 * changes, from the first layout on. The wheel keeps the List it is handed and shows that list's
 * current content whenever it is laid out or a setter is called. A tap on a row centres it.
 */
public class WheelView<T> extends ListView {

    /**
     * Holo is the only skin; it adds two lines around the middle band in dispatchDraw.
     */
    public enum Skin {
        Holo
    }

    public static class WheelViewStyle {
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    /**
     * This must equal the adapter's row height, because the padding, the middle line and the
     * snapping all use it.
     */
    private final int mRowHeight;
    private final Paint mLinePaint = new Paint();
    /**
     * Copy of the elements last given to the adapter; refresh() compares it with the handed list.
     */
    private final List<Object> mShown = new ArrayList<>();
    private MyWhelAdapter mWheelAdapter;
    private List<T> mList;
    private int mWheelSize = 3;
    private Skin mSkin;
    private WheelViewStyle mStyle = new WheelViewStyle();
    private OnWheelItemSelectedListener<T> mOnWheelItemSelectedListener;
    /**
     * Target row while a centring is pending, and the centred row afterwards.
     */
    private int mSelection;
    private boolean mCentrePending;
    /**
     * -1 matches no position, so the first layout with a centred row always reports it.
     */
    private int mReportedPosition = -1;
    private Object mReportedItem;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRowHeight = (int) (MyWhelAdapter.ROW_HEIGHT_DP * density);
        mLinePaint.setColor(Color.parseColor("#DDDDDD"));
        mLinePaint.setStrokeWidth(Math.max(1, density));
        setDivider(null);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setClipToPadding(false);
        // Once scrolling goes idle, the nearest row is re-centred through a deferred layout; while
        // scrolling, onScroll recolours the rows as they pass the middle.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    int position = centredPosition();
                    if (position >= 0) {
                        centre(position);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                paintRows();
            }
        });
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                centre(position);
            }
        });
    }

    public void setWheelAdapter(MyWhelAdapter adapter) {
        mWheelAdapter = adapter;
        // The adapter gets the current list, even if it is null, in which case getCount is 0.
        adapter.setData(mList);
        mShown.clear();
        if (mList != null) {
            mShown.addAll(mList);
        }
        setAdapter(adapter);
        // The previous selection is kept and centred again on the new adapter.
        centre(mSelection);
    }

    public void setWheelData(List<T> list) {
        mList = list;
        if (mWheelAdapter != null) {
            mWheelAdapter.setData(list);
        }
        refresh();
    }

    /**
     * Routing through refresh and centre gives callers the same padded, deferred centring; a
     * negative position becomes 0.
     */
    @Override
    public void setSelection(int position) {
        refresh();
        centre(position);
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
        refresh();
        invalidate();
    }

    public void setWheelSize(int wheelSize) {
        mWheelSize = wheelSize;
        refresh();
        requestLayout();
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        refresh();
        paintRows();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mOnWheelItemSelectedListener = listener;
    }

    /** Tells the adapter when the handed list's content differs from what is shown. */
    private void refresh() {
        if (mWheelAdapter == null) {
            return;
        }
        List<?> now = mList == null ? new ArrayList<Object>() : mList;
        // List.equals compares the lists element by element, so an in-place edit of the handed
        // list is noticed, and identical content causes no notify.
        if (!mShown.equals(now)) {
            mShown.clear();
            mShown.addAll(now);
            mWheelAdapter.notifyDataSetChanged();
            // mSelection is kept after a content change; if the list shrank, layoutChildren clamps
            // it to the last row.
            centre(mSelection);
        }
    }

    private void centre(int position) {
        // Only the lower bound is applied here; the upper one waits for layoutChildren, where the
        // count is known.
        mSelection = Math.max(0, position);
        mCentrePending = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = mWheelSize * mRowHeight;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY takes the given size, AT_MOST takes the smaller of it and wheelSize rows, and
        // UNSPECIFIED takes the rows. At density 2 a row is 80px, so 3 rows give 240 and padding
        // (240-80)/2 = 80, which puts the middle band at 80..160.
        int height = mode == MeasureSpec.EXACTLY ? size : mode == MeasureSpec.AT_MOST ? Math.min(size, rows) : rows;
        int padding = Math.max(0, (height - mRowHeight) / 2);
        // The padding is set only when it differs, so an unchanged measure does not request yet
        // another layout.
        if (getPaddingTop() != padding || getPaddingBottom() != padding) {
            setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
        }
        // The height is forced to EXACTLY so that the ListView keeps the height worked out above.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void layoutChildren() {
        // Checking at every layout lets changes to the handed list reach the rows without a setter
        // call.
        refresh();
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        if (mCentrePending && count > 0) {
            mCentrePending = false;
            // The target is clamped to the last row: a selection of 7 with 5 items becomes 4.
            mSelection = Math.min(mSelection, count - 1);
            // An offset of 0 from the padded top places the row in the middle band.
            super.setSelectionFromTop(mSelection, 0);
        }
        super.layoutChildren();
        paintRows();
        int position = centredPosition();
        // No report is made while nothing is shown or while a centring is still outstanding, for
        // example when the adapter is empty.
        if (position < 0 || mCentrePending) {
            return;
        }
        mSelection = position;
        Object item = mWheelAdapter.getItem(position);
        // The item is compared by identity, so a new object at the same position is reported
        // again, even if it equals the old one.
        if (mOnWheelItemSelectedListener != null && (position != mReportedPosition || item != mReportedItem)) {
            mReportedPosition = position;
            mReportedItem = item;
            mOnWheelItemSelectedListener.onItemSelected(position, mList.get(position));
        }
    }

    /** The adapter position of the row nearest the middle line, or -1 when no row is shown. */
    private int centredPosition() {
        // The middle line runs through the centre of the band: top padding plus half a row.
        int middle = getPaddingTop() + mRowHeight / 2;
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With strict <, a tie keeps the earlier, lower position.
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - middle);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getFirstVisiblePosition() + i;
            }
        }
        return best;
    }

    private void paintRows() {
        int centred = centredPosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(getFirstVisiblePosition() + i == centred
                        ? mStyle.selectedTextColor : mStyle.textColor);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The lines mark the top and bottom edges of the middle band.
        if (mSkin == Skin.Holo) {
            float top = getPaddingTop();
            canvas.drawLine(0, top, getWidth(), top, mLinePaint);
            canvas.drawLine(0, top + mRowHeight, getWidth(), top + mRowHeight, mLinePaint);
        }
    }
}
