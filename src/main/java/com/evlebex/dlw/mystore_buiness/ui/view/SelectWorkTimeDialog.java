/*
 * Bottom sheet for choosing a work-time range from two hour wheels, a start wheel and an end
 * wheel. The constructor builds each wheel in its own init method and then wires the buttons. Each
 * wheel's item callback stores its current text, and confirm calls cancle and passes the two texts
 * joined by a tilde, such as "9:00~18:00", to the listener set through
 * setmOnWheeelViewClickListener. Cancel only calls cancle.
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

public class SelectWorkTimeDialog extends BaseBottomDialog {
    private Context mContext;
    private WheelView mWheelView1;
    private List<String> mDateList1 = new ArrayList<>();

    private WheelView mWheelView2;
    private List<String> mDateList2 = new ArrayList<>();

    private OnWheeelViewClickListener mOnWheeelViewClickListener;
    /**
     * Position and text of the latest item reported by each wheel; only the two text fields feed
     * the result string.
     */
    private int mSelectPosition1;
    private String mSelectType1;

    private int mSelectPosition2;
    private String mSelectType2;



    public SelectWorkTimeDialog(Context context) {
        mContext = context;
        initView(mContext, R.layout.dialog_select_work_time, 0);

        initWheelView1();

        initWheelView2();

        mDialogView.findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancle();
            }
        });
        mDialogView.findViewById(R.id.qd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancle();
                // String concatenation turns a null text into "null", so if a wheel's callback has
                // not run yet, the result can read "null~18:00".
                String time=mSelectType1+"~"+mSelectType2;
                if(null!=mOnWheeelViewClickListener) {
                    mOnWheeelViewClickListener.OnWheeelViewClick(time);
                }
            }
        });
    }

    /**
     * Sets up the start-time wheel: it fills the hour rows, applies the styling and adds a
     * listener that records the selection in mSelectPosition1 and mSelectType1.
     */
    private void initWheelView1() {
        mWheelView1 = (WheelView) mDialogView.findViewById(R.id.wheelView1);
        mWheelView2 = (WheelView) mDialogView.findViewById(R.id.wheelView2);

        mWheelView1.setWheelAdapter(new MyWhelAdapter(mContext)); // 文本数据源
        mContext.getResources().getStringArray(R.array.store_type);
        // i runs from 1 to 24, giving 24 rows. In i+0+":00" the first + is integer addition, so
        // i=5 yields "5:00" and i=12 yields "12:00".
        for (int i=1;i<25;i++){
            if (i<10){
            mDateList1.add(i+0+":00");
            }else {
                mDateList1.add(i+":00");
            }
        }
        mWheelView1.setSelection(0);
        mWheelView1.setWheelData(mDateList1);
        mWheelView1.setSkin(WheelView.Skin.Holo);
        mWheelView1.setWheelSize(5);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = Color.parseColor("#000000");
        style.textColor = Color.parseColor("#999793");
        mWheelView1.setStyle(style);
        mWheelView1.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String s) {
                mSelectPosition1 = position;
                mSelectType1=s;
            }
        });
    }

    /**
     * Sets up the end-time wheel with the same adapter, styling and selection, and gives it its
     * own listener, which writes mSelectPosition2 and mSelectType2.
     */
    private void initWheelView2() {
        mWheelView2 = (WheelView) mDialogView.findViewById(R.id.wheelView2);

        mWheelView2.setWheelAdapter(new MyWhelAdapter(mContext)); // 文本数据源
        for (int i=1;i<25;i++){
            if (i<10){
                mDateList2.add(i+":00");
            }else {
                mDateList2.add(i+":00");
            }
        }
        mWheelView2.setSelection(0);
        mWheelView2.setWheelData(mDateList1);
        mWheelView2.setSkin(WheelView.Skin.Holo);
        mWheelView2.setWheelSize(5);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = Color.parseColor("#000000");
        style.textColor = Color.parseColor("#999793");
        mWheelView2.setStyle(style);
        mWheelView2.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String s) {
                mSelectPosition2 = position;
                mSelectType2=s;
            }
        });
    }

    public void setmOnWheeelViewClickListener(OnWheeelViewClickListener listener) {
        this.mOnWheeelViewClickListener = listener;
    }

    public interface OnWheeelViewClickListener {
        void OnWheeelViewClick(String time);

    }
}
