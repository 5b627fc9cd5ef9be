/*
 * Shows a summary header, filled from one server request, above two swipeable record pages.
 * onCreate builds a two-page ViewPager, then a tab strip whose titles come from the R.array.WICON
 * array and which is bound to that pager, then the callback. Only after that does it fire the
 * summary request (id 13), whose reply fills the header text views and a progress bar. The order
 * matters: the tab strip binds to and clicks through mViewPager, and the request passes
 * mStringCallback as it stands at call time. A separate row opens a page in WebviewActivity.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.data.file2io2data.SharedUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.ui.fragment.EveryDayReturnRecordFragment;
import com.evlebex.dlw.mystore_buiness.ui.fragment.WcoinDetailRecordFragment;
import com.evlebex.dlw.mystore_buiness.util.Utils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返现记录
 */
public class SalesReturnActivity extends BaseActivity {

    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;
    /**
     * Page list in tab order: index 0 is the EveryDayReturnRecordFragment and index 1 the
     * WcoinDetailRecordFragment. The adapter holds this same list.
     */
    private ArrayList<Fragment> fragments;
    private EveryDayReturnRecordFragment mEveryDayReturnRecordFragment;
    private WcoinDetailRecordFragment mWcoinDetailRecordFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_return);
        initViewPager();
        initMagicIndicator();
        initStringBack();
        getUserWRecord();
        setOnClicklistener();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setOnClicklistener() {
        // Opens WebviewActivity with a fixed page address passed in the url extra.
        findViewById(R.id.rl_wbsm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,WebviewActivity.class);
                intent.putExtra("url","http://api.store.example/News/Detail/16");
                startActivity(intent);
            }
        });
    }

    private void getUserWRecord() {
        HashMap<String,String> parmas = new HashMap<>();
        parmas.put("userId", SharedUtils.getMemberId());
        // Id 13 is the only case onResponse handles, so this reply is what fills the header.
        getRequest(parmas,"http://api.store.example/business/GetUserWDetails",mStringCallback,13);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // A limit of 2 with only two pages means neither fragment is destroyed when swiping
        // between them.
        mViewPager.setOffscreenPageLimit(2);
        fragments = new ArrayList<>();
        mEveryDayReturnRecordFragment = new EveryDayReturnRecordFragment();
        mWcoinDetailRecordFragment = new WcoinDetailRecordFragment();
        fragments.add(mEveryDayReturnRecordFragment);
        fragments.add(mWcoinDetailRecordFragment);
        // The adapter must be set here, before initMagicIndicator binds the tab strip to this
        // pager.
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments));
    }

    /**
     * 初始化 指示器
     */
    private void initMagicIndicator() {
        //标题数组
        final String[] dateList = getResources().getStringArray(R.array.WICON);
        //指示器
        mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mMagicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        // Adjust mode spreads the titles evenly across the strip's width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count comes from the string array, and title index i switches to page i.
                // So the array must list titles in the same order, and with the same length, as
                // the fragments list.
                return dateList.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // ColorTransitionPagerTitleView blends between the normal and selected colours as
                // the pager scrolls.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.parseColor("#5E5E66"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#DEAD64"));
                simplePagerTitleView.setText(dateList[index]);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // Wrap-content mode sizes the underline to the title text rather than the whole
                // tab.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                linePagerIndicator.setLineHeight(2);
                linePagerIndicator.setColors(Color.parseColor("#DEAD64"));
                return linePagerIndicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Binding forwards pager scroll and selection events to the strip, so the tab highlight
        // follows swipes.
        ViewPagerHelper.bind(mMagicIndicator,mViewPager);
        mViewPager.setCurrentItem(0);
    }

    private void initStringBack(){
        mStringCallback = new StringCallback() {
            // Failures are ignored, and the header keeps its layout text.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                switch (id){
                    case 13:
                        try {
                            // Text keys are read with optString and numeric ones with optDouble,
                            // so a missing key yields an empty string or NaN rather than an
                            // exception. Numbers go through Utils.formatDouble5 before display.
                            JSONObject jsonObject = new JSONObject(response);
                            ((TextView) findViewById(R.id.money)).setText(Utils.formatDouble5(jsonObject.optDouble("\u6628\u65e5\u5927\u76d8\u603b\u8fd4\u8fd8")));
                            ((TextView) findViewById(R.id.xtzwb)).setText(jsonObject.optString("\u7cfb\u7edf\u603bW\u5e01"));
                            ((TextView) findViewById(R.id.xtyfze)).setText(Utils.formatDouble5(jsonObject.optDouble("\u7cfb\u7edf\u5df2\u8fd4\u8fd8")) + getString(R.string.yuan));
                            ((TextView) findViewById(R.id.tv_zrhf)).setText(
                                    Utils.formatDouble5(jsonObject.optDouble("\u6628\u65e5\u83b7\u5f97\u56de\u8fd4"))
                            );
                            ((TextView) findViewById(R.id.tv_sykfh)).setText(
                                    Utils.formatDouble5(jsonObject.optDouble("\u5269\u4f59\u53ef\u8fd4\u56de"))
                            );
                            ((TextView) findViewById(R.id.tv_qywb)).setText(jsonObject.optString("\u6301\u6709W\u5e01"));
                            ((TextView) findViewById(R.id.tv_zhfh)).setText(Utils.formatDouble5(jsonObject.optDouble("\u603b\u83b7\u5f97\u56de\u8fd4")));

                            // The progress percentage defaults to 0 and is only computed when the
                            // value read below is non-zero.
                            Double aDouble = 0.0;
                            int zxf;
                            // A zero value shows the full 300.0 remainder. Otherwise the remainder
                            // is 300 minus the value, passed through Utils.formatDouble5 and then
                            // Double.valueOf, so it prints as a double.
                            if(jsonObject.optDouble("\u518d\u6d88\u8d39") == 0){
                                ((TextView) findViewById(R.id.zxf)).setText(getString(R.string.zxf1) + 300.0 + getString(R.string.zxf2));
                            }else{
                                ((TextView) findViewById(R.id.zxf)).setText(getString(R.string.zxf1) + Double.valueOf(Utils.formatDouble5(300.0 - jsonObject.optDouble("\u518d\u6d88\u8d39"))) + getString(R.string.zxf2));
                                // Scales the value against 300 to a percentage; for example, 75
                                // gives 75 / 300 * 100 = 25.0.
                                aDouble = 1.0 * (jsonObject.optDouble("\u518d\u6d88\u8d39"))/300 * 100;
                            }
                            // Floors the percentage, then drops the fraction from its string form.
                            // For example, 25.0 becomes "25.0", splits into "25" and "0", and the
                            // progress is set to 25; 99.9 floors to 99.0 and gives 99.
                            String s = String.valueOf(Math.floor(aDouble));
                            String[] split = s.split("\\.");
                            zxf = Integer.valueOf(split[0]);
                            ((ProgressBar)(findViewById(R.id.my_progress))).setProgress(zxf);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Serves pages straight from the given list: getCount is its size and getItem(i) is its i-th
     * fragment. FragmentPagerAdapter keeps each created fragment attached through the
     * FragmentManager.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragmentsList;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            fragmentsList = fragments;
        }

        /**
         * 得到item的总数
         */
        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        /**
         * 得到每个item
         */
        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Delegates to the default, which reports every page as unchanged, so
            // notifyDataSetChanged keeps the existing fragments instead of rebuilding them.
            return super.getItemPosition(object);
        }
    }
}
