/*
 * Lists the customers of one store, with pull-to-refresh and paged load-more. A refresh resets to
 * page 1 and replaces mJsonArray, while load-more moves to the next page and appends. Both send
 * the same GET as request 6, and mIsLoadMore, set just before each request, tells the callback
 * whether to replace or append. LvAdapter draws each row straight from mJsonArray.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_buiness.util.TimeUtil;
import com.evlebex.dlw.mystore_buiness.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMangerActivity extends BaseActivity {

    /**
     * Intent extra key for the store whose customers are listed; sent as storeId.
     */
    public static final String STORE_ID = "storeId";

    //店铺ID
    private String mStoreId;

    private ListView mLv;

    private JSONArray mJsonArray = new JSONArray();

    private RefreshLayout mRefreshLayout;

    /**
     * 1-based page number; a failed load-more takes it back down by one, so the next attempt asks
     * for the same page.
     */
    private int mPageIndex = 1;

    /**
     * Not sent to the server. A reply shorter than this counts as the last page: 7 rows against 10
     * turns load-more off.
     */
    private int mPageSize = 10;

    /**
     * Mode flag for the callback: false replaces the list, true appends to it.
     */
    private boolean mIsLoadMore = false;

    private LvAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_manger);

        mStoreId = getIntent().getStringExtra(STORE_ID);

        setTitleBar(R.string.khgl);
        initStringCallBack();
        initLv();
        initRefresgLayout();
    }

    private void initLv() {
        mLv = (ListView) findViewById(R.id.lv);
        mAdapter = new LvAdapter();
        mLv.setAdapter(mAdapter);
    }

    private void initRefresgLayout() {
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refeshLayout);
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page in replace mode.
                mIsLoadMore = false;
                mPageIndex = 1;
                getUserMangerList();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page is advanced before the request; onError takes it back if the request
                // fails.
                mIsLoadMore = true;
                mPageIndex++;
                getUserMangerList();
            }
        });
        // The first load runs as a refresh, since mIsLoadMore starts false and mPageIndex starts
        // at 1.
        getUserMangerList();
        setClickEmptyViewListener(new ClickEmptyViewListener() {
            @Override
            public void clickEmptyView() {
                // A tap on the empty view repeats the request with the current page and mode
                // unchanged.
                getUserMangerList();
            }
        });
    }

    private void getUserMangerList() {
        HashMap<String, String> parmas = new HashMap<>();
        // The page is sent as a string built by concatenation.
        parmas.put("page", "" + mPageIndex);
        parmas.put("storeId", mStoreId);
        getRequest(parmas, "http://web.store-service.example/Home/CustomerPageData", mStringCallback, 6);
    }

    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mRefreshLayout.stopLoadMoreOrRefresh();
                // Only load-more advanced the page, so only load-more is undone.
                if (mIsLoadMore)
                    mPageIndex--;
                ToastUtils.showShort(mActivity, R.string.wlqqsb);
            }
            @Override
            public void onResponse(String response, int id) {
                JSONArray jsonArray;
                switch (id) {
                    case 6:
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            jsonArray = new JSONArray(response);
                            // The server returns a bare JSON array; a non-array reply throws and
                            // leaves the list as it was.
                            if (jsonArray == null || jsonArray.length() < mPageSize)
                                mRefreshLayout.setLoadMoreEnable(false);
                            else
                                mRefreshLayout.setLoadMoreEnable(true);
                            // A refresh replaces the list and updates the empty view; a load-more
                            // merges the new page through pingJsonArray.
                            if (!mIsLoadMore) {
                                mJsonArray = jsonArray;
                                setEmptyViewVisableOrGone(mJsonArray);
                            } else {
                                mJsonArray = pingJsonArray(mJsonArray, jsonArray);
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    private class LvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows mJsonArray directly, so every swap or merge needs
            // notifyDataSetChanged.
            return mJsonArray == null ? 0 : mJsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed placeholders; getView reads mJsonArray by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated once and then reused, so every field below is rewritten on each
            // call.
            if (convertView == null)
                convertView = View.inflate(UserMangerActivity.this, R.layout.item_user_manger, null);
            JSONObject jsonObject = mJsonArray.optJSONObject(position);
            if (jsonObject != null) {
                // Nickname is shown when present, otherwise Name.
                if (!EmptyCheck.isEmpty(jsonObject.optString("Nickname")))
                    ((TextView) convertView.findViewById(R.id.name)).setText(jsonObject.optString("Nickname"));
                else
                    ((TextView) convertView.findViewById(R.id.name)).setText(jsonObject.optString("Name"));
                // A customer with zero ConsumptionTimes gets no last-spend line.
                if (jsonObject.optInt("ConsumptionTimes") == 0)
                    convertView.findViewById(R.id.time).setVisibility(View.GONE);
                else {
                    // a recycled row may have hidden the time view
                    convertView.findViewById(R.id.time).setVisibility(View.VISIBLE);
                    String formatTime = jsonObject.optString("CreateTime");
                    // Drops the first 6 and last 2 characters. For a value like
                    // "/Date(1500000000000)/" that leaves 1500000000000, which goes to TimeUtil.
                    formatTime = formatTime.substring(6, formatTime.length() - 2);
                    ((TextView) convertView.findViewById(R.id.time)).setText(getString(R.string.zhxf) + TimeUtil.stampToDate1(formatTime));
                }
                ((TextView) convertView.findViewById(R.id.jinge)).setText(jsonObject.optString("Balance"));
                ((TextView) convertView.findViewById(R.id.xfcs)).setText(jsonObject.optString("ConsumptionTimes"));
                // HeadImg is a relative path, so it is prefixed with the server base URL.
                SimpleDraweeViewUtil.setNetWorkImage(((SimpleDraweeView) convertView.findViewById(R.id.iv)), "http://web.store-service.example/" + jsonObject.optString("HeadImg"));
            }
            return convertView;
        }
    }
}
