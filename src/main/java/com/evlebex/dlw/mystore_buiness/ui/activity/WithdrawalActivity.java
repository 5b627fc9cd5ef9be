/*
 * Lets the user ask to withdraw cash from their balance. onCreate sets up the callback first and
 * shows the balance from the Intent extra as the hint of the amount field. The confirm button runs
 * withdrawal, which checks the four fields in turn. When all four are filled, it posts them with
 * the stored member id under request id 16. The callback shows the server's msg text, and on a
 * true succ flag it sends message code 7 through MessageManager and closes the screen.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.file2io2data.SharedUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.util.MessageManager;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalActivity extends BaseActivity {

    public static final String BANLANCE = "banlance";
    private String mBanlance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        findViewById(R.id.titlebar).setBackgroundColor(Color.WHITE);
        setTitleBar(R.string.yetx);

        // Must run before the button can be clicked, because withdrawal passes mStringCallback to
        // postJson.
        initStringCallBack();
        mBanlance = getIntent().getStringExtra(BANLANCE);
        ((EditText) findViewById(R.id.dqye)).setHint(getString(R.string.txje1) + mBanlance);
        findViewById(R.id.qrcz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdrawal();
            }
        });
    }

    private void withdrawal() {
        String bankName = ((EditText) findViewById(R.id.bankname)).getText().toString();
        String name = ((EditText) findViewById(R.id.name)).getText().toString();
        String account = ((EditText) findViewById(R.id.account)).getText().toString();
        String withdrawalMoney = ((EditText) findViewById(R.id.dqye)).getText().toString();

        // The fields are checked in the order bank name, holder name, account, amount, and only
        // the first empty one is reported; only emptiness is tested, so the amount goes out as
        // typed.
        if (TextUtils.isEmpty(bankName)) {
            ToastUtils.showShort(this, R.string.yhxm);
        } else if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(this, R.string.skrxmbkwk);
        } else if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(this, R.string.yhkhbkwk);
        } else if (TextUtils.isEmpty(withdrawalMoney)) {
            ToastUtils.showShort(this, R.string.txjebkwk);
        } else {
            HashMap<String, String> parmas = new HashMap<>();
            parmas.put("MemberId", SharedUtils.getMemberId());
            parmas.put("Quota", withdrawalMoney);
            parmas.put("BankName", bankName);
            parmas.put("BankAcount", account);
            parmas.put("Holders", name);
            // The id 16 comes back as the id argument of onResponse and selects its branch there.
            postJson(parmas, "http://web.shop.example/Finance/WithdrawCashDetail", mStringCallback, 16);
        }
    }

    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShort(WithdrawalActivity.this, R.string.wlqqsb);
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 16:
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server message is shown whether the request succeeded or not; on
                            // failure the form stays open for another try.
                            ToastUtils.showShort(WithdrawalActivity.this, jsonObject.optString("msg"));
                            if (jsonObject.optBoolean("succ")) {
                                MessageManager.getInstance().sendMessage(7, new Object());
                                finish();
                            }
                        } catch (JSONException e) {
                            // A body that cannot be parsed is only printed, so the user sees no
                            // toast in that case.
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

    }
}
