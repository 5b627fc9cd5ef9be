/*
 * Wraps the store service's HTTP endpoints as RxJava Observables. Each public method builds an
 * OkHttp Request with query parameters, a form body or a JSON body and passes it to request().
 * request() runs the call synchronously on the io scheduler with the client OkHttpUtils holds and
 * delivers the body on the Android main thread. postUploadFile further maps the body to a
 * PostUploadFile. Nothing is sent until an Observable is subscribed, and each subscription sends
 * its own call.
 */
package com.evlebex.dlw.mystore_buiness;

import com.evlebex.dlw.mystore_buiness.entity.PostUploadFile;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 店铺相关接口: 在 io 线程请求, 结果在主线程送达
 */
public class ApiManager {

    /** 图片域名 */
    public static final String API = "http://web.store.example/";

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /** 店铺信息(店铺 JSON, 没有店铺时为 "null") */
    public static Observable<String> getStoreInfo(String userId) {
        // HttpUrl's builder percent-encodes the parameter, so a userId with spaces or "&" stays a
        // single value.
        HttpUrl url = HttpUrl.get("http://web.shop.example/api/BusinessAPI/GetStoreInfo").newBuilder()
                .addQueryParameter("userId", userId).build();
        return request(new Request.Builder().url(url).build());
    }

    /** 地址所属商圈: {"business":[...]} */
    public static Observable<String> getBuinessRangeInfo(String address) {
        HttpUrl url = HttpUrl.get("http://web.store-service.example/Business/GetBuinessRange").newBuilder()
                .addQueryParameter("address", address).build();
        return request(new Request.Builder().url(url).build());
    }

    /** 提交店铺信息(表单), 成功时返回 "1" */
    public static Observable<String> PostStoreEdit(HashMap<String, String> map) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Null map values are sent as empty fields instead of being passed to the form
            // builder.
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return request(new Request.Builder().url("http://web.store-service.example/Business/PostStoreEdit").post(form.build()).build());
    }

    /** 上传文件(JSON: Source, FileName, FileData) */
    public static Observable<PostUploadFile> postUploadFile(HashMap<String, Object> map) {
        // The map becomes a JSON object, so FileData travels as a string field in the body.
        RequestBody body = RequestBody.create(JSON_TYPE, new JSONObject(map).toString());
        return request(new Request.Builder().url("http://web.store-service.example/api/UploadAPI/PostUploadFile").post(body).build())
                .map(new Func1<String, PostUploadFile>() {
                    @Override
                    public PostUploadFile call(String s) {
                        try {
                            // A parse failure, for example a reply without "Model", is rethrown
                            // unchecked and reaches the subscriber's onError instead of onNext.
                            return PostUploadFile.fromJson(s);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
    }

    /**
     * fromCallable defers the call until subscription; an exception thrown by the callable,
     * including the IOException for a non-2xx status, becomes onError.
     */
    private static Observable<String> request(final Request request) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
                try {
                    if (!response.isSuccessful()) {
                        // For example, a 500 reply yields "HTTP 500 for <url>" and no body is
                        // read.
                        throw new IOException("HTTP " + response.code() + " for " + request.url());
                    }
                    return response.body().string();
                } finally {
                    // Closing in finally releases the connection whether the body was read or the
                    // status check threw.
                    response.close();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
