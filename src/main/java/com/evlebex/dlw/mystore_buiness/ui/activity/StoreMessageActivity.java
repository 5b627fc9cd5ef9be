/*
 * Lets the signed-in member view and edit their store profile. getStoreInfo loads the store as
 * JSON through ApiManager, fills the form and caches the object in mStoreJson; the submit button
 * validates the form and then postEdit sends it back through PostStoreEdit. The address, business
 * area, store type, hours and photos come from child screens and dialogs, whose results land in
 * fields such as mStoreAddress, mBusinessId, mTimeRanger and mPostImageUrl, and the submit reads
 * those fields. Choosing an address makes getBuinessReange fetch the business areas for it. A
 * Handler registered with MessageManager takes authentication and photo updates from other
 * screens, and a successful save reloads the store and sends message 9.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_buiness.ApiManager;
import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.entity.PostUploadFile;
import com.evlebex.dlw.mystore_buiness.ui.view.SelectBelongBuinessDialog;
import com.evlebex.dlw.mystore_buiness.ui.view.SelectStoreTypeDialog;
import com.evlebex.dlw.mystore_buiness.ui.view.SelectWorkTimeDialog;
import com.evlebex.dlw.mystore_buiness.util.MessageManager;
import com.evlebex.dlw.mystore_buiness.util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_buiness.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Each network call is added to the compositeSubscription inherited from BaseActivity, and its
 * callbacks update this screen's fields and views.
 */
public class StoreMessageActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult for a photo-picker result; request code 0 is used
     * for the address map.
     */
    private static final int PHOTO_PICK = 2;
    private TextView mCanYinTv;
    private TextView mTimeTv;
    private TextView mNumtv;
    private SimpleDraweeView mSimpleDraweeView;

    private EditText mPhoneEt;
    private EditText mDetailAddressEt;
    private EditText mStoreNameEt;
    private EditText mRangLiEt;
    /**
     * Local file paths of the photos last picked; each PHOTO_PICK result replaces the list.
     */
    private List<String> mImageUrls = new ArrayList<>();
    private List<String> mImageUrls1 = new ArrayList<>();
    /**
     * Request body for one photo upload; a fresh map replaces it before each upload call.
     */
    private HashMap<String, Object> mMap = new HashMap<>();

    private List<String> mPostImageReturnUrl = new ArrayList<>();

    private Handler mHandler;

    /**
     * 1-based store type: the wheel dialog's position 0 maps to type 1, and getStoreInfo indexes
     * R.array.store_type with mStoreType - 1.
     */
    private int mStoreType = 1;

    public static final String USER_ID = "userId";
    private String mUserId;

    /**
     * The store as last returned by getStoreInfo, or an empty object if that reply was not valid
     * JSON. postEdit copies the fields this form does not edit (Id, IsAuth, RealName, IDNo,
     * BusinessLicense, Status, CreateDate) from it, and the preview and authentication buttons do
     * nothing while it is null.
     */
    private JSONObject mStoreJson;

    /**
     * Opening hours as "Start~Stop", built by getStoreInfo or taken from the hours dialog;
     * postEdit splits it on "~" into the Start and Stop parameters.
     */
    private String mTimeRanger;
    private String mStoreAddress;
    private String mPhoneNum;
    private String mDetailAddress;
    private String mStoreName;
    /**
     * Photo paths joined by "|". Fresh uploads append "path|" each, so two uploads give "a|b|",
     * and split("\\|") drops the trailing empty piece, giving 2 entries.
     */
    private String mPostImageUrl;

    /**
     * Discount percentage parsed on submit; -1 marks text that is not an int, so the range check
     * rejects it.
     */
    private int mRangLiZheKou;
    private String mBusinessId;
    private String mAreaCode;
    private double mLati;
    private double mLong;

    private SelectStoreTypeDialog mSelectStoreTypeDialog;
    private SelectWorkTimeDialog mSelectWorkTimeDialog;
    private boolean mIsCanChangeDiscount;
    private String mBusinessName;
    /**
     * Address sent to getBuinessReange: either the second comma part of the map result, or
     * AreaName followed by Address from the loaded store.
     */
    private String mStoreCompletedAddress;
    private String mStoreTypeName;
    /**
     * Business areas for the current address, taken from the "business" key; the dialog's row
     * positions index into this array.
     */
    private JSONArray mBelongToBuinessJsonArray;
    private SelectBelongBuinessDialog mSelectBelongBuinessDialog;

    /**
     * Static, but cleared in onCreate, so each opening of this screen starts from the signed-in
     * member's own store. It is set by handler message 4, or by getStoreInfo when IsAuth is
     * non-empty. The submit checks refuse to post while it is false.
     */
    public static boolean mIsCommitAuthSuccess = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_message);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.dpxx));
        mCanYinTv = (TextView) findViewById(R.id.cy);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mNumtv = (TextView) findViewById(R.id.num);
        mSimpleDraweeView = ((SimpleDraweeView) findViewById(R.id.iv));

        mPhoneEt = ((EditText) findViewById(R.id.et_phone));
        mDetailAddressEt = ((EditText) findViewById(R.id.xxaddress));
        mStoreNameEt = ((EditText) findViewById(R.id.et_name));

        mRangLiEt = ((EditText) findViewById(R.id.txrlzk));

        // Member id read from shared storage; getStoreInfo queries by it and postEdit sends it as
        // UserId.
        mUserId = SharedUtils.getMemberId();
        mIsCommitAuthSuccess = false;

        ((TextView) findViewById(R.id.tv_other)).setText("预览");

        // Starts the asynchronous load. Its reply arrives later and overwrites the form fields,
        // including anything typed before it returns.
        getStoreInfo();
        setOnClickListener();
        // Created on the main thread in onCreate, so messages posted to it are handled on the UI
        // thread, where views may be touched.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 4 arrives through MessageManager. It sets the flag that the submit
                    // checks require and updates the authentication status text.
                    case 4:
                        mIsCommitAuthSuccess = true;
                        ((TextView) findViewById(R.id.rzts)).setText(R.string.ytjrz);
                        break;
                    case 5: {
                        // msg.obj must be a String of "|"-joined image paths, and it replaces
                        // mPostImageUrl wholesale. Example: "x.jpg|y.jpg" shows a count of 2 and
                        // loads x.jpg behind the fixed host prefix.
                        mPostImageUrl = (String) msg.obj;
                        String[] urls = mPostImageUrl.split("\\|");
                        mNumtv.setText(urls.length + getString(R.string.zhan));
                        SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) findViewById(R.id.iv), "http://web.store.example/" + urls[0]);
                        findViewById(R.id.ll1).setVisibility(View.GONE);
                    }
                    break;
                }


            }
        };
        // Paired with removeHandler in onDestroy.
        MessageManager.getInstance().addHandler(mHandler);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the Handler that onCreate added.
        MessageManager.getInstance().removeHandler(mHandler);
        System.gc();
        System.gc();
        System.gc();
    }

    private void setOnClickListener() {
        //选择地址
        findViewById(R.id.rladdress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StoreMessageActivity.this, SelectAddressMapActivity.class);
                // Request code 0 routes the result to the address branch of onActivityResult,
                // which reads the "backAddress", "LATI", "LONG" and "backAreacode" extras.
                startActivityForResult(intent, 0);
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //选择商圈
        findViewById(R.id.sssq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Business areas depend on the address, so the picker won't open until the address
                // map or getStoreInfo has set mStoreAddress.
                if (TextUtils.isEmpty(mStoreAddress)) {
                    Toast.makeText(StoreMessageActivity.this, R.string.qdzhmbkwk, Toast.LENGTH_LONG).show();
                    return;
                }

                if (mBelongToBuinessJsonArray != null && mBelongToBuinessJsonArray.length() >= 1) {
                    // The dialog is built once. Its listener reads mBelongToBuinessJsonArray at
                    // click time, and setJSONArray refreshes the rows on every show, so the areas
                    // for a new address appear after getBuinessReange replaces the array.
                    if (mSelectBelongBuinessDialog == null) {
                        mSelectBelongBuinessDialog = new SelectBelongBuinessDialog(StoreMessageActivity.this);
                        mSelectBelongBuinessDialog.setSelectStoreTypeListener(new SelectBelongBuinessDialog.OnWheeelViewClickListener() {
                            @Override
                            public void OnWheeelViewClick(int position, String data) {
                                ((TextView)findViewById(R.id.tv_sq)).setText(data);
                                mBusinessName=data;
                                // The clicked position indexes the same array given to
                                // setJSONArray, so position 2 takes the BusinessId of the third
                                // entry.
                                mBusinessId = mBelongToBuinessJsonArray.optJSONObject(position).optString("BusinessId");
                            }
                        });
                    }
                    mSelectBelongBuinessDialog.setJSONArray(mBelongToBuinessJsonArray);
                    mSelectBelongBuinessDialog.show();
                } else {
                    Toast.makeText(StoreMessageActivity.this, R.string.fjmysq, Toast.LENGTH_LONG).show();
                }

            }
        });
        //选择店铺类型
        findViewById(R.id.dplx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectStoreTypeDialog == null) {
                    mSelectStoreTypeDialog = new SelectStoreTypeDialog(StoreMessageActivity.this);
                    mSelectStoreTypeDialog.setSelectStoreTypeListener(new SelectStoreTypeDialog.OnWheeelViewClickListener() {
                        @Override
                        public void OnWheeelViewClick(int position, String data) {
                            mCanYinTv.setText(data);
                            mStoreTypeName=data;
                            // Wheel positions are 0-based and store types are 1-based: the second
                            // row, position 1, becomes type 2.
                            mStoreType = position + 1;
                        }
                    });
                }
                mSelectStoreTypeDialog.show();
            }
        });
        //选择营业时间
        findViewById(R.id.time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectWorkTimeDialog == null) {
                    mSelectWorkTimeDialog = new SelectWorkTimeDialog(StoreMessageActivity.this);
                    mSelectWorkTimeDialog.setmOnWheeelViewClickListener(new SelectWorkTimeDialog.OnWheeelViewClickListener() {
                        @Override
                        public void OnWheeelViewClick(String data) {
                            mTimeTv.setText(data);
                            // The dialog text is stored unchanged; postEdit later needs it to
                            // contain "~".
                            mTimeRanger = data;
                        }
                    });
                }
                mSelectWorkTimeDialog.show();
            }
        });

        //编辑图片
        findViewById(R.id.ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(StoreMessageActivity.this, EditPhotoActivity.class);
                // Passes the current "|"-joined path string. Edited paths come back through
                // handler message 5, not as an activity result.
                i.putExtra("imageUrl", mPostImageUrl);
                startActivity(i);
            }
        });

        //提交店铺信息
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                mPhoneNum = mPhoneEt.getText().toString();
                mDetailAddress = mDetailAddressEt.getText().toString();
                mStoreName = mStoreNameEt.getText().toString();

                String discount = mRangLiEt.getText().toString();
                // An empty field is treated as 0 here only so the range check below has a number.
                // An empty field is still rejected by the EmptyCheck branch, a number too large
                // for an int by the range check.
                try {
                    mRangLiZheKou = TextUtils.isEmpty(discount) ? 0 : Integer.valueOf(discount);
                } catch (NumberFormatException e) {
                    mRangLiZheKou = -1;
                }
                // Checks run in this order and only the first failure shows a toast; postEdit runs
                // only when every check passes.
                if (TextUtils.isEmpty(mPostImageUrl)) {
                    Toast.makeText(StoreMessageActivity.this, R.string.nhmsctp, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mPhoneNum)) {
                    Toast.makeText(StoreMessageActivity.this, R.string.dhhmbkwk, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mStoreAddress)) {
                    Toast.makeText(StoreMessageActivity.this, R.string.dzhmbkwk, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mDetailAddress)) {
                    Toast.makeText(StoreMessageActivity.this, R.string.xxdzhmbkwk, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mStoreName)) {
                    Toast.makeText(StoreMessageActivity.this, R.string.dmbkwk, Toast.LENGTH_SHORT).show();
                } else if (!mIsCommitAuthSuccess) {
                    Toast.makeText(StoreMessageActivity.this, R.string.nhwrz, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mTimeRanger)) {
                    Toast.makeText(StoreMessageActivity.this, "营业时间不可为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mBusinessName)) {
                    Toast.makeText(StoreMessageActivity.this, "商圈不可为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mStoreTypeName)) {
                    Toast.makeText(StoreMessageActivity.this, "店铺类型不可为空", Toast.LENGTH_SHORT).show();
                } else if (EmptyCheck.isEmpty(mRangLiEt.getText().toString())) {
                    Toast.makeText(StoreMessageActivity.this, "请填写让利折扣", Toast.LENGTH_SHORT).show();
                } else if (mRangLiZheKou < 0 || mRangLiZheKou > 100) {
                    Toast.makeText(StoreMessageActivity.this, "让利折扣必须大于0小于100", Toast.LENGTH_SHORT).show();
                }else {
                    postEdit();
                }
            }
        });
        findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until getStoreInfo has set mStoreJson.
                if (mStoreJson != null) {
                    Intent intent = new Intent(StoreMessageActivity.this, PreviewActivity.class);
                    intent.putExtra("storeJson", mStoreJson.toString());
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.dprz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the preview, it opens only after the store JSON has been loaded.
                if (mStoreJson != null) {
                    Intent intent = new Intent(StoreMessageActivity.this, StoreAuthenticationActivity.class);
                    // optString yields "" when the store has no Id key.
                    intent.putExtra("storeId", mStoreJson.optString("Id"));
                    intent.putExtra("jsonString", mStoreJson.toString());
                    startActivity(intent);
                }
            }
        });
    }

    private void postEdit() {
        HashMap<String, String> parmas = new HashMap<>();
        // Every parameter is a String. Numbers are converted with "" + value, so a discount of 0
        // is sent as "0" and the coordinates in Double.toString form.
        parmas.put("Id", mStoreJson.optString("Id"));
        parmas.put("UserId", mUserId);
        parmas.put("BusinessId", mBusinessId);
        parmas.put("StoreName", mStoreName);
        parmas.put("StoreType", "" + mStoreType);
        // Precondition: mTimeRanger must contain "~" for s[1] to exist; "8~20" gives Start "8" and
        // Stop "20".
        String[] s = mTimeRanger.split("~");

        parmas.put("Start", s[0]);
        parmas.put("Stop", s[1]);
        parmas.put("Mobile", mPhoneNum);
        parmas.put("AreaCode", mAreaCode);
        parmas.put("AreaName", mStoreAddress);
        parmas.put("Address", mDetailAddress);
        parmas.put("IsAuth", mStoreJson.optString("IsAuth"));
        parmas.put("RealName", mStoreJson.optString("RealName"));
        parmas.put("IDNo", mStoreJson.optString("IDNo"));
        parmas.put("ImgUrl", mPostImageUrl);
        parmas.put("BusinessLicense", mStoreJson.optString("BusinessLicense"));
        parmas.put("Long", "" + mLong);
        parmas.put("Lati", "" + mLati);
        parmas.put("Discount", "" + mRangLiZheKou);
        parmas.put("Status", mStoreJson.optString("Status"));
        parmas.put("CreateDate", mStoreJson.optString("CreateDate"));
        PostStoreEdit(parmas);
    }

    /**
     * 城市商圈
     */

    private void getBuinessReange() {
        // Results arrive asynchronously. onError and onCompleted do nothing, so a failed request
        // leaves the previous array and labels in place.
        compositeSubscription.add(ApiManager.getBuinessRangeInfo(mStoreCompletedAddress).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {
                System.out.println("====>s:" + s);
                try {
                    JSONObject json = new JSONObject(s);
                    mBelongToBuinessJsonArray = json.optJSONArray("business");
                    // When no area is chosen yet, the first returned area becomes the default
                    // selection. When one is chosen, only its label is refreshed, and only if its
                    // BusinessId is in the new list; mBusinessId itself is not changed.
                    if (TextUtils.isEmpty(mBusinessId)) {
                        if(mBelongToBuinessJsonArray.length()>0) {

                            JSONObject jsonObject = mBelongToBuinessJsonArray.optJSONObject(0);
                            if (jsonObject != null) {
                                mBusinessId = jsonObject.optString("BusinessId");
                                mBusinessName = jsonObject.optString("Name");
                                ((TextView) findViewById(R.id.tv_sq)).setText(jsonObject.optString("Name"));
                            }
                        }
                    } else {
                        for (int i = 0; i < mBelongToBuinessJsonArray.length(); i++) {
                            JSONObject jsonObject = mBelongToBuinessJsonArray.optJSONObject(i);

                            // Both sides are compared as strings, with BusinessId read through
                            // optString.
                            if (jsonObject != null && mBusinessId.equals(jsonObject.optString("BusinessId"))) {

                                ((TextView) findViewById(R.id.tv_sq)).setText(jsonObject.optString("Name"));
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    private void PostStoreEdit(HashMap<String, String> map) {
        compositeSubscription.add(ApiManager.PostStoreEdit(map).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(StoreMessageActivity.this, R.string.wlqqsb, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(String s) {
                System.out.println("====>s:" + s);
                // The server answers with a plain string; only "1" counts as success, and any
                // other reply shows nothing.
                if ("1".equals(s)) {
                    Toast.makeText(StoreMessageActivity.this, R.string.tjcg, Toast.LENGTH_SHORT).show();
                    findViewById(R.id.tv_other).setVisibility(View.VISIBLE);
                    // Reloads from the server so the form and mStoreJson match what was saved,
                    // then notifies other screens with MessageManager message 9.
                    getStoreInfo();
                    MessageManager.getInstance().sendMessage(9, new Object());
                }
            }
        }));
    }

    /**
     * 获取门店信息
     */

    private void getStoreInfo() {
        // Runs at startup and after each successful save; every reply overwrites the form fields
        // and the cached store.
        compositeSubscription.add(ApiManager.getStoreInfo(mUserId).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(StoreMessageActivity.this, R.string.wlqqsb, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(String s) {
                System.out.println("====>s:" + s);
                try {
                    mStoreJson = new JSONObject(s);
                    // A store with no name hides the preview link.
                    if (!EmptyCheck.isEmpty(mStoreJson.optString("StoreName"))) {
                        mStoreNameEt.setText(mStoreJson.optString("StoreName"));
                    } else {
                        findViewById(R.id.tv_other).setVisibility(View.GONE);
                    }
                    String[] storeTypes = getResources().getStringArray(R.array.store_type);
                    // StoreType is 1-based. storeTypes[mStoreType - 1] maps type 1 to the first
                    // entry of R.array.store_type. A reply without it keeps the default type 1.
                    mStoreType = mStoreJson.optInt("StoreType", 1);
                    // optString returns "" for a missing key, so a store without an area leaves
                    // mBusinessId empty, and getBuinessReange treats that as no selection.
                    mBusinessId = mStoreJson.optString("BusinessId");
                    mAreaCode = mStoreJson.optString("AreaCode");
                    mStoreAddress = mStoreJson.optString("AreaName");
                    mDetailAddress = mStoreJson.optString("Address");
                    mPhoneNum = mStoreJson.optString("Mobile");
                    mPostImageUrl = mStoreJson.optString("ImgUrl");

                    // StoreType from the reply must lie between 1 and the array length for this
                    // index; the default 1 picks the first entry.
                    mCanYinTv.setText(storeTypes[mStoreType - 1]);
                    mTimeTv.setText(mStoreJson.optString("Start") + "~" + mStoreJson.optString("Stop"));
                    mTimeRanger = mStoreJson.optString("Start") + "~" + mStoreJson.optString("Stop");
                    mStoreTypeName = storeTypes[mStoreType - 1];
                    mBusinessName = mStoreJson.optString("BusinessName");
                    ((TextView) findViewById(R.id.tv_sq)).setText(mBusinessName);

                    mPhoneEt.setText(mPhoneNum);
                    ((TextView) findViewById(R.id.tv_address)).setText(mStoreAddress);

                    mDetailAddressEt.setText(mDetailAddress);
                    // An empty ImgUrl gives zero images, which keeps the placeholder visible and
                    // sets the count to 0. Otherwise the first path is shown with ApiManager.API
                    // as prefix; "a|b|c" shows a and a count of 3.
                    String[] imageUrlArray = TextUtils.isEmpty(mPostImageUrl) ? new String[0] : mPostImageUrl.split("\\|");
                    if (imageUrlArray.length > 0) {
                        findViewById(R.id.ll1).setVisibility(View.GONE);
                        mSimpleDraweeView.setImageURI(Uri.parse(ApiManager.API + imageUrlArray[0]));
                    }

                    ((TextView) findViewById(R.id.num)).setText(imageUrlArray.length + getString(R.string.zhan));
                    // optDouble yields NaN when a coordinate key is missing, and postEdit sends
                    // whatever these hold.
                    mLati = mStoreJson.optDouble("Lati");
                    mLong = mStoreJson.optDouble("Long");
                    // Business areas are fetched only for a store that already has an area name.
                    if (!TextUtils.isEmpty(mStoreAddress)) {
                        mStoreCompletedAddress = mStoreAddress + mStoreJson.optString("Address");
                        getBuinessReange();
                    }

                    // Status "0" locks the screen: submit and authentication are disabled and the
                    // button is greyed. Any other status enables both, and "-1" also shows the
                    // error block.
                    if ("0".equals(mStoreJson.optString("Status"))) {
                        findViewById(R.id.dprz).setEnabled(false);
                        findViewById(R.id.btn).setEnabled(false);
                        findViewById(R.id.btn).setBackgroundColor(Color.parseColor("#cccccc"));
                        ((Button) findViewById(R.id.btn)).setText(R.string.skz);
                    } else {
                        findViewById(R.id.btn).setEnabled(true);
                        findViewById(R.id.dprz).setEnabled(true);
                        ((Button) findViewById(R.id.btn)).setText(R.string.tj);
                        findViewById(R.id.btn).setBackgroundColor(Color.parseColor("#F94C48"));
                        if ("-1".equals(mStoreJson.optString("Status"))) {
                            findViewById(R.id.ll_error).setVisibility(View.VISIBLE);
                        }
                    }
                    // Any non-empty IsAuth counts as submitted authentication for the submit
                    // check. Only the value 1 picks the first status text; anything else picks the
                    // second, including non-numeric values, which optInt reads as 0.
                    if (!EmptyCheck.isEmpty(mStoreJson.optString("IsAuth"))) {
                        mIsCommitAuthSuccess = true;
                        if (mStoreJson.optInt("IsAuth") == 1) {
                            ((TextView) findViewById(R.id.rzts)).setText(getString(R.string.rztg));
                        } else {
                            ((TextView) findViewById(R.id.rzts)).setText(getString(R.string.rztg1));
                        }
                    }
                    // The discount is editable only while the store has none stored; once stored,
                    // it is read-only on this screen.
                    if (EmptyCheck.isEmpty(mStoreJson.optString("Discount"))) {
                        mIsCanChangeDiscount = true;
                        mRangLiEt.setEnabled(true);
                    } else {
                        mRangLiEt.setEnabled(false);
                    }

                    // optInt returns 0 for a missing or non-numeric Discount, so an editable field
                    // starts as "0".
                    mRangLiEt.setText("" + mStoreJson.optInt("Discount"));

                } catch (JSONException e) {
                    // An empty object lets postEdit and the preview keep calling optString, which
                    // then returns empty values.
                    mStoreJson = new JSONObject();
                    findViewById(R.id.tv_other).setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK is handled; a cancelled child screen leaves all state unchanged.
            if (requestCode == PHOTO_PICK && data!=null) {
                // "PHOTOS" holds local file paths. The first becomes the preview, and each one is
                // re-encoded and uploaded.
                mImageUrls = (List<String>) data.getSerializableExtra("PHOTOS");
                mNumtv.setText(mImageUrls.size() + getString(R.string.zhan));
                if (mImageUrls != null && mImageUrls.size() > 0) {
                    mSimpleDraweeView.setImageURI(Uri.parse("file://" + mImageUrls.get(0)));
                    findViewById(R.id.ll1).setVisibility(View.GONE);
                    // Cleared before the uploads start, so until onNext callbacks arrive a submit
                    // finds no image and stops at the image check. Paths are appended in the order
                    // the replies arrive.
                    mPostImageUrl = "";
                    for (int i = 0; i < mImageUrls.size(); i++) {
                        String url = mImageUrls.get(i);

                        File file = new File("/sdcard/myImage/");
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        // The copy keeps the source file name, so two picked files with the same
                        // name share one copy path.
                        String fileName = "/sdcard/myImage/" + new File(url).getName();
                        FileOutputStream out = null;
                        try {

                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
                            // inSampleSize 4 decodes at a quarter of the width and height, so a
                            // 4000x3000 photo becomes 1000x750. ARGB_4444 uses half the bytes per
                            // pixel of ARGB_8888. The bitmap is then written as JPEG at quality
                            // 100.
                            opts.inSampleSize = 4;
                            Bitmap bitmap = BitmapFactory.decodeFile(mImageUrls.get(i), opts);
                            out = new FileOutputStream(fileName);

                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            try {
                                mMap = new HashMap<>();

                                // Body for one file: Source "0", the copy's file name, and its
                                // contents as returned by Utils.encodeBase64File.
                                mMap.put("Source", "0");
                                mMap.put("FileName", new File(fileName).getName());
                                mMap.put("FileData", Utils.encodeBase64File(new File(fileName)));
                                compositeSubscription.add(ApiManager.postUploadFile(mMap).subscribe(new Subscriber<PostUploadFile>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    // A failed upload is left out of mPostImageUrl and shows no
                                    // message.
                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(PostUploadFile postUploadFile) {

                                        // Each successful upload appends the server path and a "|"
                                        // separator to mPostImageUrl.
                                        mPostImageReturnUrl.add(postUploadFile.getModel().getFilePath());
                                        mPostImageUrl = mPostImageUrl + postUploadFile.getModel().getFilePath() + "|";
                                    }
                                }));

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Shown only when building or sending the request throws here;
                                // failures reported through onError show no toast.
                                Toast.makeText(StoreMessageActivity.this, R.string.edit_photo_upload_failed, Toast.LENGTH_SHORT).show();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            // Flushing and closing in finally releases the output file even when
                            // decoding or compression throws.
                            if (out != null) {
                                try {
                                    out.flush();
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }
            } else if (requestCode == 0) {
                // Address branch: "backAddress" is split on commas. Part 0 is the displayed area
                // name and part 1 is the full address used for the area lookup, so "P,Q" gives
                // mStoreAddress "P" and mStoreCompletedAddress "Q".
                Bundle bundle = data.getExtras();

                mStoreAddress = bundle.getString("backAddress").split(",")[0];
                mStoreCompletedAddress = bundle.getString("backAddress").split(",")[1];
                mLati = bundle.getDouble("LATI");
                mLong = bundle.getDouble("LONG");
                ((TextView) findViewById(R.id.tv_address)).setText(mStoreAddress);
                mAreaCode = bundle.getString("backAreacode");
                // Fetches business areas for the new address. mBusinessId keeps its old value, so
                // getBuinessReange only relabels it if that area is still listed.
                getBuinessReange();
            }
        }
    }
}
