/*
 * Collects a store owner's real name, ID number and one business license photo, uploads the photo,
 * then submits all three with the store id for authentication. The store id arrives in the
 * STORE_ID intent extra. A picked photo comes back through onActivityResult, which previews it,
 * compresses it and posts it as request 14; the reply's FilePath is kept in mUploagImageUrl. The
 * submit button sends request 15 only once the name, ID number and that path are all non-empty. A
 * successful reply sends message 4 through MessageManager and closes the screen.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.image.BitmapCompressor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.util.MessageManager;
import com.evlebex.dlw.mystore_buiness.util.SimpleDraweeViewUtil;
import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreAuthActivity extends BaseActivity {
    public static final String STORE_ID = "storeId";

    public static final String JSON_STRING = "jsonString";
    private static final int PHOTO_PICK = 2;
    public String mStoreId;
    private List<String> mImageList = new ArrayList<>();
    /**
     * Each upload reply's Model object is appended here, while mUploagImageUrl keeps only the
     * latest FilePath, so picking a second photo replaces the one that gets submitted.
     */
    private List<JSONObject> mPostFileJsonList = new ArrayList<>();
    private String mJsonString;
    private JSONObject mStoreJson;
    private String mName;
    private String mIdNum;
    /**
     * Server path of the uploaded license image. It stays null until a request 14 reply carrying a
     * Model object arrives, and submission is blocked until then.
     */
    private String mUploagImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_authentication);
        findViewById(R.id.titlebar).setBackgroundColor(Color.parseColor("#FFFFFF"));
        setTitleBar(R.string.dprz);
        mStoreId = getIntent().getStringExtra(STORE_ID);
        // The callback must exist before any listener can fire a request, since both requests pass
        // mStringCallback by value.
        initStringCallBack();
        findViewById(R.id.tainjiayingye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PHOTO_PICK is the request code that onActivityResult checks to recognize this
                // gallery result.
                GalleryActivity.openActivity(StoreAuthActivity.this, false, 1, PHOTO_PICK);
            }
        });
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mName = ((EditText) findViewById(R.id.name)).getText().toString();
                mIdNum = ((EditText) findViewById(R.id.idnum)).getText().toString();

                // Checks run in the order name, ID number, uploaded image path. Only the first
                // empty one is reported, and nothing is sent until all three are filled.
                if (TextUtils.isEmpty(mName)) {
                    ToastUtils.showShort(StoreAuthActivity.this, R.string.xmbuwk);
                } else if (TextUtils.isEmpty(mIdNum)) {
                    ToastUtils.showShort(StoreAuthActivity.this, R.string.sfzbkwk);
                } else if (TextUtils.isEmpty(mUploagImageUrl)) {
                    // An empty path also covers an upload still in progress, since the path is set
                    // only when the request 14 reply is handled.
                    ToastUtils.showShort(StoreAuthActivity.this, R.string.nhmysctp);
                } else {
                    postAuthentication();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        System.gc();
        System.gc();
    }

    /*   *提交门店认证
     */
    private void postAuthentication() {
        // postJson1 sends these four fields. BusinessLicense carries the server path returned by
        // the upload, not the local file path.
        HashMap<String, String> map = new HashMap<>();
        map.put("RealName", mName);
        map.put("IDNo", mIdNum);
        map.put("BusinessLicense", mUploagImageUrl);
        map.put("Id", mStoreId);
        postJson1(map, "https://web.example/Business/StoreAuth/", mStringCallback, 15);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTO_PICK) {
                if (data != null) {
                    // The gallery returns paths in the PHOTOS extra; only the first entry is
                    // previewed and uploaded.
                    mImageList = (List<String>) data.getSerializableExtra("PHOTOS");
                    SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) findViewById(R.id.tainjiayingye), "file://" + mImageList.get(0));
                    // The dialog shown here is closed in the callback's onAfter once the upload
                    // ends, whether it succeeded or failed.
                    mLoadingDiaolg.show();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Source", "0");
                    map.put("FileName", new File(mImageList.get(0)).getName());
                    // BitmapCompressor decodes the image within 800x1280 and encodes it to a
                    // string. It is sent with Source "0" and the file's own name under id 14.
                    map.put("FileData", BitmapCompressor.
                            compreeBitmapToString(BitmapCompressor.getBitmapFromFile(new File(mImageList.get(0)), 800, 1280), 800, 1280));
                    postJson1(map, "https://web.example/api/UploadAPI/PostUploadFile", mStringCallback, 14);
                }
            }
        }
    }

    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Any failed request, upload or submission, shows the same wlqqsb toast.
                ToastUtils.showShort(StoreAuthActivity.this, R.string.wlqqsb);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Runs after both ids, so it also dismisses the dialog after request 15, which
                // does not show it in this class.
                mLoadingDiaolg.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 14: //获取返回参数
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json != null) {
                                // A reply without a Model object leaves mUploagImageUrl unchanged,
                                // so the submit check keeps rejecting until an upload succeeds.
                                JSONObject modelJson = json.optJSONObject("Model");
                                if (modelJson != null) {
                                    mPostFileJsonList.add(modelJson);
                                    mUploagImageUrl = modelJson.optString("FilePath");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 15:
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json != null) {
                                // The server's msg is shown whether or not succ is true. Only a
                                // successful reply sends message 4 and closes the activity.
                                ToastUtils.showShort(StoreAuthActivity.this, json.optString("msg"));
                                if (json.optBoolean("succ")) {
                                    MessageManager.getInstance().sendMessage(4, new Object());
                                    finish();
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
