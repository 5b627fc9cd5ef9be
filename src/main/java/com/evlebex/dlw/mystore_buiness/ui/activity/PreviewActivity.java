/*
 * Fills the store preview screen from a store JSON passed in the starting intent under STORE_JSON.
 * The first image path and the license path are joined to the site root before loading, and the
 * license image is shown only when IsAuth is 1. A malformed JSON string is only logged, so the
 * screen is left unfilled.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.data.check.EmptyCheck;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_buiness.widght.StarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预览
 */
public class PreviewActivity extends BaseActivity{
    /**
     * Intent extra key; its value must be a JSON object string.
     */
    public static final String STORE_JSON = "storeJson";
    private JSONObject mStoreJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        try {
            mStoreJson = new JSONObject(getIntent().getStringExtra(STORE_JSON));
            // split takes a regex, so the pipe is escaped. For example, "a.jpg|b.jpg" gives two
            // paths: the first is loaded into iv, and num shows 2.
            String[] iamges = mStoreJson.optString("ImgUrl").split("\\|");
            setTitleBar(mStoreJson.optString("StoreName"));
            ((TextView)findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
            if (iamges != null && iamges.length > 0){
                setTitleBar(mStoreJson.optString("StoreName"));
                // Joins the raw first path to the site root; the loop below then prefixes every
                // entry of the array.
                SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) findViewById(R.id.iv),"http://web.shop.example/"+iamges[0]);
                for(int i=0;i<iamges.length;i++){
                    iamges[i] = "http://web.shop.example/"+iamges[i];
                }
                findViewById(R.id.iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                ((TextView)findViewById(R.id.num)).setText(""+iamges.length);
                ((TextView)findViewById(R.id.name)).setText(mStoreJson.optString("StoreName")+"("+mStoreJson.optString("BusinessName")+")");
                ((StarView)findViewById(R.id.start_view1)).setCurrentChoose(mStoreJson.optInt("Star"));
                ((TextView)findViewById(R.id.tv_pf1)).setText(mStoreJson.optInt("Star")+getString(R.string.fen));
                ((TextView)findViewById(R.id.address)).setText(mStoreJson.optString("AreaName")+mStoreJson.optString("Address"));
                ((TextView)findViewById(R.id.phonenum)).setText(mStoreJson.optString("Mobile"));
                ((TextView)findViewById(R.id.buinessname)).setText(getString(R.string.sssq)+mStoreJson.optString("BusinessName"));
                ((TextView)findViewById(R.id.time)).setText(getString(R.string.yysj)+mStoreJson.optString("Start")+"-"+mStoreJson.optString("Stop"));
                ((TextView)findViewById(R.id.buinessinfo)).setText(getString(R.string.sjxx)+mStoreJson.optString("Details"));
                SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) findViewById(R.id.iv1),"http://web.shop.example/"+mStoreJson.optString("BusinessLicense"));
                ((TextView)findViewById(R.id.pjnum)).setText(getString(R.string.yhpj)+"("+mStoreJson.optString("CommentNumber")+")");
                // optInt also accepts numeric strings, so IsAuth "1" or 1 shows the license image.
                // Any other value, including a missing field, hides it.
                if (!EmptyCheck.isEmpty(mStoreJson.optString("IsAuth"))){
                    if (mStoreJson.optInt("IsAuth") == 1){
                        findViewById(R.id.iv1).setVisibility(View.VISIBLE);
                    }else{
                        findViewById(R.id.iv1).setVisibility(View.GONE);
                    }
                }else{
                    findViewById(R.id.iv1).setVisibility(View.GONE);
                }


            }
        } catch (JSONException e) {
            // Only the initial parse can throw here. On failure, the screen stays unfilled and the
            // activity stays open.
            e.printStackTrace();
        }
    }
}
