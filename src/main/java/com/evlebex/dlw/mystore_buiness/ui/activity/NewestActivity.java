/*
 * Shows a paged list of news titles fetched from the server, and opens each item's detail page in
 * WebviewActivity. onCreate builds the shared response callback first, then the list and refresh
 * layout. The refresh layout's setup sends the first request for page 1. Pull-to-refresh, pull-up
 * load-more and a tap on the empty view all adjust mPageIndex and mIsLoadMore before calling
 * getNewsList. The single callback, keyed by request id 32, reads those two fields to decide
 * whether the reply replaces the list or is merged into it.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewestActivity extends BaseActivity{
    private ListView mLv;
    private LvAdapter mLvAdapter;

    private RefreshLayout mRefreshLayout;
    /**
     * This is the 1-based page number sent as pageIndex. It is raised before a load-more request
     * and lowered again if that request fails.
     */
    private int mPageIndex = 1;
    /**
     * Sent as pageSize, and also compared with each reply's length to decide whether more pages
     * may exist.
     */
    private int mPageSize = 10;
    private JSONArray mJsonArray = new JSONArray();
    /**
     * Tells the callback whether the pending reply belongs to a load-more (true) or to a reload of
     * page 1 (false).
     */
    private boolean mIsLoadMore = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);
        // Must run before initLv, because initLv leads to getNewsList, which passes
        // mStringCallback to the request.
        initStringCallBack();
        setTitleBar(R.string.zxgg);
        initLv();
    }

    private void initLv() {
        mLv = (ListView) findViewById(R.id.lv);
        mLvAdapter = new LvAdapter();
        mLv.setAdapter(mLvAdapter);
        initRefresgLayout();
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // optJSONObject returns null for a position outside the array, so such a tap does
                // nothing.
                JSONObject jsonObject = mJsonArray.optJSONObject(position);
                if (jsonObject != null){
                    Intent intent = new Intent(mActivity,WebviewActivity.class);
                    intent.putExtra("url","http://web.shop.example/News/Detail/" + jsonObject.optString("Id"));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Reads mJsonArray straight from the activity, so notifyDataSetChanged alone picks up a
     * replaced array.
     */
    private class LvAdapter extends BaseAdapter{

        @Override
        public int getCount() {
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
            if (convertView == null){
                convertView = View.inflate(mActivity, R.layout.item_new,null);
            }
            JSONObject jsonObject = mJsonArray.optJSONObject(position);
            // When the row has no object, a recycled view keeps whatever title it showed before.
            if (jsonObject != null){
                ((TextView)convertView.findViewById(R.id.tv_title)).setText(jsonObject.optString("Title"));
            }
            return convertView;
        }
    }

    private void initRefresgLayout() {
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refeshLayout);
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from page 1 and replaces the whole list.
                mIsLoadMore = false;
                mPageIndex = 1;
                getNewsList();
            }
        });

        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoadMore = true;
                // The page number is advanced before the request, and onError steps it back. For
                // example, with page 2 shown, pull-up asks for 3, and a failure returns mPageIndex
                // to 2.
                mPageIndex++;
                getNewsList();
            }
        });

        // The initial load is sent only after mRefreshLayout is assigned, because the callback
        // calls stopLoadMoreOrRefresh on it.
        getNewsList();

        setClickEmptyViewListener(new ClickEmptyViewListener() {
            @Override
            public void clickEmptyView() {
                mIsLoadMore = false;
                mPageIndex = 1;
                getNewsList();
            }
        });
    }

    private void getNewsList() {
        HashMap<String,String> parmas = new HashMap();
        parmas.put("pageIndex",""+mPageIndex);
        parmas.put("pageSize",""+mPageSize);
        // The trailing 32 is the request id that onResponse switches on.
        getRequest(parmas,"http://web.shop.example/Api/NewsAPI/GetNewsList/14",mStringCallback,32);
    }

    private void initStringCallBack(){
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mRefreshLayout.stopLoadMoreOrRefresh();
                if (mIsLoadMore){
                    mPageIndex--;
                }
                ToastUtils.showShort(mActivity, R.string.wlqqsb);
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id){
                    case 32:
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // A short page means the end was reached. With mPageSize 10, a reply
                            // of 7 items disables load-more, while exactly 10 keeps it enabled.
                            if (jsonArray == null || jsonArray.length() < mPageSize){
                                mRefreshLayout.setLoadMoreEnable(false);
                            }else{
                                mRefreshLayout.setLoadMoreEnable(true);
                            }

                            // On a page-1 load, the reply becomes the whole list and the empty
                            // view is updated from it. On load-more, the list becomes the result
                            // of pingJsonArray on the old list and the new page.
                            if (!mIsLoadMore){
                                mJsonArray = jsonArray;
                                setEmptyViewVisableOrGone(mJsonArray);
                            }else{
                                mJsonArray = pingJsonArray(mJsonArray,jsonArray);
                            }
                            mLvAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not a JSON array is handled like a network failure,
                            // so a failed load-more also rolls back mPageIndex.
                            onError(null, e, id);
                        }
                        break;
                }
            }
        };
    }
}
