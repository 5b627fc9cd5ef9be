package com.evlebex.dlw.mystore_buiness.widght.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of a WheelView: one centred TextView per item, showing the item's toString().
 */
public class MyWhelAdapter extends BaseAdapter {

    /** Height of one row; the WheelView sizes itself and centres rows by it. */
    public static final int ROW_HEIGHT_DP = 40;

    private Context mContext;
    private List<?> mList;

    public MyWhelAdapter(Context context) {
        mContext = context;
    }

    /** The list is kept, not copied: the rows follow it when the adapter is notified. */
    public void setData(List<?> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(mContext);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setSingleLine(true);
            tv.setHeight((int) (ROW_HEIGHT_DP * mContext.getResources().getDisplayMetrics().density));
        }
        tv.setText(String.valueOf(getItem(position)));
        return tv;
    }
}
