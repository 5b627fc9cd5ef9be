/*
 * Reuses the paging and refreshing of EveryDayReturnRecordFragment, changing only the endpoint and
 * how each row's amount is written.
 */
package com.evlebex.dlw.mystore_buiness.ui.fragment;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.adapter.EveryDayRetuenAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * W币明细: 与每日返现记录一样分页、刷新、加载更多, 记录来自W币明细接口, 每行是日期与W币个数(Amount)
 */
public class WcoinDetailRecordFragment extends EveryDayReturnRecordFragment {

    @Override
    protected String recordUrl() {
        return "http://web.shop.example/business/GetWcoinHistoryByUserId";
    }

    @Override
    protected EveryDayRetuenAdapter createAdapter() {
        return new EveryDayRetuenAdapter(new JSONArray(), mActivity) {
            @Override
            protected String amountText(JSONObject jsonObject) {
                int amount = jsonObject.optInt("Amount");
                // optInt gives 0 for a missing Amount. So 5 shows +5, -3 shows -3 and 0 shows 0,
                // each followed by the R.string.ge unit.
                return (amount > 0 ? "+" : "") + amount + getString(R.string.ge);
            }
        };
    }
}
