/*
 * Base activity for the app's pages. onCreate prepares a title-less loading dialog, and onDestroy
 * ends every subscription collected in compositeSubscription. The layout-dependent helpers need a
 * layout with tv_title, iv_back, tv_other and empty_view. Requests, the empty view and JSON array
 * joining are delegated to BaseSupport, while permissions are checked and requested here.
 */
package com.evlebex.dlw.mystore_buiness.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import rx.subscriptions.CompositeSubscription;

/**
 * 所有页面的基类: 标题栏、加载框、网络请求、权限、空视图
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate; null before that.
     */
    protected Activity mActivity;
    /** 加载框 */
    protected Dialog mLoadingDiaolg;
    /**
     * Not assigned here; subclasses set it before passing it to the request helpers.
     */
    protected StringCallback mStringCallback;
    /** 页面销毁时取消订阅 */
    protected CompositeSubscription compositeSubscription = new CompositeSubscription();

    /**
     * One per page, so each page keeps its own empty-view listener.
     */
    private final BaseSupport mBaseSupport = new BaseSupport();

    public interface ClickEmptyViewListener {
        void clickEmptyView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Built in onCreate because the dialog needs a Context; subclasses call show() and
        // dismiss() themselves.
        mLoadingDiaolg = new Dialog(this);
        mLoadingDiaolg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLoadingDiaolg.setContentView(R.layout.dialog_loading);
        mLoadingDiaolg.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once unsubscribed, a CompositeSubscription also unsubscribes anything added later, so
        // late subscriptions on a destroyed page do not deliver.
        compositeSubscription.unsubscribe();
    }

    public void setTitleBar(int resId) {
        setTitleBar(getString(resId));
    }

    /** 设置标题, 返回键关闭页面 */
    public void setTitleBar(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** 显示标题栏右侧的文字按钮 */
    public void setOtherTv(int resId, View.OnClickListener listener) {
        TextView tvOther = (TextView) findViewById(R.id.tv_other);
        tvOther.setVisibility(View.VISIBLE);
        tvOther.setText(resId);
        tvOther.setOnClickListener(listener);
    }

    public void getRequest(HashMap<String, String> params, String url, StringCallback callback, int id) {
        // The id is passed through to the request, which OkHttpUtils hands back to the callback,
        // so one callback can tell its requests apart.
        BaseSupport.getRequest(params, url, callback, id);
    }

    public void postRequest(HashMap<String, String> params, String url, StringCallback callback, int id) {
        BaseSupport.postRequest(params, url, callback, id);
    }

    public void postJson(HashMap<String, String> params, String url, StringCallback callback, int id) {
        BaseSupport.postJson(params, url, callback, id);
    }

    public void postJson1(HashMap<String, String> params, String url, StringCallback callback, int id) {
        // Sends exactly the same request as postJson.
        BaseSupport.postJson(params, url, callback, id);
    }

    /** 权限都已授予时返回 true, 否则申请未授予的权限并返回 false */
    public boolean isPermissionsAllGranted(String[] permissions, int requestCode) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        // Only the denied permissions are requested; the answer arrives later in
        // onRequestPermissionsResult with the same requestCode, so a caller that gets false must
        // continue there.
        ActivityCompat.requestPermissions(this, denied.toArray(new String[denied.size()]), requestCode);
        return false;
    }

    public void setClickEmptyViewListener(ClickEmptyViewListener listener) {
        // BaseSupport reads the listener at click time, so it may be set before or after
        // setEmptyViewVisableOrGone.
        mBaseSupport.mClickEmptyViewListener = listener;
    }

    public void setEmptyViewVisableOrGone(JSONArray jsonArray) {
        // Looks up empty_view in the whole activity layout; when the layout has none, BaseSupport
        // does nothing.
        mBaseSupport.setEmptyViewVisableOrGone(findViewById(R.id.empty_view), jsonArray);
    }

    public JSONArray pingJsonArray(JSONArray a, JSONArray b) {
        return BaseSupport.pingJsonArray(a, b);
    }
}
