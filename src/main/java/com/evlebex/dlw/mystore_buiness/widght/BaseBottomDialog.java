package com.evlebex.dlw.mystore_buiness.widght;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the pickers shown at the bottom of the screen, full width: initView inflates the layout
 * into mDialogView; themeResId is the dialog's theme, 0 for the default one.
 */
public class BaseBottomDialog {

    protected Dialog mDialog;
    protected View mDialogView;

    protected void initView(Context context, int layoutId, int themeResId) {
        mDialogView = LayoutInflater.from(context).inflate(layoutId, null);
        mDialog = new Dialog(context, themeResId);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mDialogView);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        mDialog.show();
    }

    public void cancle() {
        mDialog.cancel();
    }
}
