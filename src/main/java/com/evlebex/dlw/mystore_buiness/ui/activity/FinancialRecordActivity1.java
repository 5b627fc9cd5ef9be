/*
 * Balance and finance page. It registers a Handler with MessageManager and shows the text carried
 * by message 14 as the balance. That balance goes to WithdrawalActivity under
 * WithdrawalActivity.BANLANCE. FinancialDetailFragment is added once, and the handler is removed
 * in onDestroy.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.ui.fragment.FinancialDetailFragment;
import com.evlebex.dlw.mystore_buiness.util.MessageManager;

/**
 * 财务明细: hosts FinancialDetailFragment, shows the balance it sends as message 14, opens
 * WithdrawalActivity with that balance and RechargeActivity.
 */
public class FinancialRecordActivity1 extends BaseActivity {

    /**
     * Kept so that onDestroy can remove the same handler from MessageManager.
     */
    private Handler mHandler;
    /**
     * Stays "" until message 14 arrives, so tapping withdraw earlier passes an empty balance.
     */
    private String mBalance = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_record);
        setTitleBar(R.string.financial_record_title);
        // A Handler created with no Looper argument binds to the current thread, here the main
        // thread, so handleMessage may update views directly.
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 14: //余额
                        // Expects msg.obj to be a String; any other type fails the cast.
                        mBalance = (String) msg.obj;
                        ((TextView) findViewById(R.id.tv_balance)).setText(mBalance);
                        break;
                }
            }
        });
        findViewById(R.id.btn_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FinancialRecordActivity1.this, WithdrawalActivity.class);
                intent.putExtra(WithdrawalActivity.BANLANCE, mBalance);
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FinancialRecordActivity1.this, RechargeActivity.class));
            }
        });
        // On recreation the FragmentManager restores the fragment it already holds, so adding it
        // again would put two copies in fl_content.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, new FinancialDetailFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, MessageManager would keep this handler and keep updating a destroyed
        // activity.
        MessageManager.getInstance().removeHandler(mHandler);
    }
}
