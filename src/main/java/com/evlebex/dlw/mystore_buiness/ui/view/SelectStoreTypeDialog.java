/*
 * Bottom sheet that lets the user pick a store type from a wheel listing the store_type
 * string-array resource. The wheel's item callback caches the current index and text in two
 * fields. The confirm button calls cancle and passes those cached values to the listener set
 * through setSelectStoreTypeListener. The cancel button only calls cancle.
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

public class SelectStoreTypeDialog extends BaseBottomDialog {
    private Context mContext;
    private WheelView mWheelView;
    private List<String> mDateList = new ArrayList<>();
    private OnWheeelViewClickListener mOnWheeelViewClickListener;
    private int mSelectPosition;
    private String mSelectType;

    public SelectStoreTypeDialog(Context context) {
        mContext = context;
        initView(mContext, R.layout.dialog_select_store_type, 0);

        mWheelView = (WheelView) mDialogView.findViewById(R.id.wheelView);
        mWheelView.setWheelAdapter(new MyWhelAdapter(mContext)); // 文本数据源
        // Entries are copied in resource order, so a reported position is the index into
        // store_type.
        String[] arrays =mContext.getResources().getStringArray(R.array.store_type);
        for (int i=0;i<arrays.length;i++){
            mDateList.add(arrays[i]);
        }
        mWheelView.setSelection(0);
        mWheelView.setWheelData(mDateList);
        mWheelView.setSkin(WheelView.Skin.Holo);
        mWheelView.setWheelSize(5);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = Color.parseColor("#000000");
        style.textColor = Color.parseColor("#999793");
        mWheelView.setStyle(style);
        // This callback is the only writer of the selection fields; until it runs, confirm reports
        // position 0 and a null type.
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String s) {
                mSelectPosition = position;
                mSelectType=s;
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
                // The same cancle call that the cancel button makes runs first; after it, the
                // listener, if one is set, gets the cached position and text.
                cancle();
                if(null!=mOnWheeelViewClickListener) {
                    mOnWheeelViewClickListener.OnWheeelViewClick(mSelectPosition,mSelectType);
                }
            }
        });
    }


    public void setSelectStoreTypeListener(OnWheeelViewClickListener listener){
        mOnWheeelViewClickListener=listener;
    }

    public interface OnWheeelViewClickListener{
        void OnWheeelViewClick(int position,String type);

    }
}
