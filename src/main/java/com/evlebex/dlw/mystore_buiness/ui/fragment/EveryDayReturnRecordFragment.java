/*
 * Shows a paged list of daily return records for the logged-in member, fetched by GET with userId,
 * page and pageSize. Swipe-to-refresh resets to page 1 and replaces the list, while loading more
 * raises the page and appends the result. The one callback serves both: it reads mIsLoadMore to
 * pick which indicator to stop and how to merge the rows, and a short page ends further loading.
 * recordUrl and createAdapter are protected, so a subclass can swap the endpoint and the adapter.
 */
package com.evlebex.dlw.mystore_buiness.ui.fragment;

import and.utils.activity_fragment_ui.ToastUtils;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EveryDayReturnRecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {

    private SwipeRefreshLayout mSwipRefreshLayout;
    private RecyclerViewUpRefresh mRecyclerView;

    private EveryDayRetuenAdapter mWcoinAdapter;
    private List<JSONObject> mJsonObjectList = new ArrayList<>();
    /**
     * Pages are numbered from 1; onLoadMore raises this before its request, and onError lowers it
     * again if that request fails.
     */
    private int mPageIndex = 1;
    /**
     * Also the end-of-data threshold: a response with fewer rows, for example 7 when 10 are asked
     * for, turns load-more off.
     */
    private int mPageSize = 10;
    /**
     * Set by whichever trigger sent the latest request, and read by the callback to decide which
     * indicator to stop and whether to replace or append rows.
     */
    private boolean mIsLoadMore = false;
    /**
     * The rows currently shown; it starts empty so the adapter built in initRecyclerView has data,
     * and each response replaces or extends it.
     */
    private JSONArray mJSONArray = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_everyday_return_recode, null);
        // Must come before getYestadyBack, which passes mStringCallBack to getRequest.
        initStringCallBack();
        initRecyclerView();

        // The first load runs with page 1 and the flag false, so its response takes the replace
        // path.
        getYestadyBack();

        setClickEmptyViewListener(new ClickEmptyViewListener() {
            @Override
            public void clickEmptyView() {
                // Sends the request again with the current page index and mode.
                getYestadyBack();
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
        mWcoinAdapter = createAdapter();
        mRecyclerView.setAdapter(mWcoinAdapter);
        // Turned on at the start; each response then sets it from the size of the page it got.
        mRecyclerView.setCanloadMore(true);
        mRecyclerView.setLoadMoreListener(this);
    }

    private void getYestadyBack() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("userId", SharedUtils.getMemberId());
        parmas.put("page", "" + mPageIndex);
        parmas.put("pageSize", "" + mPageSize);

        // The id 11 comes back as the id argument of onResponse and selects its branch there.
        getRequest(parmas, recordUrl(), mStringCallBack, 11);
    }

    /** 记录的接口: 每日返现记录 (W币明细页换成它的接口) */
    protected String recordUrl() {
        return "http://web.shop.example/business/GetBackHistoryByUserId";
    }

    protected EveryDayRetuenAdapter createAdapter() {
        return new EveryDayRetuenAdapter(mJSONArray, mActivity);
    }

    @Override
    public void onRefresh() {
        // Clearing the flag before the request makes the response replace the list instead of
        // appending to it.
        mIsLoadMore = false;
        mPageIndex = 1;
        getYestadyBack();
    }

    @Override
    public void onLoadMore() {
        mIsLoadMore = true;
        // For example, after pages 1 and 2 this asks for page 3; if that fails, onError puts the
        // index back to 2.
        mPageIndex++;
        getYestadyBack();
    }

    private void initStringCallBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Rolls back the page that onLoadMore raised, so the next try asks for the same
                // page, and stops only the indicator that belongs to the failed request.
                if (mIsLoadMore) {
                    mPageIndex--;
                    mRecyclerView.loadMoreComplete();
                } else {
                    mSwipRefreshLayout.setRefreshing(false);
                }
                ToastUtils.showShort(mActivity, R.string.wlqqsb);
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {

                    case 11:
                        try {
                            // A body that is not a JSON array throws here, before any indicator is
                            // stopped, and the catch passes it on to onError.
                            JSONArray jsonArray = new JSONArray(response);

                            if (jsonArray == null || jsonArray.length() < mPageSize) {
                                mRecyclerView.setCanloadMore(false);
                            } else {
                                mRecyclerView.setCanloadMore(true);
                            }

                            if (mIsLoadMore) {
                                mRecyclerView.loadMoreComplete();
                            } else {
                                mSwipRefreshLayout.setRefreshing(false);
                            }
                            if (!mIsLoadMore) {
                                mJSONArray = jsonArray;
                                // The empty view is checked again only on the replace path, from
                                // the rows of the first page.
                                setEmptyViewVisableOrGone(mJSONArray);
                            } else {
                                // The old rows and the new page go to pingJsonArray, and its
                                // result becomes the shown list.
                                mJSONArray = pingJsonArray(mJSONArray, jsonArray);
                            }
                            // The array is handed to the adapter again because the replace path
                            // puts a new array object in mJSONArray.
                            mWcoinAdapter.setJsonArray(mJSONArray);
                            mWcoinAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reuses the error path with a null call, which onError never reads,
                            // so the page index and the indicators are restored as for a network
                            // failure.
                            onError(null, e, id);
                        }

                        break;
                }
            }
        };
    }
}
