/*
 * Shows a centered dialog built from dialog_tip; its only runtime input is the text that
 * setContent places in its content view, and it wires no buttons of its own.
 */
package com.evlebex.dlw.mystore_buiness.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.widght.BaseCentryDialog;

public class TipDialog extends BaseCentryDialog {

    private Context mContext;

    public TipDialog(Context context) {
        mContext = context;
        initDialog(R.layout.dialog_tip, mContext, false);

    }
    public void setContent(String content){
        ((TextView) mDialogView.findViewById(R.id.content)).setText(content);
    }
}
