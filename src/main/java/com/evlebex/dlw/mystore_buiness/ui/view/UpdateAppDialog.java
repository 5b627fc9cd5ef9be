/*
 * Centered dialog built from check_update_dialog, with a cancel button, a download button and a
 * text area for the update notes. Each button calls dismiss and then its listener, if one has been
 * set through the matching setter. setUpdateText fills the notes, and isSetLeftBtnVisiable can
 * remove the cancel button.
 */
package com.evlebex.dlw.mystore_buiness.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.widght.BaseCentryDialog;

/**
 * 版本更新弹窗.
 */
public class UpdateAppDialog extends BaseCentryDialog {

    private LeftBtnListener mLeftBtnListener;
    private RightBtnListener mRightBtnListener;
    private Context mContext;

    public UpdateAppDialog(Context context) {
        mContext = context;
        initDialog(R.layout.check_update_dialog, mContext, false);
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

    public void setmLeftBtnListener(LeftBtnListener leftBtnListener) {
        this.mLeftBtnListener = leftBtnListener;
    }

    public void setRightBtnListener(RightBtnListener rightBtnListener) {
        this.mRightBtnListener = rightBtnListener;
    }

    /**
     * This method can only hide the button: passing false sets the cancel button to GONE, while
     * passing true changes nothing, so a hidden button stays hidden.
     */
    public void isSetLeftBtnVisiable(boolean boo) {
        if (!boo) {
            mDialogView.findViewById(R.id.cancel).setVisibility(View.GONE);
        }
    }

    /**
     * Splits on commas and ends every piece with CRLF, so "Fix crash,New UI" becomes two lines,
     * each ending in \r\n. An empty middle piece, as in "a,,b", gives a blank line, and null
     * content throws.
     */
    public void setUpdateText(String content) {
        String text[] = content.split(",");
        String result = "";
        for (int i = 0; i < text.length; i++) {
            result += text[i] + "\r\n";
        }

        ((TextView) mDialogView.findViewById(R.id.description_text)).setText(result);
    }

    public interface LeftBtnListener {
        void leftBtnClick();
    }

    public interface RightBtnListener {
        void rightBtnClick();

    }

}
