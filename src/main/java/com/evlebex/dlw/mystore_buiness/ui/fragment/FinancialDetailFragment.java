/*
 * Shows a paged list of finance records for the current member and broadcasts the account balance
 * to other screens. initRefresgLayout sends the first request. Pull-to-refresh, the empty view and
 * handler messages 7 or 8 reload page 1, while load-more moves on to the next page. Every reply
 * goes to the shared mStringCallBack, which either replaces or extends mJsonArray and then redraws
 * the adapter. mIsLoadMore and mPageIndex are the state that tells the callback which of the two
 * to do, and they let a failed load-more roll its page back.
 */
package com.evlebex.dlw.mystore_buiness.ui.fragment;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.file2io2data.SharedUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseFragment;
import com.evlebex.dlw.mystore_buiness.util.MessageManager;
import com.evlebex.dlw.mystore_buiness.util.TimeUtil;
import com.evlebex.dlw.mystore_buiness.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinancialDetailFragment extends BaseFragment {

    private ListView mLv;
    private LvAdapter mLvAdapter;
    /**
     * One-based page number sent to the server; it is reset to 1 on refresh and raised by one for
     * each load-more.
     */
    private int mPageIndex = 1;
    /**
     * Rows requested per page; a reply shorter than this is treated as the last page.
     */
    private int mPageSize = 10;
    /**
     * Rows currently shown; it starts empty and becomes null when a refresh reply has no Model
     * array.
     */
    private JSONArray mJsonArray = new JSONArray();
    private RefreshLayout mRefreshLayout;
    /**
     * Set just before each request so the callback knows whether to replace or append the rows.
     */
    private boolean mIsLoadMore = false;
    private Handler mHandler;
    /**
     * Last parsed reply, kept so getView can read its Balance.
     */
    private JSONObject mFinancialJsonObject;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_finaanceldetail, null);
        // The handler is stored in mHandler inside the registration call, so onDestroy can
        // unregister the same instance; messages 7 and 8 both force a fresh first-page load.
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 7:
                    case 8:
                        mIsLoadMore = false;
                        mPageIndex = 1;
                        getFinancialRecord();
                        break;
                }
            }
        });
        // Must run before initLv, because initLv goes on to send the first request with
        // mStringCallBack; in the other order that request would get no callback.
        initStringCallBack();
        initLv();
        return mFragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, MessageManager no longer delivers messages to this fragment's handler.
        MessageManager.getInstance().removeHandler(mHandler);
    }

    private void initLv() {
        mLv = (ListView) mFragmentView.findViewById(R.id.lv);
        mLvAdapter = new LvAdapter();
        mLv.setAdapter(mLvAdapter);
        initRefresgLayout();
    }

    private void initRefresgLayout() {
        mRefreshLayout = (RefreshLayout) mFragmentView.findViewById(R.id.refeshLayout);
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsLoadMore = false;
                mPageIndex = 1;
                getFinancialRecord();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoadMore = true;
                // The page is raised before the request and onError lowers it again, so a failed
                // load of page 3 leaves mPageIndex at 2 and the next load asks for page 3 again.
                mPageIndex++;
                getFinancialRecord();
            }
        });
        // The first load runs with mIsLoadMore false, so its reply replaces the empty starting
        // list.
        getFinancialRecord();
        setClickEmptyViewListener(new ClickEmptyViewListener() {
            @Override
            public void clickEmptyView() {
                // Retries with the current page and mode unchanged.
                getFinancialRecord();
            }
        });
    }

    /**
     * 获取财务记录
     **/
    private void getFinancialRecord() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("page", mPageIndex + "");
        parmas.put("pageSize", mPageSize + "");
        // Id 22 is passed back to onResponse and selects the branch that parses this reply; the
        // member id from SharedUtils is the last path segment.
        getRequest(parmas, "http://web.shop.example/Finance/IndexPage/" + SharedUtils.getMemberId(), mStringCallBack, 22);
    }

    private void initStringCallBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Stops the spinner whatever gesture started the request; only a load-more has a
                // page to roll back.
                mRefreshLayout.stopLoadMoreOrRefresh();
                if (mIsLoadMore) {
                    mPageIndex--;
                }
                ToastUtils.showShort(mActivity, R.string.wlqqsb);
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 22:
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            mFinancialJsonObject = new JSONObject(response);
                            // The balance is broadcast as message 14 on every successful reply,
                            // before the rows are examined.
                            MessageManager.getInstance().sendMessage(14, mFinancialJsonObject.optString("Balance"));
                            if (mFinancialJsonObject != null) {
                                JSONArray jsonArray = mFinancialJsonObject.optJSONArray("Model");
                                // With mPageSize 10, a page of 7 rows or a missing Model array
                                // turns load-more off; exactly 10 rows leaves it on, so one more
                                // load may come back empty.
                                if (jsonArray == null || jsonArray.length() < mPageSize) {
                                    mRefreshLayout.setLoadMoreEnable(false);
                                } else {
                                    mRefreshLayout.setLoadMoreEnable(true);
                                }
                                if (!mIsLoadMore) {
                                    // On refresh the new page, possibly null, replaces everything
                                    // and drives the empty view; on load-more, pingJsonArray
                                    // combines the old and new rows.
                                    mJsonArray = jsonArray;
                                    setEmptyViewVisableOrGone(mJsonArray);
                                } else {
                                    mJsonArray = pingJsonArray(mJsonArray, jsonArray);
                                }
                                mLvAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    class LvAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The null check covers a refresh whose reply had no Model array.
            return mJsonArray == null ? 0 : mJsonArray.length();
        }

        /**
         * Rows are read straight from mJsonArray by position, so item and id are not used.
         */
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
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_finance, null);
            }
            JSONObject jsonObject = mJsonArray.optJSONObject(position);
            if (jsonObject != null) {
                ((TextView) convertView.findViewById(R.id.tv_status)).setText(jsonObject.optString
                        ("Remarks"));
                // mFinancialJsonObject is already set here, because rows exist only after a reply
                // has been parsed; each bound row repeats the balance broadcast.
                MessageManager.getInstance().sendMessage(14,
                        mFinancialJsonObject.optString("Balance"));
                String timeString = jsonObject.optString("CreateTime");
                // strip the "/Date(" prefix and ")/" suffix around the timestamp
                timeString = timeString.substring(6, timeString.length() - 2);
                ((TextView) convertView.findViewById(R.id.tv_time)).setText(TimeUtil.stampToDate1
                        (timeString));
                // Positive quotas get a plus sign and one text colour, and zero or negative quotas
                // show the raw value in the other colour: 50 shows "+50" and -20 shows "-20". A
                // missing Quota gives NaN, which fails the test and shows an empty string.
                if (jsonObject.optDouble("Quota") > 0) {
                    ((TextView) convertView.findViewById(R.id.tv_num)).setTextColor(Color
                            .parseColor("#F74D4D"));
                    ((TextView) convertView.findViewById(R.id.tv_num)).setText("+" + jsonObject
                            .optString("Quota"));
                } else {
                    ((TextView) convertView.findViewById(R.id.tv_num)).setTextColor(Color
                            .parseColor("#51BD13"));
                    ((TextView) convertView.findViewById(R.id.tv_num)).setText(jsonObject.optString
                            ("Quota"));
                }
                // Rows alternate backgrounds: even positions get white and odd positions the other
                // colour.
                if (position % 2 != 0) {
                    convertView.setBackgroundColor(Color.parseColor("#f5f5f5"));
                } else {
                    convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
            return convertView;
        }
    }
}
