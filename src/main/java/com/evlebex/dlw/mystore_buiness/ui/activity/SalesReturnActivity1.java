/*
 * Shows a user's W-coin return summary on one screen: two record fragments in a ViewPager under a
 * tab strip built from the WICON string array, and a header filled from one GET request. onCreate
 * builds the pager, then the tabs, then the response callback, and only then sends the request.
 * The reply, tagged id 13, is parsed into mVCoinjsonObject. The handler then fills the header text
 * views and progress bar. Only after that does it attach HlvAdapter, which reads the same JSON
 * object for its four cells, so the adapter always reads data that has already been parsed.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.ui.fragment.EveryDayReturnRecordFragment;
import com.evlebex.dlw.mystore_buiness.ui.fragment.WcoinDetailRecordFragment;
import com.evlebex.dlw.mystore_buiness.util.Utils;
import com.evlebex.dlw.mystore_buiness.widght.HorizontalListView;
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

public class SalesReturnActivity1 extends BaseActivity {
    private ViewPager mViewPager;
    private ArrayList<Fragment> fragments;
    private MagicIndicator mMagicIndicator;
    private EveryDayReturnRecordFragment mEveryDayReturnRecordFragment;
    private WcoinDetailRecordFragment mWcoinDetailRecordFragment;
    /**
     * Parsed body of the id 13 reply; it is assigned in the callback before HlvAdapter is attached
     * and is then read by every HlvAdapter.getView call.
     */
    private JSONObject mVCoinjsonObject;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_vjb);
        // Order matters here. The pager must exist before initMagicIndicator binds the tab strip
        // to it, and initStringBack must set mStringCallback before getUserWRecord, because the
        // request receives whatever object the field holds at that moment.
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

    /**
     * 设置点击事件
     */
    private void setOnClicklistener() {
        // The xxsm view opens WebviewActivity with a fixed article address passed in the "url"
        // extra.
        findViewById(R.id.xxsm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.example/News/Detail/16");
                startActivity(intent);
            }
        });
    }

    /**
     * 获取用户W币记录
     */
    private void getUserWRecord() {
        // Sends the member id from SharedUtils as userId; id 13 is the tag onResponse switches on
        // to recognize this reply.
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("userId", SharedUtils.getMemberId());
        getRequest(parmas, "http://web.example/business/GetUserWDetails", mStringCallback, 13);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // With only two pages, a limit of 2 keeps both record fragments alive while the user
        // switches tabs, so neither is rebuilt.
        mViewPager.setOffscreenPageLimit(2);//预加载页面数
        fragments = new ArrayList<Fragment>();
        mEveryDayReturnRecordFragment = new EveryDayReturnRecordFragment();
        mWcoinDetailRecordFragment = new WcoinDetailRecordFragment();
        // Insertion order sets page order: index 0 is EveryDayReturnRecordFragment and index 1 is
        // WcoinDetailRecordFragment.
        fragments.add(mEveryDayReturnRecordFragment);
        fragments.add(mWcoinDetailRecordFragment);
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
    }

    /**
     * 初始化导航
     */
    private void initMagicIndicator() {
        // Tab count and labels come from this array, and clicking title i moves the pager to page
        // i, so titles line up with fragments by position.
        final String[] dateList =  getResources().getStringArray(R.array.WICON);
        mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mMagicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        // Adjust mode spreads the tabs evenly across the strip's width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return dateList.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // ColorTransitionPagerTitleView blends between the grey normal color and the red
                // selected color as the pager scrolls between pages.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.parseColor("#5E5E66"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#e13f3b"));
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
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setLineHeight(2.0f);
                indicator.setColors(Color.parseColor("#e13f3b"));
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // bind forwards the ViewPager's scroll and page-change events to the indicator, so the
        // underline and title colors follow swipes as well as tab clicks.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
        //设置默认显示第一页
        mViewPager.setCurrentItem(0);
    }


    /**
     * 初始化StringCallBack
     */
    private void initStringBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                // Only id 13 is handled; any other id falls to default and is ignored.
                switch (id) {
                    case 13:
                        try {
                            // Values are read with optDouble, optString and optInt, so a missing
                            // key yields a default instead of throwing; only an unparseable body
                            // reaches the JSONException handler.
                            mVCoinjsonObject = new JSONObject(response);
                            //昨日大盘总返还
                            ((TextView) findViewById(R.id.money)).setText(Utils.formatDouble5(mVCoinjsonObject.optDouble("\u6628\u65e5\u5927\u76d8\u603b\u8fd4\u8fd8")));
                            // 系统总W币
                            TextView xtzwb = (TextView) findViewById(R.id.xtzwb);
                            xtzwb.setText(mVCoinjsonObject.optString("\u7cfb\u7edf\u603bW\u5e01") + getString(R.string.ge));
                            //系统已返总额
                            ((TextView) findViewById(R.id.xtyfze)).setText(Utils.formatDouble5(mVCoinjsonObject.optDouble("\u7cfb\u7edf\u5df2\u8fd4\u8fd8")) + getString(R.string.yuan));
                            //再消费的钱还差多少
                            TextView mZXF = (TextView) findViewById(R.id.zxf);
                            // The target is a fixed 300. If the value under the escaped key is 0,
                            // the remaining amount is the full 300 and the percentage stays 0.
                            // Otherwise a value of 120 gives a remaining 300 - 120 = 180,
                            // formatted by Utils.formatDouble5 and parsed back to a Double, and a
                            // percentage of 120 / 300 * 100 = 40.
                            double maxMoney = 300.00;
                            Double MoneyCha = 0.00;
                            Double cxfJe = 0.00;
                            if(mVCoinjsonObject.optDouble("\u518d\u6d88\u8d39") == 0){
                                MoneyCha = maxMoney;
                            }else{
                                MoneyCha = Double.valueOf(Utils.formatDouble5(maxMoney - mVCoinjsonObject.optDouble("\u518d\u6d88\u8d39")));
                                cxfJe = mVCoinjsonObject.optDouble("\u518d\u6d88\u8d39")/maxMoney*100;
                            }
                            // The remaining Double is concatenated as is between the zxf1 and zxf2
                            // strings, so 300 appears as 300.0.
                            mZXF.setText(getString(R.string.zxf1) + MoneyCha + getString(R.string.zxf2));

                            //设置进度条百分比
                            double floor = Math.floor(cxfJe);
                            //截取整数部分int 用于进度条动画进度显示
                            int mPro = Integer.valueOf(String.valueOf(floor).split("\\.")[0]);
                            //设置进度

                            ((ProgressBar) findViewById(R.id.my_progress)).setProgress(mPro);
                            ((TextView) findViewById(R.id.progress)).setText(mPro + "%");
                            //初始化头部数据
                            HorizontalListView hlv = (HorizontalListView) findViewById(R.id.hlv);
                            // Attached only after mVCoinjsonObject is assigned, because
                            // HlvAdapter.getView reads it for every cell.
                            hlv.setAdapter(new HlvAdapter());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Supplies fragments by position from the list the activity passes in. This screen uses the
     * two-argument constructor, and the adapter keeps that same list reference rather than a copy.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragmentsList;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyFragmentPagerAdapter(FragmentManager fm,
                                      ArrayList<Fragment> fragments) {
            super(fm);
            this.fragmentsList = fragments;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }


    /*   *头部数据的适配器
    */
    class HlvAdapter extends BaseAdapter {

        /**
         * Always four header cells, built purely from position and mVCoinjsonObject; getItem and
         * getItemId return constant values.
         */
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is offered. Otherwise the old cell is reused,
            // which is why every case below sets visibility and text again.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_vjb, null);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
            TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
            TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
            // Reset to the red color on every bind, because case 1 turns it grey and a recycled
            // cell would otherwise carry grey into another position.
            tv2.setTextColor(ContextCompat.getColor(mActivity, R.color.main_red));
            switch (position) {
                case 0:
                    // Only position 0 shows the image view; the other positions use GONE so it
                    // takes no space.
                    iv.setVisibility(View.VISIBLE);
                    tv1.setText(getString(R.string.zrhdflr));
                    tv2.setText(Utils.formatDouble5(mVCoinjsonObject.optDouble("\u6628\u65e5\u83b7\u5f97\u56de\u8fd4")) + getString(R.string.yuan));
                    break;
                case 1:
                    iv.setVisibility(View.GONE);
                    tv1.setText(getString(R.string.syhdflr));
                    tv2.setText(Utils.formatDouble5(mVCoinjsonObject.optDouble("\u5269\u4f59\u53ef\u8fd4\u56de")) + getString(R.string.yuan));
                    tv2.setTextColor(Color.parseColor("#939399"));
                    break;
                case 2:
                    iv.setVisibility(View.GONE);
                    tv1.setText(getString(R.string.cyvjb));
                    // This count is read with optInt and shown as a whole number with the ge unit
                    // string, unlike the money values, which go through Utils.formatDouble5 with
                    // the yuan string.
                    tv2.setText(mVCoinjsonObject.optInt("\u6301\u6709W\u5e01") + getString(R.string.ge));
                    break;
                case 3:
                    iv.setVisibility(View.GONE);
                    tv1.setText(getString(R.string.zhhf));
                    tv2.setText(Utils.formatDouble5(mVCoinjsonObject.optDouble("\u603b\u83b7\u5f97\u56de\u8fd4")) + getString(R.string.yuan));
                    break;
                default:
                    break;
            }

            return convertView;
        }
    }

}
