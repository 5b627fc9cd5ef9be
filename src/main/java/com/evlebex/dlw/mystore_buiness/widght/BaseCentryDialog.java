package com.evlebex.dlw.mystore_buiness.widght;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * Base of the centred dialogs: initDialog inflates the layout into mDialogView and puts it in
 * mDialog, shown in the middle of the screen.
 */
public class BaseCentryDialog {

    protected Dialog mDialog;
    protected View mDialogView;

    protected void initDialog(int layoutId, Context context, boolean cancelable) {
        mDialogView = LayoutInflater.from(context).inflate(layoutId, null);
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mDialogView);
        mDialog.setCancelable(cancelable);
        mDialog.getWindow().setGravity(Gravity.CENTER);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
