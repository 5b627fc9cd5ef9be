/*
 * Drives a merchant home screen: a list header with store and account details and shortcut
 * buttons, a flipper of news headlines, and a paged order list with pull-to-refresh and load-more.
 * onCreateView must create the shared StringCallback first, because every request here is sent
 * with it and each reply comes back to one onResponse or onError that branches on the request id
 * (22 orders, 7 store, 8 account, 9 order update, 32 news). mPageIndex and mIsLoadMore are shared
 * paging state: refresh, onResume, the MessageManager handler and a successful order update all
 * reset to page 1 and replace the list, while load-more moves one page ahead and merges.
 */
package com.evlebex.dlw.mystore_buiness.ui.fragment;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.adapter.OrderListAdapter;
import com.evlebex.dlw.mystore_buiness.base.BaseFragment;
import com.evlebex.dlw.mystore_buiness.ui.activity.FinancialRecordActivity1;
import com.evlebex.dlw.mystore_buiness.ui.activity.NewestActivity;
import com.evlebex.dlw.mystore_buiness.ui.activity.OrderListActivivity;
import com.evlebex.dlw.mystore_buiness.ui.activity.RealNameAuthenticationActivity;
import com.evlebex.dlw.mystore_buiness.ui.activity.RechargeActivity;
import com.evlebex.dlw.mystore_buiness.ui.activity.SalesReturnActivity1;
import com.evlebex.dlw.mystore_buiness.ui.activity.StoreMessageActivity;
import com.evlebex.dlw.mystore_buiness.ui.activity.TransactionDetailActivity;
import com.evlebex.dlw.mystore_buiness.ui.activity.TwoDCodeActivity;
import com.evlebex.dlw.mystore_buiness.ui.activity.UserMangerActivity;
import com.evlebex.dlw.mystore_buiness.ui.activity.WebviewActivity;
import com.evlebex.dlw.mystore_buiness.ui.view.HintRechargerDiaolg;
import com.evlebex.dlw.mystore_buiness.ui.view.TipDialog;
import com.evlebex.dlw.mystore_buiness.ui.view.UpdateAppDialog;
import com.evlebex.dlw.mystore_buiness.util.MessageManager;
import com.evlebex.dlw.mystore_buiness.util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_buiness.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on BaseFragment for mFragmentView, mActivity, mStringCallBack, getRequest, postJson and
 * the empty-view helpers.
 */
public class HomepageFragment extends BaseFragment {

    private RefreshLayout mRefreshLayout;
    private ListView mLv;
    private View mHeadView;
    /**
     * Holds the orders shown now. It is replaced on a page-1 reply and merged on load-more, then
     * handed back to mOrderListAdapter.
     */
    private JSONArray mJsonArray = new JSONArray();
    /**
     * One-based page number sent as "page". onError steps it back after a failed load-more.
     */
    private int mPageIndex = 1;
    /**
     * Not sent to the server. A reply with at least this many rows keeps load-more on, and a
     * shorter one turns it off.
     */
    private int mPageSize = 10;
    private OrderListAdapter mOrderListAdapter;
    /**
     * Tells the order reply whether to replace mJsonArray or merge into it, and tells onError
     * whether to roll back mPageIndex.
     */
    private boolean mIsLoadMore = false;
    private ViewFlipper mViewFlipper;
    private HintRechargerDiaolg mHintRechargerDiaolg;
    /**
     * Filled by the id 7 and id 8 replies. They stay null until those arrive, so header clicks
     * that need them check for null first.
     */
    private JSONObject mStoreJson,mMemberJson;
    private TipDialog mTipDialog;
    /**
     * Kept so onDestroy can pass the same instance to removeHandler.
     */
    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_homepage, null);
        // Must come before any request, since each one is sent with mStringCallBack.
        initStringCallBack();
        // Must come before setOnClicklistener, which looks up buttons in mHeadView, and before
        // initRefresgLayout, whose order reply feeds mOrderListAdapter.
        initLv();
        initRefresgLayout();
        setOnClicklistener();
        getStoreMessage();
        getAccountInformation();
        getNewsList();
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 3 reloads the orders from page 1, the same way a pull-to-refresh
                    // does.
                    case 3:
                        mIsLoadMore = false;
                        mPageIndex = 1;
                        getOrderList();
                        break;
                    // Message 9 fetches store info again, so the header and mStoreJson get the new
                    // data.
                    case 9:
                        getStoreMessage();
                        break;
                }
            }
        });
        return mFragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the addHandler call in onCreateView, so MessageManager no longer holds this
        // fragment's handler.
        MessageManager.getInstance().removeHandler(mHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment reloads page 1 and drops any pages loaded earlier.
        mIsLoadMore = false;
        mPageIndex = 1;
        getOrderList();
    }

    private void getNewsList() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("pageIndex","1");
        parmas.put("pageSize","5");
        // Asks for the first five news items. Reply id 32 passes the parsed array to
        // initViewFlipper.
        getRequest(parmas, "http://web.shop.example/Api/NewsAPI/GetNewsList/14", mStringCallBack, 32);
    }

    private void initViewFlipper(JSONArray jsonArray) {
        mViewFlipper = (ViewFlipper) mFragmentView.findViewById(R.id.flipper);
        // If the array is null or empty, no pages are added and ll_zxgg gets no click listener.
        if (jsonArray != null && jsonArray.length() > 0) {
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                View ll_content = View.inflate(mActivity, R.layout.item_flipper, null);
                // Made final so each page's listener uses its own item's "Id" in the detail
                // address.
                final JSONObject jsonObject = jsonArray.optJSONObject(i);
                TextView tv1 = (TextView) ll_content.findViewById(R.id.tv1);
                tv1.setText(jsonObject.optString("Title"));
                ll_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, WebviewActivity.class);
                        intent.putExtra("url", "http://web.shop.example/News/Detail/" + jsonObject.optString("Id"));
                        startActivity(intent);
                    }
                });
                mViewFlipper.addView(ll_content);
            }
            // Set only when at least one headline exists.
            mFragmentView.findViewById(R.id.ll_zxgg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity,NewestActivity.class));
                }
            });
        }
    }

    private void initLv() {
        mLv = (ListView) mFragmentView.findViewById(R.id.lv);
        mHeadView = View.inflate(mActivity, R.layout.view_homepage_head1, null);
        // The header becomes list position 0. ListView expects headers to be added before
        // setAdapter on older platform versions.
        mLv.addHeaderView(mHeadView);
        mOrderListAdapter = new OrderListAdapter(mActivity, mJsonArray);
        mOrderListAdapter.setOnEnsureBtnClickListener(new OrderListAdapter.OnEnsureBtnClickListener() {
            @Override
            public void onEnsureBtnClick(String id) {
                ensureOrder(id);
            }

            @Override
            public void onEnsureBtnClick(JSONObject jsonObject) {
                Intent intent = new Intent(mActivity, TransactionDetailActivity.class);
                intent.putExtra(TransactionDetailActivity.ORDER_STRING, jsonObject.toString());
                startActivity(intent);
            }
        });
        mLv.setAdapter(mOrderListAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter positions include the header, so 1 is subtracted: tapping the first
                // order (position 1) reads index 0. Tapping the header gives -1, optJSONObject
                // returns null, and nothing happens.
                JSONObject jsonObject = mJsonArray.optJSONObject(position - 1);
                if(jsonObject!=null) {
                    // Opens details only when Status is above 1 or PayWay is 4. For example,
                    // Status 1 with PayWay 2 does nothing.
                    if (jsonObject.optInt("Status") > 1 || jsonObject.optInt("PayWay") == 4) {
                        Intent intent = new Intent(mActivity, TransactionDetailActivity.class);
                        intent.putExtra(TransactionDetailActivity.ORDER_STRING, jsonObject.toString());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void setOnClicklistener() {
        mHeadView.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A store counts as set up only if its info has loaded and StoreName is not empty.
                // Otherwise the qxkt toast is shown.
                if(mStoreJson!=null&&!EmptyCheck.isEmpty(mStoreJson.optString("StoreName"))){
                    // Status "1", "-2" or "-1" opens TwoDCodeActivity with the whole store JSON.
                    // "0" shows the skwtg1 toast. Any other status does nothing.
                    if("1".equals(mStoreJson.optString("Status"))||"-2".equals(mStoreJson.optString("Status"))||"-1".equals(mStoreJson.optString("Status"))){
                        Intent intent = new Intent(mActivity, TwoDCodeActivity.class);
                        intent.putExtra("storeJson", mStoreJson.toString());
                        startActivity(intent);
                        return;
                    }
                    if("0".equals(mStoreJson.optString("Status"))){
                        ToastUtils.showShort(mActivity, R.string.skwtg1);
                        return;
                    }
                }else{
                    ToastUtils.showShort(mActivity, getString(R.string.qxkt));
                    return;
                }
            }
        });
        mHeadView.findViewById(R.id.khgl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,UserMangerActivity.class);
                // The intent is built either way, but it starts only after store info has loaded,
                // so "storeId" is never read from a null object.
                if(mStoreJson!=null){
                intent.putExtra("storeId",mStoreJson.optString("Id"));
                    startActivity(intent);
                }
            }
        });
        mHeadView.findViewById(R.id.czbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMemberJson==null){
                    return;
                }
                // The dialog is built once and reused. Its title keeps the balance from the first
                // tap: for Balance -12.5 it reads czts1 + "12.5" + czts2, even if later account
                // replies change mMemberJson.
                if(mHintRechargerDiaolg==null){
                    mHintRechargerDiaolg = new HintRechargerDiaolg(mActivity);
                    mHintRechargerDiaolg.setTitleTv(getString(R.string.czts1)+(0-mMemberJson.optDouble("Balance"))+getString(R.string.czts2));
                    mHintRechargerDiaolg.setRightBtnListener(new UpdateAppDialog.RightBtnListener() {
                        @Override
                        public void rightBtnClick() {
                            startActivity(new Intent(mActivity,RechargeActivity.class));
                        }
                    });
                }
                mHintRechargerDiaolg.show();
            }
        });
        mHeadView.findViewById(R.id.ddgl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, OrderListActivivity.class));
            }
        });
        mHeadView.findViewById(R.id.xshf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, SalesReturnActivity1.class));
            }
        });
        mHeadView.findViewById(R.id.ll_dpgl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, StoreMessageActivity.class));
            }
        });
        mHeadView.findViewById(R.id.rl_store_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, StoreMessageActivity.class));
            }
        });
        mHeadView.findViewById(R.id.ll_bzzx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.shop.example/News/Index");
                startActivity(intent);
            }
        });
        mHeadView.findViewById(R.id.cwmx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startActivity(new Intent(mActivity,FinancialRecordActivity1.class));
            }
        });
        mHeadView.findViewById(R.id.gdgn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           startActivity(new Intent(mActivity, RealNameAuthenticationActivity.class));
            }
        });

    }

    private void initRefresgLayout() {
        mRefreshLayout = (RefreshLayout) mFragmentView.findViewById(R.id.refeshLayout);
        // Starts enabled. Each order reply then sets it again based on the row count.
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsLoadMore = false;
                mPageIndex = 1;
                getOrderList();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page moves ahead before the request. If the request fails, onError sets it
                // back, so page 3 failing leaves mPageIndex at 2.
                mIsLoadMore = true;
                mPageIndex = mPageIndex + 1;
                getOrderList();
            }
        });
        // First order request, sent while the view is still being created.
        getOrderList();
        setClickEmptyViewListener(new ClickEmptyViewListener() {
            @Override
            public void clickEmptyView() {
                // Retries with the current page and mode, without resetting them.
                getOrderList();
            }
        });
    }

    private void getOrderList() {
        HashMap<String, String> parmas = new HashMap<>();
        // Only the page number and member id are sent. Rows per page is set by the server.
        parmas.put("page", mPageIndex + "");
        parmas.put("userid", SharedUtils.getMemberId());
        getRequest(parmas, "http://web.shop.example/business/GetStoreOrder", mStringCallBack, 22);
    }

    private void getStoreMessage(){
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("userId", SharedUtils.getMemberId());
        getRequest(parmas, "http://web.shop.example/api/BusinessAPI/GetStoreInfo", mStringCallBack, 7);
    }

    private void getAccountInformation(){
        HashMap<String, String> parmas = new HashMap<>();
        System.out.println("====>url:http://web.shop.example/Account/GetAccount/"+SharedUtils.getMemberId());
        // The member id goes in the path, so the parameter map stays empty. The reply comes back
        // as id 8.
        getRequest(parmas, "http://web.shop.example/Account/GetAccount/"+SharedUtils.getMemberId(), mStringCallBack, 8);
    }

    private void ensureOrder(String id) {
        HashMap<String,String> parmas = new HashMap<>();
        parmas.put("id",id);
        parmas.put("status","3");
        // Posts the order id with status "3". The id 9 reply shows the server's "msg" and reloads
        // page 1 when "succ" is true.
        postJson(parmas,"http://web.shop.example/Business/UpdateOrderStatus", mStringCallBack, 9);
    }

    class LvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array counts as no rows.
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
                convertView = View.inflate(mActivity, R.layout.item_order, null);
            }
            JSONObject jsonObject = mJsonArray.optJSONObject(position);
            if (jsonObject != null) {
                ((TextView) convertView.findViewById(R.id.tv_ddbh)).setText(getString(R.string.ddbh)+jsonObject.optString("Id"));
                ((TextView) convertView.findViewById(R.id.tv_jysj)).setText(jsonObject.optString("CreateDate"));
                ((TextView) convertView.findViewById(R.id.tv_ZFFS)).setText(jsonObject.optString("PayWayTag"));
                ((TextView) convertView.findViewById(R.id.tv_status)).setText(jsonObject.optString("StatusTag"));
                ((TextView) convertView.findViewById(R.id.tv_zfje)).setText("￥" + jsonObject.optString("Pay"));
                ((TextView) convertView.findViewById(R.id.phoneandname)).setText(jsonObject.optString("Mobile")+"("+jsonObject.optString("StoreName")+")");
                // The btn_xf button shows only when Status is 2 and PayWay is 4. Recycled rows may
                // already show it, so the else branch hides it again.
                if(jsonObject.optInt("Status")==2&&jsonObject.optInt("PayWay")==4){
                    convertView.findViewById(R.id.btn_xf).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.btn_xf).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }else{
                    convertView.findViewById(R.id.btn_xf).setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    }

    private void initStringCallBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only the order request stops the spinner and undoes the page step taken for
                // load-more. Every failed id shows the same toast.
                if (id == 22) {
                    mRefreshLayout.stopLoadMoreOrRefresh();
                    if (mIsLoadMore) {
                        mPageIndex--;
                    }
                }
                ToastUtils.showShort(mActivity, R.string.wlqqsb);
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 22:
                        // Stopped before parsing, so a reply that fails to parse still ends the
                        // spinner and leaves the list as it was.
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // With mPageSize 10, a reply of 10 rows keeps load-more on and a reply
                            // of 7 turns it off.
                            if (jsonArray != null && jsonArray.length() >= mPageSize) {
                                mRefreshLayout.setLoadMoreEnable(true);
                            } else {
                                mRefreshLayout.setLoadMoreEnable(false);
                            }
                            // A page-1 reply replaces the list and updates the empty view. A
                            // load-more reply goes through pingJsonArray with the current rows.
                            if (!mIsLoadMore) {
                                mJsonArray = jsonArray;
                                setEmptyViewVisableOrGone(mJsonArray);
                            } else {
                                mJsonArray = pingJsonArray(mJsonArray, jsonArray);
                            }
                            mOrderListAdapter.setJsonArray(mJsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    //店铺信息
                    case 7:
                        // An empty store reply is skipped, so mStoreJson and the header stay as
                        // they were.
                        if(!EmptyCheck.isEmpty(response)){
                            try {
                                mStoreJson = new JSONObject(response);
                                if(mStoreJson!=null&&!EmptyCheck.isEmpty(mStoreJson.optString("StoreName"))){
                                    // Once a store name exists, rl_store_status is hidden and the
                                    // title shows "StoreName(BusinessName)". Otherwise it shows
                                    // wszdm.
                                    mFragmentView.findViewById(R.id.rl_store_status).setVisibility(View.GONE);
                                    ((TextView)mFragmentView.findViewById(R.id.storename)).setText(mStoreJson.optString("StoreName") + "(" + mStoreJson.optString("BusinessName") + ")");
                                }else{
                                    ((TextView)mFragmentView.findViewById(R.id.storename)).setText(getString(R.string.wszdm));
                                }
                                String imgUrl = mStoreJson.optString("ImgUrl");
                                if(!EmptyCheck.isEmpty(imgUrl)){
                                    // The pipe is escaped because split takes a regex.
                                    // "a.jpg|b.jpg" gives two parts, and only "a.jpg" is loaded
                                    // after the site base address.
                                    String[] urls = imgUrl.split("\\|");
                                    if(urls!=null&&urls.length>0){
                                        SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) mHeadView.findViewById(R.id.iv),"http://web.shop.example/"+urls[0]);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    //获取账户信息
                    case 8:
                        // A missing Balance makes optDouble return NaN. NaN < 0 is false, so rl_ye
                        // is hidden, the same as for a zero or positive balance.
                        try {
                            mMemberJson = new JSONObject(response);
                            // A negative balance shows its size between pqje1 and pqje2. For
                            // example, -30 shows as "30.0".
                            if(mMemberJson.optDouble("Balance")<0){
                                ((TextView)mFragmentView.findViewById(R.id.ye)).setText(getString(R.string.pqje1)+(0-mMemberJson.optDouble("Balance"))+getString(R.string.pqje2));
                            }else{
                                mFragmentView.findViewById(R.id.rl_ye).setVisibility(View.GONE);
                            }
                            // A missing Status reads as 0 and shows no dialog. Any other value
                            // opens a new TipDialog with "Remark" on every account reply.
                            if(mMemberJson.optInt("Status")!=0){
                                mTipDialog = new TipDialog(mActivity);
                                mTipDialog.setContent(mMemberJson.optString("Remark"));
                                mTipDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    //确认下单
                    case 9:
                        // The server's "msg" toast always shows. The list is reset to page 1 and
                        // reloaded only when "succ" is true.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            ToastUtils.showShort(mActivity,jsonObject.optString("msg"));
                            if(jsonObject.optBoolean("succ")){
                                mIsLoadMore = false;
                                mPageIndex = 1;
                                getOrderList();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    //新闻列表
                    case 32:
                        // The news reply is parsed and turned into flipper pages. A parse failure
                        // adds none.
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            initViewFlipper(jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }
}
