/*
 * Application startup, which prepares the shared-preferences helper, installs one OkHttp client
 * with 10 s connect and read timeouts for OkHttpUtils, and initializes Fresco.
 */
package com.evlebex.dlw.mystore_buiness;

import and.utils.data.file2io2data.SharedUtils;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

//应用入口: 初始化SharedUtils、网络请求和图片加载
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedUtils.init(this);
        // OkHttpUtils hands out this client, so ApiManager's calls and BaseSupport's requests use
        // these timeouts.
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build());
        // Fresco must be initialized before any SimpleDraweeView is inflated, which onCreate here
        // does before any activity starts.
        Fresco.initialize(this);
    }
}
