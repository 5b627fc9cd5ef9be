/*
 * Registers a new account from a login name, password and verification code, then logs straight in
 * with the same credentials. The code button needs only the name, and the register button needs
 * all three fields. Each sends a request tagged with an id (3 for the code, 2 for register, 1 for
 * login) that the shared StringCallback's onResponse switches on. Name and password are kept in
 * fields between clicks, so the login after a successful register reuses them. On destroy, the
 * code handler's shared timer state is stopped.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Intent;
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
import com.evlebex.dlw.mystore_buiness.util.MessageManager;
import com.evlebex.dlw.mystore_buiness.util.SpUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    /**
     * Captured on each button click and read later by regitser and login; login uses the values
     * from the last register click.
     */
    private String mLoginName;
    private String mLoginPsw;
    private String mValidateCode;
    /**
     * Holds the Model object from the latest successful register or login reply; after login it is
     * saved through SpUtil.
     */
    private  JSONObject mLoginJsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitleBar(R.string.zc1);
        ((TextView)findViewById(R.id.tv_title)).setTextColor(Color.parseColor("#313133"));
        findViewById(R.id.titlebar).setBackgroundColor(Color.WHITE);

        setOnClickListener();
        initStringCallBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler's run flag, task and timer are class-level fields shared by any screen that
        // uses them. Clearing the flag, cancelling both and nulling them here stops that work from
        // running after this screen closes and lets the next use start fresh.
        CyclegetValidateCodeHandler.isCanRun = false;
        if(CyclegetValidateCodeHandler.task != null){
            CyclegetValidateCodeHandler.task.cancel();
            CyclegetValidateCodeHandler.task = null;
        }
        if(CyclegetValidateCodeHandler.timer != null){
            CyclegetValidateCodeHandler.timer.cancel();
            CyclegetValidateCodeHandler.timer = null;
        }
    }

    /**
     * 点击事件合集
     */
    private void setOnClickListener(){
        //点击注册按钮
        findViewById(R.id.reg_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginName = ((EditText)findViewById(R.id.login_input)).getText().toString();
                mLoginPsw = ((EditText)findViewById(R.id.login_password)).getText().toString();
                mValidateCode = ((EditText)findViewById(R.id.validatcode_et)).getText().toString();
                // Checks run in order and stop at the first empty field. For example, with name
                // and code filled but the password empty, only the password toast shows and
                // nothing is sent.
                if(TextUtils.isEmpty(mLoginName)){
                    ToastUtils.showShort(RegisterActivity.this,R.string.dlmbkwk);
                }else if(TextUtils.isEmpty(mLoginPsw)){
                    ToastUtils.showShort(RegisterActivity.this,R.string.dlmmkwk);
                }else if(TextUtils.isEmpty(mValidateCode)){
                    ToastUtils.showShort(RegisterActivity.this,R.string.yambkwk);
                }else{
                    regitser();
                }
            }
        });

        findViewById(R.id.hqyam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginName = ((EditText)findViewById(R.id.login_input)).getText().toString();
                // Only the name is needed to request a code; the password and code fields are not
                // read here.
                if(TextUtils.isEmpty(mLoginName)){
                    ToastUtils.showShort(RegisterActivity.this,R.string.dlmbkwk);
                }else{
                    // The button is handed to the handler before the request is sent, whatever the
                    // request later returns.
                    CyclegetValidateCodeHandler.getValidateCode((Button) findViewById(R.id.hqyam),RegisterActivity.this);
                    getValidateCode();
                }
            }
        });



    }

    /**
     * 获取验证码
     */
    private void getValidateCode(){
        HashMap<String,String> parmas = new HashMap<>();
        // Type and MemberId are fixed values, and the typed login name is sent as Entryway. The id
        // 3 reply only shows its msg text.
        parmas.put("Type","1");
        parmas.put("MemberId","0");
        parmas.put("Entryway",mLoginName);
        postRequest(parmas,"http://api.store.example/Account/PostSendCodeToMobile",mStringCallback,3);
    }

    /**
     * 注册
     */
    private void regitser(){
        HashMap<String,String> parmas = new HashMap<>();
        parmas.put("Name",mLoginName);
        parmas.put("Password",mLoginPsw);
        parmas.put("Code",mValidateCode);
        // Role is fixed at 2 for every account made here. Id 2 routes the reply to the branch that
        // starts login on success.
        parmas.put("Role","2");
        postRequest(parmas,"http://api.store.example/Account/Register",mStringCallback,2);
    }

    /**
     * 登录
     */
    private void login(){
        HashMap<String,String> parmas = new HashMap<>();
        parmas.put("Name",mLoginName);
        parmas.put("Password",mLoginPsw);
        // Id 1 routes the reply to the branch that stores the session and opens MainActivity.
        postRequest(parmas,"http://api.store.example/Account/Login",mStringCallback,1);
    }

    /**
     * String回调
     */
    private void initStringCallBack(){
        mStringCallback = new StringCallback() {
            String result = null;
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Any failed request, whatever its id, is logged and shown with the same toast.
                System.out.println("====>e:"+e.toString());
                ToastUtils.showShort(RegisterActivity.this, R.string.wlqqsb);
            }



            @Override
            public void onResponse(String response, int id) {
                switch (id){
                    case 1:
                        try {
                            if(!EmptyCheck.isEmpty(response)){
                                JSONObject json = new JSONObject(response);
                                // The server message is shown for both outcomes; only a true Suc
                                // goes on.
                                ToastUtils.showShort(RegisterActivity.this,json.optString("Msg"));
                                if(json.optBoolean("Suc")){
                                    mLoginJsonObject = json.optJSONObject("Model");
                                    // Saves the Model, stores the typed password under key mmpd,
                                    // then opens MainActivity, posts message 2 through
                                    // MessageManager and closes this screen.
                                    SpUtil.saveLoginInfo(mLoginJsonObject);
                                    SharedUtils.put("mmpd", mLoginPsw);
                                    startActivity(new Intent(RegisterActivity.this,MainActivity.class));
                                    MessageManager.getInstance().sendMessage(2,new Object());
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        result = response;
                        if(!EmptyCheck.isEmpty(result)){
                            try {
                                JSONObject json = new JSONObject(result);
                                ToastUtils.showShort(RegisterActivity.this,json.optString("Msg"));
                                // On success, the login request is sent with the same name and
                                // password before the screen closes. On failure, the user stays on
                                // the form to edit it.
                                if(json.optBoolean("Suc")){
                                    mLoginJsonObject = json.optJSONObject("Model");
                                    login();
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case 3:
                        result = response;
                        try {
                            JSONObject json = new JSONObject(response);
                            // Reads the lowercase msg key, unlike the Msg key read from register
                            // and login replies. An unparseable reply is only logged.
                            ToastUtils.showShort(RegisterActivity.this,json.optString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                }
            }
        };
    }
}
