/*
 * Hosts the three-tab home screen and checks the saved session against the server. init builds the
 * tab bar and registers a MessageManager handler that finishes the screen on message 0. It then
 * assigns the shared callback and fires a silent re-login (tag 1) with the stored credentials and
 * a version check (tag 29). Account information (tag 8) is fetched on every resume and on every
 * tab selection. The replies can log the user out, show an account tip or offer an app update, and
 * the back key asks for confirmation before finishing.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;
import and.utils.data.info.AppUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.config.Constants;
import com.evlebex.dlw.mystore_buiness.ui.fragment.AccountFragment;
import com.evlebex.dlw.mystore_buiness.ui.fragment.FindFragment;
import com.evlebex.dlw.mystore_buiness.ui.fragment.HomepageFragment;
import com.evlebex.dlw.mystore_buiness.ui.view.TipDialog;
import com.evlebex.dlw.mystore_buiness.ui.view.UpdateAppDialog;
import com.evlebex.dlw.mystore_buiness.util.MessageManager;
import com.evlebex.dlw.mystore_buiness.widght.TabBarView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//主activity
public class MainActivity extends BaseActivity {

    private TabBarView mTabBarView;
    /**
     * A fresh transaction is begun for each tab selection and committed at its end.
     * dismissFragment relies on this field holding the current transaction.
     */
    private FragmentTransaction mFragmentTransaction;
    private FragmentManager mFragmentManager;
    /**
     * Each tab fragment is created on its first selection and then kept, so later switches only
     * hide and show it.
     */
    private HomepageFragment mHomePageFragment;
    private FindFragment mFindFragment;
    private AccountFragment mAccountFragment;
    private Handler mHandler;
    private JSONObject mMemberJson;
    private TipDialog mTipDialog;
    private UpdateAppDialog mUpdateAppDialog;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
        isPermissionsAllGranted(Constants.permArray,4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a non-zero account Status set elsewhere shows up
        // as a tip without a restart.
        getAccountInformation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().removeHandler(mHandler);
    }

    private void init() {

        initTabBarView();


        // Registered here so that another screen can close this one with message 0. onDestroy
        // removes the same instance.
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        finish();
                        break;
                }
            }
        });
        initStringBack();
        login();
        updateApp();
    }

    //更新app
    private void updateApp() {
        HashMap<String, String> parmas = new HashMap<>();
        // Sends an empty parameter map because the type is carried in the query string. The reply
        // is handled under tag 29.
        getRequest(parmas, "http://api.store.example/app/GetAppVision?type=1", mStringCallback, 29);
    }

    //获取当前账户信息
    private void getAccountInformation() {
        HashMap<String, String> parmas = new HashMap<>();
        System.out.println("====>url:http://api.store.example/Account/GetAccount/" + SharedUtils.getMemberId());
        // The member id from shared storage is appended to the path, and the reply is handled
        // under tag 8.
        getRequest(parmas, "http://api.store.example/Account/GetAccount/" + SharedUtils.getMemberId(), mStringCallback, 8);
    }

    private void login() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("Name", SharedUtils.getLoginName());
        // Sends again the credentials that LoginActivity saved. If the password key is absent,
        // nopsw is sent instead, and a refusing reply then logs the user out.
        parmas.put("Password", SharedUtils.get("mmpd", "nopsw"));
        postRequest(parmas,"http://api.store.example/Account/Login", mStringCallback, 1);
    }

    private void  initTabBarView(){
        mFragmentManager = getSupportFragmentManager();
        mTabBarView = (TabBarView) findViewById(R.id.bottom_tab);
        // getCount returns this array's length, so the array must have no more entries than the
        // two three-item drawable arrays indexed by position below.
        final String[] s_b = getResources().getStringArray(R.array.tab_main_b);
        final int[] pictureIds_yes_b = {R.drawable.bn_zy_h, R.drawable.bn_fx_h, R.drawable.bn_wd_h};
        final int[] pictureIds_no_b = {R.drawable.bn_zy, R.drawable.bn_fx, R.drawable.bn_wd};
        mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {
            @Override
            public int getCount() {
                return s_b.length;
            }

            @Override
            public View getOnView(int position, View convertView) {
                // A view the tab bar passes back is reused, and item_bottom_tab is inflated only
                // when it passes null.
                if (convertView == null) {
                    convertView = View.inflate(MainActivity.this, R.layout.item_bottom_tab, null);
                }
                ((ImageView) convertView.findViewById(R.id.iv)).setImageResource(pictureIds_yes_b[position]);
                ((TextView) convertView.findViewById(R.id.tv)).setText(s_b[position]);
                ((TextView) convertView.findViewById(R.id.tv)).setTextColor(Color.parseColor("#F94C48"));
                return convertView;
            }

            @Override
            public View getOffView(int position, View convertView) {

                if (convertView == null) {
                    convertView = View.inflate(MainActivity.this, R.layout.item_bottom_tab, null);
                }
                ((ImageView) convertView.findViewById(R.id.iv)).setImageResource(pictureIds_no_b[position]);
                ((TextView) convertView.findViewById(R.id.tv)).setText(s_b[position]);
                ((TextView) convertView.findViewById(R.id.tv)).setTextColor(Color.parseColor("#5E5E66"));
                return convertView;
            }

            @Override
            public void onFocus(View v, boolean hasFocus) {

            }
        });

        mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Every selection first hides all fragments that exist. It then adds the chosen
                // fragment if it is new, or shows it again, so exactly one fragment is visible
                // after the commit.
                mFragmentTransaction = mFragmentManager.beginTransaction();
                dismissFragment();
                switch (position) {
                    case 0:
                        if (mHomePageFragment == null) {
                            mHomePageFragment = new HomepageFragment();
                            mFragmentTransaction.add(R.id.fl_fragment, mHomePageFragment);
                            mFragmentTransaction.show(mHomePageFragment);
                        } else {
                            mFragmentTransaction.show(mHomePageFragment);
                        }
                        getAccountInformation();
                        break;
                    case 1:
                        if (mFindFragment == null) {
                            mFindFragment = new FindFragment();
                            mFragmentTransaction.add(R.id.fl_fragment, mFindFragment);
                            mFragmentTransaction.show(mFindFragment);
                        } else {
                            mFragmentTransaction.show(mFindFragment);
                        }
                        getAccountInformation();
                        break;
                    case 2:
                        if (mAccountFragment == null) {
                            mAccountFragment = new AccountFragment();
                            mFragmentTransaction.add(R.id.fl_fragment, mAccountFragment);
                            mFragmentTransaction.show(mAccountFragment);
                        } else {
                            mFragmentTransaction.show(mAccountFragment);
                        }
                        getAccountInformation();
                        break;
                }
                // commitAllowingStateLoss lets the switch go through even after the activity state
                // has been saved, at the cost that this change may not be restored.
                mFragmentTransaction.commitAllowingStateLoss();
            }
        });
        mTabBarView.selectItem(0);
    }

    /**
     * Must be called after mFragmentTransaction has been begun, because it queues the hides on
     * that transaction. Fragments that are still null were never added and are skipped.
     */
    private void dismissFragment() {
        if (mHomePageFragment != null) {
            mFragmentTransaction.hide(mHomePageFragment);
        }
        if (mFindFragment != null) {
            mFragmentTransaction.hide(mFindFragment);
        }
        if (mAccountFragment != null) {
            mFragmentTransaction.hide(mAccountFragment);
        }
    }

    private void initStringBack() {
        mStringCallback = new StringCallback() {
            // Left empty, so a network failure on any of the three requests produces no message
            // and no logout.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 1: //登录
                        try {
                            if (!EmptyCheck.isEmpty(response)) {
                                JSONObject json = new JSONObject(response);
                                // Only an explicit failure logs out, so an empty reply or
                                // unparsable JSON leaves the session in place. A false Suc clears
                                // the session, closes this screen and opens StartActivity.
                                if (!json.optBoolean("Suc")) {
                                    SharedUtils.logout(MainActivity.this);
                                    finish();
                                    startActivity(new Intent(MainActivity.this, StartActivity.class));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 8://获取当前账户信息
                        try {
                            mMemberJson = new JSONObject(response);
                            // Any non-zero Status shows the Remark text. The TipDialog is built
                            // once and reused, so repeated fetches update its content instead of
                            // creating new dialogs.
                            if (mMemberJson.optInt("Status") != 0) {
                                if (mTipDialog == null) {
                                    mTipDialog = new TipDialog(mActivity);
                                }
                                mTipDialog.setContent(mMemberJson.optString("Remark"));
                                mTipDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 29://判断更新
                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            String[] s = jsonObject.optString("AppVersion").split("\\.");
                            String[] s1 = AppUtils.getVersionName(MainActivity.this).split("\\.");
                            //逐段按数字比较，缺的段按0算
                            int version = 0, version1 = 0;
                            // The loop stops at the first segment that differs. Example: server
                            // 1.10 against local 1.9 compares 1 with 1, then 10 with 9, so version
                            // 10 > version1 9 and the dialog appears. Server 1.2 against local
                            // 1.2.0 ends with 0 against 0, so no update is offered.
                            for (int i = 0; version == version1 && i < Math.max(s.length, s1.length); i++) {
                                // A segment that is not a plain integer throws
                                // NumberFormatException, which is caught below, so no dialog is
                                // shown for that reply.
                                version = i < s.length ? Integer.valueOf(s[i]) : 0;
                                version1 = i < s1.length ? Integer.valueOf(s1[i]) : 0;
                            }
                            if (version > version1) {
                                // The listeners are attached only when the dialog is first built,
                                // so the right button opens the DownloadURL of the reply that
                                // created it.
                                if (mUpdateAppDialog == null) {
                                    mUpdateAppDialog = new UpdateAppDialog(MainActivity.this);
                                    mUpdateAppDialog.setmLeftBtnListener(new UpdateAppDialog.LeftBtnListener() {
                                        @Override
                                        public void leftBtnClick() {
                                            mUpdateAppDialog.dismiss();
                                        }
                                    });
                                    mUpdateAppDialog.setRightBtnListener(new UpdateAppDialog.RightBtnListener() {
                                        @Override
                                        public void rightBtnClick() {

                                            // Hands the DownloadURL to any app that handles the
                                            // VIEW action.
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            Uri content_url = Uri.parse(jsonObject.optString("DownloadURL"));
                                            intent.setData(content_url);
                                            startActivity(intent);
                                        }
                                    });
                                }
                                mUpdateAppDialog.show();
                                mUpdateAppDialog.setUpdateText(jsonObject.optString("Description"));

                                // ForceUpdate hides the left button, which is the one that
                                // dismisses the dialog. Nothing here makes that button visible
                                // again on a later reply.
                                if(jsonObject.optBoolean("ForceUpdate")){
                                  mUpdateAppDialog.isSetLeftBtnVisiable(false);
                                }
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }
    /**
     * Builds a new confirmation dialog on each call, and only the positive button finishes the
     * activity.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MainActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Only the first back-key event of a press is consumed to show the dialog. Repeat events
        // from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            dialog();
            return true ;
        }

        return super.onKeyDown(keyCode, event);
    }
}
