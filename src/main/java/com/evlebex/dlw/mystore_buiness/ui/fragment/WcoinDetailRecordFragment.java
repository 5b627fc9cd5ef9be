package com.evlebex.dlw.mystore_buiness.ui.fragment;

import and.utils.data.file2io2data.SharedUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.adapter.EveryDayRetuenAdapter;
import com.evlebex.dlw.mystore_buiness.base.BaseFragment;
import com.evlebex.dlw.mystore_buiness.widght.RecyclerViewUpRefresh.LoadMoreListener;
import com.evlebex.dlw.mystore_buiness.widght.RecyclerViewUpRefresh.RecyclerViewUpRefresh;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * W币明细: the member's W-coin records, a page at a time, with refresh and load-more.
 */
public class WcoinDetailRecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {

    private SwipeRefreshLayout mSwipRefreshLayout;
    private RecyclerViewUpRefresh mRecyclerView;

    private EveryDayRetuenAdapter mRvAdapter;
    private int mPageIndex = 1;
    private int mPageSize = 10;
    private boolean mIsLoadMore = false;
    private JSONArray mJSONArray = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_everyday_return_recode, null);
        initStringCallBack();
        initRecyclerView();

        getWcoinRecord();

        setClickEmptyViewListener(new ClickEmptyViewListener() {
            @Override
            public void clickEmptyView() {
                onRefresh();
            }
        });

        return mFragmentView;
    }

    private void initRecyclerView() {
        mSwipRefreshLayout = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.refeshLayout);
        mSwipRefreshLayout.setColorSchemeColors(Color.parseColor("#F94C48"));
        mRecyclerView = (RecyclerViewUpRefresh) mFragmentView.findViewById(R.id.rv);

        mSwipRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // W币记录与每日返现记录同样是一行日期一行数量, 数量为 W 币个数(Amount)
        mRvAdapter = new EveryDayRetuenAdapter(mJSONArray, mActivity) {
            @Override
            protected String amountText(JSONObject jsonObject) {
                int amount = jsonObject.optInt("Amount");
                return (amount > 0 ? "+" : "") + amount + getString(R.string.ge);
            }
        };
        mRecyclerView.setAdapter(mRvAdapter);
        mRecyclerView.setCanloadMore(true);
        mRecyclerView.setLoadMoreListener(this);
    }

    private void getWcoinRecord() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("userId", SharedUtils.getMemberId());
        parmas.put("page", "" + mPageIndex);
        parmas.put("pageSize", "" + mPageSize);
        getRequest(parmas, "http://web.shop.example/business/GetWcoinHistoryByUserId", mStringCallBack, 12);
    }

    @Override
    public void onRefresh() {
        mIsLoadMore = false;
        mPageIndex = 1;
        getWcoinRecord();
    }

    @Override
    public void onLoadMore() {
        mIsLoadMore = true;
        mPageIndex++;
        getWcoinRecord();
    }

    private void loadFinished() {
        if (mIsLoadMore) {
            mRecyclerView.loadMoreComplete();
        } else {
            mSwipRefreshLayout.setRefreshing(false);
        }
    }

    private void initStringCallBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                loadFinished();
                if (mIsLoadMore) {
                    // the page did not come, so the next load-more asks for it again
                    mPageIndex--;
                }
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 12:
                        loadFinished();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray == null || jsonArray.length() < mPageSize) {
                                mRecyclerView.setCanloadMore(false);
                            } else {
                                mRecyclerView.setCanloadMore(true);
                            }
                            if (!mIsLoadMore) {
                                mJSONArray = jsonArray;
                                setEmptyViewVisableOrGone(mJSONArray);
                            } else {
                                mJSONArray = pingJsonArray(mJSONArray, jsonArray);
                            }
                            mRvAdapter.setJsonArray(mJSONArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }
}
