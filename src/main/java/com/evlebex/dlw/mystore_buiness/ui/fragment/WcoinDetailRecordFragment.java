package com.evlebex.dlw.mystore_buiness.ui.fragment;

import and.utils.data.file2io2data.SharedUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseFragment;
import com.evlebex.dlw.mystore_buiness.util.TimeUtil;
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

    private RvAdapter mRvAdapter;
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
        mRvAdapter = new RvAdapter();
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
        mRecyclerView.setCanloadMore(true);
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
                            }
                            if (!mIsLoadMore) {
                                mJSONArray = jsonArray;
                                setEmptyViewVisableOrGone(mJSONArray);
                            } else {
                                mJSONArray = pingJsonArray(mJSONArray, jsonArray);
                            }
                            mRvAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    class RvAdapter extends RecyclerView.Adapter<RvAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_everyday_return, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            JSONObject jsonObject = mJSONArray.optJSONObject(position);
            if (jsonObject != null) {
                String timeString = jsonObject.optString("CreateTime");
                // strip the "/Date(" prefix and ")/" suffix around the timestamp
                timeString = timeString.substring(6, timeString.length() - 2);
                holder.mTimeTv.setText(TimeUtil.stampToDate1(timeString));
                int amount = jsonObject.optInt("Amount");
                holder.mNumTv.setText((amount > 0 ? "+" : "") + amount + getString(R.string.ge));
                holder.mNumTv.setTextColor(Color.parseColor(amount > 0 ? "#F74D4D" : "#51BD13"));
            }
        }

        @Override
        public int getItemCount() {
            return mJSONArray == null ? 0 : mJSONArray.length();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mTimeTv;
            TextView mNumTv;

            ViewHolder(View itemView) {
                super(itemView);
                mTimeTv = (TextView) itemView.findViewById(R.id.tv_time);
                mNumTv = (TextView) itemView.findViewById(R.id.tv_num);
            }
        }
    }
}
