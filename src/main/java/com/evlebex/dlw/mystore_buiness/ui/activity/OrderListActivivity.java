/*
 * Lists the current store's orders page by page and hides orders whose Status is 1. From each
 * order the user can confirm it or open its transaction detail. One StringCallback serves two
 * request ids: 22 for the order list and 9 for the status update sent by ensureOrder. A successful
 * update reloads page 1 and sends message 3 through MessageManager; the Handler this activity
 * registers there also reloads page 1 whenever it receives message 3. Paging state lives in
 * mPageIndex and mIsLoadMore, which the refresh and load listeners set before each request and the
 * callback reads back.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.adapter.OrderListAdapter;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.util.MessageManager;
import com.evlebex.dlw.mystore_buiness.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单管理
 */
public class OrderListActivivity extends BaseActivity{
    private ListView mLv;
    private OrderListAdapter mLvAdapter;

    private RefreshLayout mRefreshLayout;
    private int mPageIndex = 1;
    /**
     * Not sent to the server here. It is only compared with the unfiltered reply length to decide
     * whether load-more stays enabled.
     */
    private int mPageSize = 10;
    private JSONArray mJsonArray = new JSONArray();
    private boolean mIsLoadMore = false;
    /**
     * Kept so that onDestroy can remove this same instance from MessageManager.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        setTitleBar(R.string.ddgl);
        // Must come before initLv, whose refresh setup immediately calls getOrderList with
        // mStringCallback.
        initStringCallBack();
        initLv();


        MessageManager.getInstance().addHandler(mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // This activity sends message 3 itself after a successful status update, and
                    // any message 3 delivered here reloads from page 1.
                    case 3:
                        mIsLoadMore = false;
                        mPageIndex = 1;
                        getOrderList();
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addHandler in onCreate, so MessageManager stops dispatching to this handler
        // once the activity is finished.
        MessageManager.getInstance().removeHandler(mHandler);
    }

    private void initLv() {
        mLv = (ListView) findViewById(R.id.lv);
        // The adapter starts with the current mJsonArray. Responses replace that field with new
        // arrays, so the callback hands each new array over with setJsonArray.
        mLvAdapter = new OrderListAdapter(OrderListActivivity.this,mJsonArray);
        mLvAdapter.setOnEnsureBtnClickListener(new OrderListAdapter.OnEnsureBtnClickListener() {
            @Override
            public void onEnsureBtnClick(String id) {
                // First overload: the confirm button supplies the order id, which is sent as a
                // status update.
                ensureOrder(id);
            }

            @Override
            public void onEnsureBtnClick(JSONObject jsonObject) {
                // Second overload: the order's JSON is passed as a string extra under
                // TransactionDetailActivity.ORDER_STRING, for the detail screen to read.
                Intent intent = new Intent(OrderListActivivity.this,TransactionDetailActivity.class);
                intent.putExtra(TransactionDetailActivity.ORDER_STRING,jsonObject.toString());
                startActivity(intent);
            }
        });
        mLv.setAdapter(mLvAdapter);
        initRefresgLayout();
    }

    private void ensureOrder(String id){
        HashMap<String,String> parmas = new HashMap();
        parmas.put("id",id);
        // The new status is always "3". The reply arrives in onResponse under id 9.
        parmas.put("status","3");
        postJson(parmas,"http://web.shop.example/Business/UpdateOrderStatus",mStringCallback,9);
    }

    class LvAdapter extends BaseAdapter {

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
                convertView = View.inflate(OrderListActivivity.this,R.layout.item_ording,null);
            }
            JSONObject jsonObject = mJsonArray.optJSONObject(position);
            if (jsonObject != null){
                ((TextView)convertView.findViewById(R.id.tv_yhxx)).setText(getString(R.string.yhxx)+SharedUtils.getLoginName());
                ((TextView)convertView.findViewById(R.id.tv_ddbh)).setText(getString(R.string.ddbh)+jsonObject.optString("Id"));
                ((TextView)convertView.findViewById(R.id.tv_jysj)).setText(getString(R.string.jysj)+jsonObject.optString("CreateDate").replace("T,"," "));
                ((TextView)convertView.findViewById(R.id.tv_ZFFS)).setText(getString(R.string.jyfs)+jsonObject.optString("PayWayTag"));
                ((TextView)convertView.findViewById(R.id.tv_status)).setText(jsonObject.optString("StatusTag"));
                ((TextView)convertView.findViewById(R.id.tv_zfje)).setText("￥"+jsonObject.optString("Pay"));

                if (jsonObject.optInt("Status") == 2){
                    convertView.findViewById(R.id.btn_xf).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.btn_xf).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }else{
                    convertView.findViewById(R.id.btn_xf).setVisibility(View.GONE);
                }

                if (jsonObject.optInt("Status") == 1){
                    convertView.findViewById(R.id.tv_ZFFS).setVisibility(View.GONE);
                }else{
                    convertView.findViewById(R.id.tv_ZFFS).setVisibility(View.VISIBLE);
                }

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
                mIsLoadMore = false;
                // A refresh restarts from page 1 and replaces the list.
                mPageIndex = 1;
                getOrderList();
            }
        });

        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoadMore = true;
                // Advanced before the request, and onError undoes it for a failed list request.
                // For example, 2 becomes 3 and then returns to 2.
                mPageIndex++;
                getOrderList();
            }
        });

        getOrderList();
        setClickEmptyViewListener(new ClickEmptyViewListener() {
            @Override
            public void clickEmptyView() {
                getOrderList();
            }
        });
    }

    private void getOrderList() {
        HashMap<String,String> parmas = new HashMap();
        // Only the page number and the member id from SharedUtils are sent, so the page length is
        // set by the server.
        parmas.put("page",""+mPageIndex);
        parmas.put("userid", SharedUtils.getMemberId());
        getRequest(parmas,"http://web.shop.example/business/GetStoreOrder",mStringCallback,22);
    }

    /**
     * Builds a new array holding, in order, only the non-null objects whose Status is not 1. Null
     * or empty input gives an empty array. For example, statuses [1, 2, 3] keep the last two.
     */
    private JSONArray pickPayedOrder(JSONArray jsonArray){

        JSONArray jsonArray1 = new JSONArray();
        if (jsonArray != null && jsonArray.length() > 0){
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject =  jsonArray.optJSONObject(i);
                if (jsonObject != null){
                    if (jsonObject.optInt("Status") != 1){
                        jsonArray1.put(jsonObject);
                    }
                }
            }
        }
        return jsonArray1;
    }


    private void initStringCallBack(){
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only list failures touch the refresh layout and the page number; a failed status
                // update just shows the toast.
                if (id == 22){
                    mRefreshLayout.stopLoadMoreOrRefresh();
                    if (mIsLoadMore){
                        mPageIndex--;
                    }
                }
                ToastUtils.showShort(mActivity, R.string.wlqqsb);
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id){
                    case 9:
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server's msg text is shown whether or not succ is true.
                            ToastUtils.showShort(mActivity,jsonObject.optString("msg"));
                            if (jsonObject.optBoolean("succ")){
                                mIsLoadMore = false;
                                mPageIndex = 1;
                                // After a confirmed update, the list is reloaded from page 1 so
                                // that the changed order shows its new status.
                                getOrderList();
                                MessageManager.getInstance().sendMessage(3,new Object());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 22:
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // This check runs before filtering. A full page of 10 that contains 3
                            // orders with Status 1 shows 7 rows but keeps load-more enabled.
                            if (jsonArray == null || jsonArray.length() < mPageSize){
                                mRefreshLayout.setLoadMoreEnable(false);
                            }else{
                                mRefreshLayout.setLoadMoreEnable(true);
                            }

                            jsonArray = pickPayedOrder(jsonArray);

                            if (!mIsLoadMore){
                                mJsonArray = jsonArray;
                                // The empty view is judged on the filtered list, so a first page
                                // made only of Status 1 orders counts as empty.
                                setEmptyViewVisableOrGone(mJsonArray);
                            }else{
                                // On load-more, the list becomes the result of pingJsonArray on
                                // the old list and the filtered new page.
                                mJsonArray = pingJsonArray(mJsonArray,jsonArray);
                            }
                            mLvAdapter.setJsonArray(mJsonArray);
                            mLvAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }
}
