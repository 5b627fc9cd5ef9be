/*
 * Shows a store's QR code and header image, built from the store JSON passed in the Intent. init
 * encodes the UserId field into a 460x460 bitmap, shows it, and saves it to the gallery when
 * tapped. It then sets the title to StoreName and loads the first image listed in ImgUrl. The
 * bitmap is kept in a field so that the tap handler can save it and onDestroy can recycle it.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.image.BitmapUtils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.util.SimpleDraweeViewUtil;
import com.zxing.support.library.qrcode.QRCodeEncode;

import org.json.JSONException;
import org.json.JSONObject;

//店主二维码

public class TwoDCodeActivity extends BaseActivity {

    /**
     * Intent extra key for the store JSON text.
     */
    public static final String STORE_JSON = "storeJson";

    private String mStoreJsonString;

    private JSONObject mStoreJson;

    /**
     * Shared by the save handler and onDestroy; once recycled it must not be drawn or saved again.
     */
    private Bitmap qrCodeBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_d_code);

        init();
    }

    private void init() {
        mStoreJsonString = getIntent().getStringExtra(STORE_JSON);
        try {
            mStoreJson = new JSONObject(mStoreJsonString);

            QRCodeEncode.Builder builder = new QRCodeEncode.Builder();
            QRCodeEncode encoder = builder.build();
            // Only UserId is encoded; an absent field yields an empty string to encode.
            qrCodeBitmap = encoder.encode(mStoreJson.optString("UserId"), 460, 460);
            ((ImageView) findViewById(R.id.iv_two_code)).setImageBitmap(qrCodeBitmap);

            findViewById(R.id.iv_two_code).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saves the same 460x460 bitmap that is on screen.
                    BitmapUtils.saveImageToGallery(TwoDCodeActivity.this, qrCodeBitmap);
                    ToastUtils.showShort(TwoDCodeActivity.this,R.string.bccg);
                }
            });
            ((TextView)findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
            ((ImageView)findViewById(R.id.iv_back)).setImageResource(R.drawable.bn_ht_b);
            setTitleBar(mStoreJson.optString("StoreName"));
            // ImgUrl lists paths separated by '|', which must be escaped because split takes a
            // regex. For "a.jpg|b.jpg" the first element is "a.jpg". An empty ImgUrl gives one
            // empty element, leaving only the base URL.
            String [] imgUrls = mStoreJson.optString("ImgUrl").split("\\|");
            SimpleDraweeViewUtil.setNetWorkImage(((SimpleDraweeView) findViewById(R.id.iv)),"http://web.store-service.example/" + imgUrls[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap's pixel memory when the screen goes away.
        qrCodeBitmap.recycle();
    }
}
