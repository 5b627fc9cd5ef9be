/*
 * Shows a paged list of published items from the server, each with an image, a title and its age
 * in days, and opens an item's Content in WebviewActivity when it is tapped. onCreateView builds
 * the callback before the list and the refresh layout, because initRefresgLayout sends the first
 * request at once. Refresh and load-more adjust mPageIndex and mIsLoadMore. The shared callback
 * uses those two values to replace or extend mJsonArray before redrawing.
 */
package com.evlebex.dlw.mystore_buiness.ui.fragment;

import and.TimeDiffUtils;
import and.utils.activity_fragment_ui.ToastUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseFragment;
import com.evlebex.dlw.mystore_buiness.ui.activity.WebviewActivity;
import com.evlebex.dlw.mystore_buiness.util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_buiness.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends BaseFragment {

    private ListView mLv;
    private LvAdapter mAdapter;
    private JSONArray mJsonArray = new JSONArray();

    private RefreshLayout mRefreshLayout;
    private int mPageIndex = 1;
    /**
     * Used only to compare against the reply size when deciding whether to offer load-more; it is
     * not sent with the request.
     */
    private int mPageSize = 10;
    /**
     * Starts true, so the first load's reply is merged with the empty starting array through
     * pingJsonArray instead of being assigned.
     */
    private boolean mIsLoadMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_find, null);
        mFragmentView.findViewById(R.id.iv_back).setVisibility(View.GONE);
        ((TextView) mFragmentView.findViewById(R.id.tv_title)).setText(getString(R.string.fx));
        initStringCallBack();
        initLv();
        initRefresgLayout();
        return mFragmentView;
    }

    private void initLv() {
        mLv = (ListView) mFragmentView.findViewById(R.id.lv);
        mAdapter = new LvAdapter();
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the list view, which shows mJsonArray's rows; the guard
                // skips taps while no rows are loaded.
                if (mJsonArray != null && mJsonArray.length() > 0) {
                    JSONObject jsonObject = mJsonArray.optJSONObject(position);
                    if (jsonObject != null) {
                        Intent intent = new Intent(mActivity, WebviewActivity.class);
                        // The item's Content is passed as an HTML string under "htmlString",
                        // together with its Title.
                        intent.putExtra("htmlString", jsonObject.optString("Content"));
                        intent.putExtra("title", jsonObject.optString("Title"));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void initRefresgLayout() {
        mRefreshLayout = (RefreshLayout) mFragmentView.findViewById(R.id.refeshLayout);
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsLoadMore = false;
                mPageIndex = 1;
                getFindList();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoadMore = true;
                // The page is raised before the request; for a load-more, onError lowers it again
                // so the same page is asked for next time.
                mPageIndex++;
                getFindList();
            }
        });
        // The first request is sent here, so mStringCallBack must already exist; onCreateView runs
        // initStringCallBack first.
        getFindList();
    }

    /**
     * 获取发现列表
     **/
    private void getFindList() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("page", mPageIndex + "");
        // Only the page number is sent; id 10 routes the reply to the matching branch of
        // onResponse.
        getRequest(parmas, "http://web.shop.example/Home/DiscoverPageData/13", mStringCallBack, 10);
    }

    private void initStringCallBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mRefreshLayout.stopLoadMoreOrRefresh();
                if (mIsLoadMore) {
                    mPageIndex--;
                }
                ToastUtils.showShort(mActivity, R.string.wlqqsb);
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 10:
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            // The reply is a bare JSON array of items; a body that cannot be
                            // parsed is logged and leaves the list unchanged, although the spinner
                            // has already stopped.
                            JSONArray jsonArray = new JSONArray(response);
                            // With mPageSize 10, a reply of 10 or more items keeps load-more on,
                            // and a reply of 9 turns it off.
                            if (jsonArray != null && jsonArray.length() >= mPageSize) {
                                mRefreshLayout.setLoadMoreEnable(true);
                            } else {
                                mRefreshLayout.setLoadMoreEnable(false);
                            }
                            // A refresh replaces the rows; a load-more combines old and new rows
                            // through pingJsonArray.
                            if (!mIsLoadMore) {
                                mJsonArray = jsonArray;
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

    class LvAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The null check returns a count of 0 if mJsonArray is ever unset.
            return mJsonArray == null ? 0 : mJsonArray.length();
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
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_find, null);
            }
            JSONObject jsonObject = mJsonArray.optJSONObject(position);
            if (jsonObject != null) {
                // ImgUrl is a relative path appended to the site root.
                SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) convertView.findViewById(R.id.iv), "http://web.shop.example/" + jsonObject.optString("ImgUrl"));
                ((TextView) convertView.findViewById(R.id.tv)).setText(jsonObject.optString("Title"));
                String timeString = jsonObject.optString("PublishTime");
                // strip the "/Date(" prefix and ")/" suffix around the timestamp
                timeString = timeString.substring(6, timeString.length() - 2);
                System.out.println("====>timeString:" + timeString);
                // For a PublishTime of "/Date(123)/", the stripped value is "123", which is read
                // as milliseconds since the epoch.
                Date date1 = new Date(Long.parseLong(timeString));
                Date date = new Date(System.currentTimeMillis());
                try {
                    // The days between the publish time and now are shown as the count followed by
                    // the tq string; if the helper throws ParseException, the label keeps whatever
                    // the recycled view held.
                    int day = TimeDiffUtils.daysBetween(date1, date);
                    ((TextView) convertView.findViewById(R.id.time)).setText(day + getString(R.string.tq));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }
    }
}
