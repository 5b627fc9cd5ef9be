/*
 * Signs a user in and hands off to MainActivity. The login button checks the name and password and
 * posts them with tag 1, and the shared callback parses the reply. Only a successful reply whose
 * Model.RoleTag equals the string resource sj saves the session, stores the password under key
 * mmpd and opens MainActivity. A Handler registered with MessageManager in onCreate lets message 2
 * close this screen, and onDestroy unregisters that same handler.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.util.MessageManager;
import com.evlebex.dlw.mystore_buiness.util.SpUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//登陆界面
public class LoginActivity extends BaseActivity {

    private String mLoginName;
    private String mLoginPsw;
    /**
     * Holds the Model object of the last successful reply and is replaced on each successful
     * login.
     */
    private JSONObject mLoginJsonObject;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_login);
        setTitleBar(R.string.dl);
        ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.parseColor("#313133"));
        findViewById(R.id.titlebar).setBackgroundColor(Color.WHITE);
        setOnClickListener();
        initStringCallBcak();
        // The handler is kept in mHandler so that the same instance can be passed to removeHandler
        // in onDestroy.
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2: //结束当前页面
                        finish();
                        break;

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().removeHandler(mHandler);

    }

    private void setOnClickListener() {
        //注册
        findViewById(R.id.zc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        //找回密码
        findViewById(R.id.wjmm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, FindPswActivity.class));
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.login_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginName = ((EditText) findViewById(R.id.login_input)).getText().toString();
                mLoginPsw = ((EditText) findViewById(R.id.login_password)).getText().toString();
                // The name is checked before the password, and only the first empty field is
                // reported. login runs only when both fields are non-empty.
                if (TextUtils.isEmpty(mLoginName)) {
                    ToastUtils.showShort(LoginActivity.this, R.string.dlmbkwk);
                } else if (TextUtils.isEmpty(mLoginPsw)) {
                    ToastUtils.showShort(LoginActivity.this, R.string.dlmmkwk);
                } else {
                    login();
                }
            }
        });
    }

    private void login() {
        // Shown before posting and dismissed by onAfter once the request ends, whether it
        // succeeded or failed.
        mLoadingDiaolg.show();
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("Name", mLoginName);
        parmas.put("Password", mLoginPsw);
        postRequest(parmas,"http://api.store.example/Account/Login", mStringCallback, 1);
    }

    private void initStringCallBcak() {
        mStringCallback = new StringCallback() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                mLoadingDiaolg.dismiss();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShort(LoginActivity.this, R.string.wlqqsb);
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 1: //登录
                        try {
                            // An empty reply returns without a toast and without closing the
                            // screen.
                            if (!EmptyCheck.isEmpty(response)) {
                                JSONObject json = new JSONObject(response);
                                if (json.optBoolean("Suc")) {//登录成功
                                    mLoginJsonObject = new JSONObject(response).optJSONObject("Model");
                                    // The server can report success and still be refused here when
                                    // RoleTag differs from the sj resource. In that case only the
                                    // sj1 message is shown and nothing is saved.
                                    if (getString(R.string.sj).equals(mLoginJsonObject.optString("RoleTag"))) {
                                        SpUtil.saveLoginInfo(mLoginJsonObject);
                                        // MainActivity.login reads this key back to sign in again
                                        // at start, and sends nopsw when the key is absent.
                                        SharedUtils.put("mmpd", mLoginPsw);
                                        // Message 1 is sent through MessageManager before this
                                        // screen finishes and MainActivity starts.
                                        MessageManager.getInstance().sendMessage(1, null);
                                        finish();
                                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                    } else {
                                        ToastUtils.showShort(LoginActivity.this, getString(R.string.sj1));
                                    }
                                } else {
                                    // A failed login shows the server's Msg field, spelled with a
                                    // capital M, unlike the msg field read on the reset screen.
                                    ToastUtils.showShort(LoginActivity.this, json.optString("Msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }


}
