/*
 * Resets a forgotten password in two server calls that share one callback. The user enters a login
 * name and taps the code button, which posts a verification request tagged 3. The user then fills
 * in the password and code and submits a request tagged 5. Both requests go through postRequest
 * with mStringCallback, which onCreate assigns through initStringCallBack. onResponse dispatches
 * on the tag, shows the server's msg text, and closes the screen only when the reset reply reports
 * succ.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.util.CyclegetValidateCodeHandler;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */

public class FindPswActivity extends BaseActivity {

    /**
     * These values are read again from the EditTexts on each click, so they hold whatever was
     * typed at the last tap.
     */
    private String mLoginName;
    private String mLoginPsw;
    private String mValidateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the registration layout, then overrides the title and the password hint so the
        // same views serve as a reset form.
        setContentView(R.layout.activity_register);
        setTitleBar(R.string.czmm);
        ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.parseColor("#313133"));
        findViewById(R.id.titlebar).setBackgroundColor(Color.WHITE);
        ((EditText) findViewById(R.id.login_password)).setHint(R.string.szxmm);
        setOnClickListener();
        initStringCallBack();
    }

    private void setOnClickListener() {
        //确认并更新
        findViewById(R.id.reg_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginName = ((EditText) findViewById(R.id.login_input)).getText().toString();
                mLoginPsw = ((EditText) findViewById(R.id.login_password)).getText().toString();
                mValidateCode = ((EditText) findViewById(R.id.validatcode_et)).getText().toString();
                // The checks run in field order and stop at the first empty field, so only one
                // toast appears. No request is sent until all three fields are non-empty.
                if (TextUtils.isEmpty(mLoginName)) {
                    ToastUtils.showShort(FindPswActivity.this, R.string.dlmbkwk);
                } else if (TextUtils.isEmpty(mLoginPsw)) {
                    ToastUtils.showShort(FindPswActivity.this, R.string.dlmmkwk);
                } else if (TextUtils.isEmpty(mValidateCode)) {
                    ToastUtils.showShort(FindPswActivity.this, R.string.yambkwk);
                } else {
                    updatePsw();
                }
            }
        });
        //获取验证码
        findViewById(R.id.hqyam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginName = ((EditText) findViewById(R.id.login_input)).getText().toString();
                if (TextUtils.isEmpty(mLoginName)) {
                    ToastUtils.showShort(FindPswActivity.this, R.string.dlmbkwk);
                } else {
                    // The code request is sent only for a non-empty login name, which becomes the
                    // Entryway parameter.
                    CyclegetValidateCodeHandler.getValidateCode((Button) findViewById(R.id.hqyam), FindPswActivity.this);
                    getValidateCode();

                }
            }
        });
    }

    //数据请求
    private void getValidateCode() {
        HashMap<String, String> parmas = new HashMap<>();
        // Type 4 and the MemberId from shared storage go with the login name. No loading dialog is
        // shown for this request, but onAfter still calls dismiss on it.
        parmas.put("Type", "4");
        parmas.put("MemberId", SharedUtils.getMemberId());
        parmas.put("Entryway", mLoginName);
        postRequest(parmas, "http://api.store.example/Account/PostSendCodeToMobile", mStringCallback, 3);
    }

    private void updatePsw() {
        // The dialog shown here is dismissed in onAfter, which runs once the request ends, after
        // either onResponse or onError.
        mLoadingDiaolg.show();
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("Name",mLoginName);
        parmas.put("Password",mLoginPsw);
        parmas.put("Code",mValidateCode);
        postRequest(parmas, "http://api.store.example/Account/FindPassword", mStringCallback, 5);
    }

    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            // This field is kept across responses, and each case overwrites it before using it.
            String result = null;

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                mLoadingDiaolg.dismiss();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                System.out.println("====>e:" + e.toString());
                ToastUtils.showShort(FindPswActivity.this, R.string.wlqqsb);
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 3://验证码请求
                        result = response;
                        JSONObject json = null;
                        try {
                            // A reply that is not valid JSON is only logged, so the user gets no
                            // toast for it.
                            json = new JSONObject(response);
                            ToastUtils.showShort(FindPswActivity.this, json.optString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5://提交新密码

                        result = response;
                        if (!EmptyCheck.isEmpty(result)) {
                            try {
                                // json is declared under case 3, but the whole switch body is one
                                // scope, so case 5 reuses that variable after assigning it here.
                                // An empty reply skips parsing and leaves the screen open.
                                json = new JSONObject(result);
                                ToastUtils.showShort(FindPswActivity.this, json.optString("msg"));
                                if (json.optBoolean("succ")) {//重置成功
                                    FindPswActivity.this.finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
    }
}
