/*
 * Bottom sheet that lets the user pick one business from a single wheel filled with the Name field
 * of each object in a JSON array. The constructor inflates the layout, shows one blank row and
 * wires the wheel and the two buttons; setJSONArray later replaces the rows. The wheel's item
 * callback caches the current position and text, and the confirm button calls cancle and then
 * hands those cached values to the registered listener.
 */
package com.evlebex.dlw.mystore_buiness.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.widght.BaseBottomDialog;
import com.evlebex.dlw.mystore_buiness.widght.wheelview.adapter.MyWhelAdapter;
import com.evlebex.dlw.mystore_buiness.widght.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectBelongBuinessDialog extends BaseBottomDialog {
    private Context mContext;
    private WheelView mWheelView;
    /**
     * Backing list for the wheel; setJSONArray clears and refills this same list object rather
     * than creating a new one.
     */
    private List<String> mDateList = new ArrayList<>();
    private OnWheeelViewClickListener mOnWheeelViewClickListener;
    private int mSelectPosition;
    private String mSelectType;


    private JSONArray mJSONArray;

    public SelectBelongBuinessDialog(Context context) {
        mContext = context;
        initView(mContext, R.layout.dialog_select_store_type, 0);

        mWheelView = (WheelView) mDialogView.findViewById(R.id.wheelView);
        mWheelView.setWheelAdapter(new MyWhelAdapter(mContext)); // 文本数据源
        mWheelView.setSelection(0);
        // Seeds a single empty string so the wheel has one row before any JSON arrives.
        mDateList.add("");
        mWheelView.setWheelData(mDateList);
        mWheelView.setSkin(WheelView.Skin.Holo);
        mWheelView.setWheelSize(5);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = Color.parseColor("#000000");
        style.textColor = Color.parseColor("#999793");
        mWheelView.setStyle(style);
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String s) {
                mSelectPosition = position;
                mSelectType = s;
            }
        });

        mDialogView.findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancle();
            }
        });
        mDialogView.findViewById(R.id.qd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the item callback has not run yet, the listener receives the field defaults:
                // position 0 and a null type.
                cancle();
                if (null != mOnWheeelViewClickListener) {
                    mOnWheeelViewClickListener.OnWheeelViewClick(mSelectPosition, mSelectType);
                }
            }
        });
    }

    public void setJSONArray(JSONArray jsonArray) {
        this.mJSONArray = jsonArray;

        mWheelView.setWheelData(mDateList);
        mDateList.clear();
        // jsonArray must not be null, or length() throws. Entries that are not JSON objects are
        // skipped, and a missing Name becomes an empty string. A reported position therefore
        // counts only object entries: for [objA, 5, objB], objB is at position 1.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = mJSONArray.optJSONObject(i);
            if (jsonObject != null) {
                mDateList.add(jsonObject.optString("Name"));
            }
        }

        mWheelView.setSkin(WheelView.Skin.Holo);
        mWheelView.setWheelSize(5);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = Color.parseColor("#000000");
        style.textColor = Color.parseColor("#999793");
        mWheelView.setStyle(style);

        mWheelView.setSelection(0);
    }

    public void setSelectStoreTypeListener(OnWheeelViewClickListener listener) {
        mOnWheeelViewClickListener = listener;
    }

    public interface OnWheeelViewClickListener {
        void OnWheeelViewClick(int position, String type);

    }
}
