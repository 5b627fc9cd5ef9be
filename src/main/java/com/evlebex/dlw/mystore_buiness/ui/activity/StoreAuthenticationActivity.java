/*
 * Lets a store owner submit identity verification for a store: real name, ID number and a
 * business-license image. onCreate reads the store id and the store JSON from the Intent and
 * prefills the form and the image from that JSON. It also wires the image view to a gallery picker
 * and the button to field checks. A picked photo is compressed and posted as request 14, and the
 * shared callback stores the returned FilePath in mUploagImageUrl. The submit posts that path with
 * the name and ID number as request 15, and a successful reply sends message 4 through
 * MessageManager and closes the screen.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;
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

public class StoreAuthenticationActivity extends BaseActivity {

    /**
     * Intent extra key for the id of the store being verified; its value becomes the "Id" field of
     * the submit request.
     */
    public static final String STORE_ID = "storeId";

    /**
     * Request code handed to the gallery and matched again in onActivityResult.
     */
    private static final int PHOTO_PICK = 2;

    //进入时要添加用户信息的店铺ID
    public String mStoreId;

    /**
     * Intent extra key for the store's JSON text, parsed in onCreate.
     */
    public static final String JSON_STRING = "jsonString";

    /**
     * Parsed store JSON, read in onCreate to seed the image path and prefill the name and ID
     * fields.
     */
    private JSONObject mStoreJson;

    private String mJsonString;

    /**
     * Local file paths returned by the gallery; only the first entry is previewed and uploaded.
     */
    private List<String> mImageList = new ArrayList<>();

    private String mName;//真实姓名

    private String mIdNum;//身份证号码

    /**
     * Server-relative path of the license image. It starts as the store's BusinessLicense, is
     * replaced by the FilePath of each successful upload, and is sent as BusinessLicense on
     * submit. While it is empty, the button refuses to submit.
     */
    private String mUploagImageUrl;//图片网络地址

    /**
     * Receives the Model object of each successful upload response.
     */
    private List<JSONObject> mPostFileJsonList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_authentication);
        findViewById(R.id.titlebar).setBackgroundColor(Color.parseColor("#FFFFFF"));
        setTitleBar(R.string.dprz);

        mStoreId = getIntent().getStringExtra(STORE_ID);
        mJsonString = getIntent().getStringExtra(JSON_STRING);
        try {
            mStoreJson = new JSONObject(mJsonString);
            // optString returns an empty string when BusinessLicense is absent, so the user must
            // upload an image before the submit checks pass.
            mUploagImageUrl = mStoreJson.optString("BusinessLicense");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback must exist before any request goes out, because the click handler and
        // onActivityResult pass mStringCallback to postJson.
        initStringCallBack();

        findViewById(R.id.tainjiayingye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked photo comes back through onActivityResult with the PHOTO_PICK request
                // code.
                GalleryActivity.openActivity(StoreAuthenticationActivity.this, false, 1, PHOTO_PICK);
            }
        });

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read at click time, so edits made after prefilling are included.
                // The checks run in the order name, ID number, image, and only the first failure
                // is shown.
                mName = ((EditText) findViewById(R.id.name)).getText().toString();
                mIdNum = ((EditText) findViewById(R.id.idnum)).getText().toString();
                if (TextUtils.isEmpty(mName)) {
                    ToastUtils.showShort(StoreAuthenticationActivity.this, R.string.xmbuwk);
                } else if (TextUtils.isEmpty(mIdNum)) {
                    ToastUtils.showShort(StoreAuthenticationActivity.this, R.string.sfzbkwk);
                } else if (TextUtils.isEmpty(mUploagImageUrl)) {
                    ToastUtils.showShort(StoreAuthenticationActivity.this, R.string.nhmysctp);
                } else {
                    postAuthentication();
                }
            }
        });
        // Only non-empty stored values overwrite the layout's fields.
        if (!EmptyCheck.isEmpty(mStoreJson.optString("RealName")))
            ((EditText) findViewById(R.id.name)).setText(mStoreJson.optString("RealName"));
        if (!EmptyCheck.isEmpty(mStoreJson.optString("IDNo")))
            ((EditText) findViewById(R.id.idnum)).setText(mStoreJson.optString("IDNo"));
        if (!EmptyCheck.isEmpty(mStoreJson.optString("BusinessLicense"))) {
            // The stored license value is a relative path, so it is prefixed with the server base
            // URL for display.
            String url = "http://web.store-service.example/" + mStoreJson.optString("BusinessLicense");
            SimpleDraweeViewUtil.setNetWorkImage(((SimpleDraweeView) findViewById(R.id.tainjiayingye)), url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == PHOTO_PICK) {
            if (data != null) {
                mImageList = (List<String>) data.getSerializableExtra("PHOTOS");
                SimpleDraweeViewUtil.setNetWorkImage(((SimpleDraweeView) findViewById(R.id.tainjiayingye)), "file://" + mImageList.get(0));
                // The dialog is dismissed by the callback's onAfter or onError.
                mLoadingDiaolg.show();
                HashMap<String, String> map = new HashMap<>();
                map.put("Source", "0");
                map.put("MemberId", SharedUtils.getMemberId());
                map.put("FileName", new File(mImageList.get(0)).getName());
                // The photo is decoded bounded to 800x1280 and encoded to a string so that it can
                // travel as a JSON field.
                map.put("FileData", BitmapCompressor.compreeBitmapToString(BitmapCompressor.getBitmapFromFile(new File(mImageList.get(0)), 800, 1280), 800, 1280));
                postJson(map, "http://web.store-service.example/api/UploadAPI/PostUploadFile", mStringCallback, 14);
            }
        }
    }

    /**
     * Sends the same upload as onActivityResult from a new background thread. It reads
     * mImageList.get(0), so a photo must already have been picked.
     */
    private void updateFiles() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                HashMap<String, String> map = new HashMap<>();
                map.put("MemberId", SharedUtils.getMemberId());
                map.put("FileName", new File(mImageList.get(0)).getName());
                map.put("FileData", BitmapCompressor.compreeBitmapToString(BitmapCompressor.getBitmapFromFile(new File(mImageList.get(0)), 800, 1280), 800, 1280));
                map.put("Source", "0");
                postJson(map, "http://web.store-service.example/api/UploadAPI/PostUploadFile", mStringCallback, 14);
            }
        }.start();
    }

    /**
     * Reached only after the click handler's checks pass, so name, ID number and image path are
     * non-empty here.
     */
    private void postAuthentication() {
        HashMap<String, String> map = new HashMap<>();
        map.put("RealName", mName);
        map.put("IDNo", mIdNum);
        map.put("BusinessLicense", mUploagImageUrl);
        map.put("Id", mStoreId);
        // Id 15 routes the reply to the submit branch of the callback.
        postJson(map, "http://web.store-service.example/Business/StoreAuth/", mStringCallback, 15);
    }

    private void initStringCallBack() {
        // A single callback serves both requests; the int id given to postJson selects the branch
        // in onResponse.
        mStringCallback = new StringCallback() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                mLoadingDiaolg.dismiss();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                mLoadingDiaolg.dismiss();
                ToastUtils.showShort(StoreAuthenticationActivity.this, R.string.wlqqsb);
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject json;
                switch (id) {
                    // Upload reply: the Model's FilePath becomes the image path, so a later submit
                    // sends the new file. Without a Model, the previous path is kept.
                    case 14:
                        try {
                            json = new JSONObject(response);
                            if (json != null) {
                                JSONObject model = json.optJSONObject("Model");
                                if (model != null) {
                                    mPostFileJsonList.add(model);
                                    mUploagImageUrl = model.optString("FilePath");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Submit reply: the server's msg is shown whatever the outcome. Only when succ
                    // is true does it send message 4 with an empty payload to MessageManager and
                    // finish.
                    case 15:
                        try {
                            json = new JSONObject(response);
                            if (json != null) {
                                ToastUtils.showShort(StoreAuthenticationActivity.this, json.optString("msg"));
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
