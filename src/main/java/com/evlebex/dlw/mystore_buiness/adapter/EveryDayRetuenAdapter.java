/*
 * Feeds a RecyclerView from a JSONArray of daily cash-back records, with one row per element.
 * onBindViewHolder turns CreateTime into a date string and delegates the amount column to
 * amountText, which subclasses may override. setJsonArray replaces the whole array and redraws.
 */
package com.evlebex.dlw.mystore_buiness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.util.TimeUtil;
import com.evlebex.dlw.mystore_buiness.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每日返现记录: 日期(CreateTime, "/Date(毫秒)/") 与当日返现金额(BackMoney)
 */
public class EveryDayRetuenAdapter extends RecyclerView.Adapter<EveryDayRetuenAdapter.ViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows.
     */
    private JSONArray mJsonArray;
    private Context mContext;

    public EveryDayRetuenAdapter(JSONArray jsonArray, Context context) {
        mJsonArray = jsonArray;
        mContext = context;
    }

    /** 换成新的记录并刷新 */
    public void setJsonArray(JSONArray jsonArray) {
        mJsonArray = jsonArray;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_everyday_return, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Entries that are not JSON objects leave the row's views unchanged.
        JSONObject jsonObject = mJsonArray.optJSONObject(position);
        if (jsonObject != null) {
            String timeString = jsonObject.optString("CreateTime");
            // 去掉时间戳两侧的 "/Date(" 与 ")/"
            timeString = timeString.substring(6, timeString.length() - 2);
            holder.mTimeTv.setText(TimeUtil.stampToDate1(timeString));
            holder.mNumTv.setText(amountText(jsonObject));
        }
    }

    /** 金额一栏: 当日返现金额(元) */
    protected String amountText(JSONObject jsonObject) {
        // A missing BackMoney makes optDouble return NaN, which is what Utils.formatDouble5 then
        // receives.
        return Utils.formatDouble5(jsonObject.optDouble("BackMoney")) + mContext.getString(R.string.yuan);
    }

    @Override
    public int getItemCount() {
        return mJsonArray == null ? 0 : mJsonArray.length();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTimeTv;
        TextView mNumTv;

        ViewHolder(View itemView) {
            super(itemView);
            mTimeTv = (TextView) itemView.findViewById(R.id.tv_time);
            mNumTv = (TextView) itemView.findViewById(R.id.tv_num);
        }
    }
}
