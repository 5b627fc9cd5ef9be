/*
 * Holds what BaseActivity and BaseFragment share. The static helpers send GET, form POST and JSON
 * POST requests through OkHttpUtils and join two JSON arrays. The one piece of instance state is
 * the empty-view click listener, which each page owns through its own BaseSupport. Every request
 * passes its id on so that the callback can tell the requests apart.
 */
package com.evlebex.dlw.mystore_buiness.base;

import android.view.View;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BaseActivity 与 BaseFragment 共用的部分: 网络请求(okhttputils)、空视图、JSONArray 拼接
 */
final class BaseSupport {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /** 点击空视图时回调, 在点击时读取 */
    BaseActivity.ClickEmptyViewListener mClickEmptyViewListener;

    /** GET, 参数拼在 url 后 */
    static void getRequest(HashMap<String, String> params, String url, StringCallback callback, int id) {
        // OkHttpUtils appends the params to the URL as a query string.
        OkHttpUtils.get().url(url).params(params).id(id).build().execute(callback);
    }

    /** POST 表单 */
    static void postRequest(HashMap<String, String> params, String url, StringCallback callback, int id) {
        OkHttpUtils.post().url(url).params(params).id(id).build().execute(callback);
    }

    /** POST, 参数转成 JSON 对象作为请求体 */
    static void postJson(HashMap<String, String> params, String url, StringCallback callback, int id) {
        // Every value goes into the JSON object as a string, so {"a":"1"} is sent, never {"a":1}.
        OkHttpUtils.postString().url(url).content(new JSONObject(params).toString())
                .mediaType(JSON_TYPE).id(id).build().execute(callback);
    }

    /** 数组为 null 或为空时显示空视图, 否则隐藏; 点击空视图回调监听 */
    void setEmptyViewVisableOrGone(View emptyView, JSONArray jsonArray) {
        if (emptyView == null) {
            return;
        }
        // For example, null or [] shows the view, while [{}] hides it.
        emptyView.setVisibility(jsonArray == null || jsonArray.length() == 0 ? View.VISIBLE : View.GONE);
        // The listener is re-registered on every call, but it only forwards to the current
        // mClickEmptyViewListener, so registering again is harmless.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickEmptyViewListener != null) {
                    mClickEmptyViewListener.clickEmptyView();
                }
            }
        });
    }

    /** 返回新数组: a 的元素后接 b 的元素 */
    static JSONArray pingJsonArray(JSONArray a, JSONArray b) {
        JSONArray jsonArray = new JSONArray();
        // Null halves are skipped: a = [1,2] with b = null gives [1,2], and both null give [].
        for (JSONArray part : new JSONArray[]{a, b}) {
            if (part != null) {
                for (int i = 0; i < part.length(); i++) {
                    jsonArray.put(part.opt(i));
                }
            }
        }
        return jsonArray;
    }
}
