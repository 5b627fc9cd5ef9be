/*
 * Shows one order, passed in as a JSON string, and lets the owner confirm it. onCreate parses the
 * extra and chooses labels and buttons by the order's Status. It then fills in the amount, the
 * name, the order id, the time and the payment way, and wires the confirm button to ensureOrder.
 * ensureOrder posts status 3 as request 9. The callback shows the server message, sends message 3
 * on success, and closes the screen whenever the reply parses.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.util.MessageManager;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionDetailActivity extends BaseActivity {

    /**
     * Intent extra key for a name that, when given, replaces the order's own StoreName in the info
     * row.
     */
    public static final String STORE_NAME = "storeName";

    public static String ORDER_TYPE = "orderType";
    /**
     * Intent extra key for the order JSON read in onCreate.
     */
    public static String ORDER_STRING = "orderString";

    private int mOrderType;

    private String mOrderString;

    private JSONObject mOrderJsonObject;

    /**
     * Order Status from the JSON; optInt gives 0 when the field is absent, which counts as an
     * unconfirmed order below.
     */
    private int mOrderStatus;

    private String mStoreName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);
        mOrderString = getIntent().getStringExtra(ORDER_STRING);
        mStoreName = getIntent().getStringExtra(STORE_NAME);
        // The callback is created before the confirm button can post with it.
        initStringCallBack();
        System.out.println("====>mOrderString" + mOrderString);
        try {
            mOrderJsonObject = new JSONObject(mOrderString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mOrderStatus = mOrderJsonObject.optInt("Status");
        findViewById(R.id.titlebar).setBackgroundColor(Color.WHITE);
        setTitleBar(R.string.jyxq);
        //判断改变店主视图
        if (mOrderStatus != 4 && mOrderStatus != 3) {
            ((TextView) findViewById(R.id.tv_other)).setText(getString(R.string.hl));
        } else {
            // Reached only for Status 3 or 4: the confirm button and its label are hidden and the
            // texts are changed. Any other status keeps the confirm button.
            findViewById(R.id.tv1).setVisibility(View.GONE);
            findViewById(R.id.btn_xf).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv2)).setText(getString(R.string.cgsdje));
            ((TextView) findViewById(R.id.tv_other)).setText(getString(R.string.wc));
        }
        //设置返回按钮事件
        findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tv_other label closes the screen in both layouts.
                finish();
            }
        });
        //设值
        ((TextView) findViewById(R.id.money)).setText("￥" + mOrderJsonObject.optString("Pay"));
        // A non-empty passed-in name wins; a null or empty extra falls back to StoreName from the
        // JSON.
        if (TextUtils.isEmpty(mStoreName))
            ((TextView) findViewById(R.id.tv_shxx)).setText(getString(R.string.khnc) + mOrderJsonObject.optString("StoreName"));
        else
            ((TextView) findViewById(R.id.tv_shxx)).setText(getString(R.string.khnc) + mStoreName);
        ((TextView) findViewById(R.id.tv_ddbh)).setText(getString(R.string.ddbh) + mOrderJsonObject.optString("Id"));
        ((TextView) findViewById(R.id.tv_jysj)).setText(getString(R.string.jysj) + mOrderJsonObject.optString("CreateDate"));
        ((TextView) findViewById(R.id.tv_ZFFS)).setText(getString(R.string.jyfs) + mOrderJsonObject.optString("PayWayTag"));
        findViewById(R.id.btn_xf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ensureOrder(mOrderJsonObject.optString("Id"));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so Activity's default key handling is
        // skipped; the tv_other label is the way to leave.
        return false;
    }

    /**
     * Sends status "3" for this order id. 3 is one of the statuses that hide the button, so the
     * order shows no confirm button when it is reopened with that status.
     */
    private void ensureOrder(String orderId) {
        mLoadingDiaolg.show();
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("id", orderId);
        parmas.put("status", "3");
        postJson(parmas, "http://web.store-service.example/Business/UpdateOrderStatus", mStringCallback,9);
    }

    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // onAfter runs after success and error alike, so the dialog is dismissed once per
                // request here.
                mLoadingDiaolg.dismiss();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShort(TransactionDetailActivity.this, R.string.wlqqsb);
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject jsonObject;
                switch (id) {
                    // finish is called whenever the reply parses, whether or not succ is true; a
                    // non-JSON reply leaves the screen open.
                    case 9://确认订单是否生效
                        try {
                            jsonObject = new JSONObject(response);
                            ToastUtils.showShort(TransactionDetailActivity.this,jsonObject.optString("msg"));
                            if (jsonObject.optBoolean("succ")) {
                                MessageManager.getInstance().sendMessage(3, new Object());
                            }
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }
}
