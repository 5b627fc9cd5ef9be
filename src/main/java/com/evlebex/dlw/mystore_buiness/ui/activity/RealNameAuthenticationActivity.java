/*
 * Shows the member's real-name and bank details form. On open it asks the server for an earlier
 * submission and, depending on its Status, either locks the form read-only or refills it for
 * editing; with no earlier submission the user fills the five fields and submits. Both requests
 * share one StringCallback, and the integer id passed with each request (30 for the lookup, 31 for
 * the submit) is what onResponse switches on. The callback must be built before the first request,
 * because the field is read at the moment the request is made.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.util.Validator;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthenticationActivity extends BaseActivity{

    /**
     * Last lookup result parsed from the server. It is set only in the id 30 branch, and setUi and
     * setUi1 read it only after that assignment.
     */
    private JSONObject mRealNameAuthenticationJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_authentication);
        setTitleBar(R.string.smrz);
        // The title bar's extra text item acts as the submit button; setUi later hides it (view
        // tv_other) for a status 0 or 1 record.
        setOtherTv(R.string.tj, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        // Must come before getUserRealNameAuth, which passes mStringCallback as it stands at call
        // time; reversing them would hand the request whatever the field held before.
        initStringCallBack();
        getUserRealNameAuth();
    }

    /**
     * 提交
     */
    private void commit() {
        String realName = ((EditText)findViewById(R.id.et_realname)).getText().toString();
        String idNum = ((EditText)findViewById(R.id.et_id)).getText().toString();
        String bankNum = ((EditText)findViewById(R.id.kuyh)).getText().toString();
        String khyh = ((EditText)findViewById(R.id.khyh)).getText().toString();
        String kuzh = ((EditText)findViewById(R.id.khzh)).getText().toString();
        // Checks run in order and stop at the first failure, so only one toast appears. For
        // example, a filled name with an empty ID shows the ID-empty message, and neither the ID
        // format nor the bank fields are checked.
        if(TextUtils.isEmpty(realName)){
            ToastUtils.showShort(this,R.string.zsxmbkwk);
        }else if(TextUtils.isEmpty(idNum)){
            ToastUtils.showShort(this,R.string.sfzbkwk);
        }else if(!Validator.isIDCard(idNum)){
            ToastUtils.showShort(this,R.string.qsrzqgsdsfzhm);
        }else if(TextUtils.isEmpty(bankNum)){
            ToastUtils.showShort(this,R.string.yhkhbkwk);
        }else if(TextUtils.isEmpty(khyh)){
            ToastUtils.showShort(this,R.string.khyhhkwk);
        }else if(TextUtils.isEmpty(kuzh)){
            ToastUtils.showShort(this,R.string.khzhhkwk);
        }else{
            // Closed again in the callback's onAfter, which OkHttpUtils runs after both success
            // and error.
            mLoadingDiaolg.show();
            HashMap<String,String> parmas = new HashMap<>();
            parmas.put("UserId", SharedUtils.getMemberId());
            parmas.put("RealName",realName);
            parmas.put("IdNo",idNum);
            parmas.put("BankAccount",bankNum);
            parmas.put("BankName",khyh);
            parmas.put("Subbranch",kuzh);
            // New submissions are always sent with Status 0, the value whose lookup branch shows
            // the record read-only.
            parmas.put("Status","0");
            postJson(parmas,"http://api.store.example/Api/Member/PostAddUserRealNameAuth",mStringCallback,31);
        }
    }

    /**
     * 查询我是否进行过实名认证
     */
    private void getUserRealNameAuth() {
        HashMap<String,String> parmas = new HashMap<>();
        parmas.put("userId", SharedUtils.getMemberId());
        // Id 30 routes the reply to the lookup branch of onResponse.
        getRequest(parmas,"http://api.store.example/Api/Member/GetUserRealNameAuth",mStringCallback,30);
    }

    /**
     * 有数据后设置页面
     */
    private void setUi() {
        // Hides the submit item and two further views and disables every field, so a status 0 or 1
        // record can only be viewed.
        findViewById(R.id.tv_other).setVisibility(View.GONE);
        findViewById(R.id.grxx).setVisibility(View.GONE);
        findViewById(R.id.wxts).setVisibility(View.GONE);
        ((EditText)findViewById(R.id.et_realname)).setText(mRealNameAuthenticationJson.optString("RealName"));
        findViewById(R.id.et_realname).setEnabled(false);

        ((EditText)findViewById(R.id.et_id)).setText(mRealNameAuthenticationJson.optString("IdNo"));
        findViewById(R.id.et_id).setEnabled(false);

        ((EditText)findViewById(R.id.kuyh)).setText(mRealNameAuthenticationJson.optString("BankAccount"));
        findViewById(R.id.kuyh).setEnabled(false);

        ((EditText)findViewById(R.id.khyh)).setText(mRealNameAuthenticationJson.optString("BankName"));
        findViewById(R.id.khyh).setEnabled(false);


        ((EditText)findViewById(R.id.khzh)).setText(mRealNameAuthenticationJson.optString("Subbranch"));
        findViewById(R.id.khzh).setEnabled(false);
    }

    /**
     * Refills the fields from a status -1 record but leaves them editable and the submit item
     * visible, so the values can be changed and sent again.
     */
    private void setUi1() {
        ((EditText)findViewById(R.id.et_realname)).setText(mRealNameAuthenticationJson.optString("RealName"));
        ((EditText)findViewById(R.id.et_id)).setText(mRealNameAuthenticationJson.optString("IdNo"));
        ((EditText)findViewById(R.id.kuyh)).setText(mRealNameAuthenticationJson.optString("BankAccount"));
        ((EditText)findViewById(R.id.khyh)).setText(mRealNameAuthenticationJson.optString("BankName"));
        ((EditText)findViewById(R.id.khzh)).setText(mRealNameAuthenticationJson.optString("Subbranch"));
    }

    private void initStringCallBack(){
        mStringCallback = new StringCallback() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Runs after every request, success or error, so the dialog shown in commit is
                // always closed.
                mLoadingDiaolg.dismiss();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShort(RealNameAuthenticationActivity.this, R.string.wlqqsb);
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id){
                    case 30:
                        // An empty reply leaves the form blank and editable, and tv_status stays
                        // as laid out.
                        if(!EmptyCheck.isEmpty(response)){
                            try {
                                mRealNameAuthenticationJson = new JSONObject(response);
                                // Made visible for any parsed record. A Status other than 0, 1 or
                                // -1 leaves its text as laid out and the form untouched.
                                findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
                                switch (mRealNameAuthenticationJson.optInt("Status")){
                                    case 0:
                                        ((TextView)findViewById(R.id.tv_status)).setText(getString(R.string.smrz_6));
                                        setUi();
                                        break;
                                    case 1:
                                        ((TextView)findViewById(R.id.tv_status)).setText(getString(R.string.smrz_7));
                                        setUi();
                                        break;
                                    case -1:
                                        ((TextView)findViewById(R.id.tv_status)).setText(getString(R.string.smrz_5));
                                        ((TextView) findViewById(R.id.tv_status)).setTextColor(Color.parseColor("#f94c48"));
                                        setUi1();
                                        break;
                                }

                            } catch (JSONException e) {
                                // An unparseable reply is only logged, and the screen stays as it
                                // was.
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 31:
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            ToastUtils.showShort(RealNameAuthenticationActivity.this,jsonObject.optString("msg"));
                            // The msg text is shown whatever the outcome. The screen closes only
                            // when succ is true, so a failed submit keeps the entered values for
                            // another try.
                            if(jsonObject.optBoolean("succ")){
                                finish();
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
