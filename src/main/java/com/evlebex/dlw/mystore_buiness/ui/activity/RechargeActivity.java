/*
 * Hands the typed amount to PayClient. The payment listener's result decides what happens next:
 * either a MessageManager broadcast and the screen closes, or a toast and the screen stays open.
 * The only check here is that the field is not empty, so the amount string goes to PayClient
 * exactly as typed.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.util.MessageManager;

import billing.PayClient;

/**
 * 充值: the amount is paid through PayClient; a completed payment sends message 8 (the finance
 * list reloads) and closes the screen.
 */
public class RechargeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setTitleBar(R.string.recharge_title);
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = ((EditText) findViewById(R.id.et_money)).getText().toString();
                // TextUtils.isEmpty is true only for null or zero length, so a field holding only
                // spaces still reaches pay.
                if (TextUtils.isEmpty(amount)) {
                    ToastUtils.showShort(RechargeActivity.this, R.string.recharge_amount_empty);
                } else {
                    pay(amount);
                }
            }
        });
    }

    private void pay(String amount) {
        PayClient.pay(RechargeActivity.this, amount, new PayClient.PayListener() {
            @Override
            public void onPayResult(boolean paid) {
                if (paid) {
                    // Every Handler registered with MessageManager gets its own copy of this
                    // message, queued before finish closes the screen.
                    MessageManager.getInstance().sendMessage(8, new Object());
                    finish();
                } else {
                    // An unpaid result keeps the screen open with the typed amount, so the member
                    // can press pay again.
                    ToastUtils.showShort(RechargeActivity.this, R.string.recharge_unpaid);
                }
            }
        });
    }
}
