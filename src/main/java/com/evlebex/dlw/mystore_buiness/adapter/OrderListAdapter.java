/*
 * ListView adapter over a JSONArray of orders. getView fills one row per order, shows the payment
 * way only when Status is not 1 and shows the confirm button only when Status is 2. It reports
 * clicks through OnEnsureBtnClickListener: the String overload gets the order Id from the button,
 * and the JSONObject overload gets the whole order from a row click. Row clicks are wired only
 * when the hosting AdapterView has no item click listener of its own. The listener must be set
 * before rows can be clicked.
 */
package com.evlebex.dlw.mystore_buiness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单列表: 已支付(Status 2)的订单显示确认按钮, 点击一行查看订单(列表没有自己的点击规则时)
 */
public class OrderListAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray mJsonArray;
    /**
     * Read when a click happens, not at bind time.
     */
    private OnEnsureBtnClickListener mOnEnsureBtnClickListener;

    public interface OnEnsureBtnClickListener {
        /** 确认订单, id 为订单 Id */
        void onEnsureBtnClick(String id);

        /** 点击订单 */
        void onEnsureBtnClick(JSONObject jsonObject);
    }

    public OrderListAdapter(Context context, JSONArray jsonArray) {
        mContext = context;
        mJsonArray = jsonArray;
    }

    public void setOnEnsureBtnClickListener(OnEnsureBtnClickListener listener) {
        mOnEnsureBtnClickListener = listener;
    }

    /** 换成新的订单并刷新列表 */
    public void setJsonArray(JSONArray jsonArray) {
        mJsonArray = jsonArray;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array counts as an empty list.
        return mJsonArray == null ? 0 : mJsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position whose entry is not a JSON object.
        return mJsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every branch below sets visibility and listeners explicitly to
        // overwrite the previous order's state.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_order, null);
        }
        // Final so that the click listeners created below capture this row's order.
        final JSONObject jsonObject = mJsonArray.optJSONObject(position);
        if (jsonObject != null) {
            ((TextView) convertView.findViewById(R.id.tv_ddbh)).setText(mContext.getString(R.string.ddbh) + jsonObject.optString("Id"));
            ((TextView) convertView.findViewById(R.id.tv_jysj)).setText(jsonObject.optString("CreateDate"));
            ((TextView) convertView.findViewById(R.id.tv_ZFFS)).setText(jsonObject.optString("PayWayTag"));
            ((TextView) convertView.findViewById(R.id.tv_status)).setText(jsonObject.optString("StatusTag"));
            ((TextView) convertView.findViewById(R.id.tv_zfje)).setText("￥" + jsonObject.optString("Pay"));
            ((TextView) convertView.findViewById(R.id.phoneandname)).setText(jsonObject.optString("Mobile") + "(" + jsonObject.optString("StoreName") + ")");
            // 未支付的订单没有支付方式
            convertView.findViewById(R.id.tv_ZFFS).setVisibility(jsonObject.optInt("Status") == 1 ? View.GONE : View.VISIBLE);
            if (jsonObject.optInt("Status") == 2) {
                convertView.findViewById(R.id.btn_xf).setVisibility(View.VISIBLE);
                // The listener is replaced on each bind, so a recycled button confirms the Id of
                // the order currently shown.
                convertView.findViewById(R.id.btn_xf).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnEnsureBtnClickListener.onEnsureBtnClick(jsonObject.optString("Id"));
                    }
                });
            } else {
                convertView.findViewById(R.id.btn_xf).setVisibility(View.GONE);
            }
            // 列表自己有点击规则时(首页), 由它决定是否打开订单
            if (((AdapterView<?>) parent).getOnItemClickListener() == null) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnEnsureBtnClickListener.onEnsureBtnClick(jsonObject);
                    }
                });
            }
        }
        return convertView;
    }
}
