/*
 * Builds a centered recharge-hint dialog from hint_recharge_dialog, with a cancel button, a
 * download button and a title that can be set. Each button first calls dismiss and then fires the
 * matching left or right callback if the caller has registered one. The callbacks are kept in
 * fields and read only at click time, so the setters can be called at any point before a click.
 */
package com.evlebex.dlw.mystore_buiness.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.widght.BaseCentryDialog;

public class HintRechargerDiaolg extends BaseCentryDialog {

    /**
     * Both listener fields use UpdateAppDialog's nested interfaces, not the ones declared at the
     * bottom of this class, so callers must pass implementations of those types. Either field may
     * stay null, and the click handlers check for that.
     */
    private UpdateAppDialog.LeftBtnListener mLeftBtnListener;
    private UpdateAppDialog.RightBtnListener mRightBtnListener;
    private Context mContext;

    public HintRechargerDiaolg(Context context) {
        mContext = context;
        initDialog(R.layout.hint_recharge_dialog, mContext, false);
        mDialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (null != mLeftBtnListener) {
                    mLeftBtnListener.leftBtnClick();
                }
            }
        });

        mDialogView.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (null != mRightBtnListener) {
                    mRightBtnListener.rightBtnClick();
                }
            }
        });
    }

    public void setTitleTv(String msg){
        ((TextView)mDialog.findViewById(R.id.tv_title)).setText(msg);
    }

    public void setmLeftBtnListener(UpdateAppDialog.LeftBtnListener leftBtnListener) {
        this.mLeftBtnListener = leftBtnListener;
    }

    public void setRightBtnListener(UpdateAppDialog.RightBtnListener rightBtnListener) {
        this.mRightBtnListener = rightBtnListener;
    }

    public interface LeftBtnListener {
        void leftBtnClick();
    }

    public interface RightBtnListener {
        void rightBtnClick();

    }

}
