/*
 * Robolectric tests that drive the finance screens against the platform server set up by
 * AppTestCase. They cover the record list and balance, a withdrawal and the order of its field
 * checks, and recharge after a failed load-more. Each test logs in first as the seeded merchant.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import static com.evlebex.dlw.mystore_buiness.ui.activity.RealNameAuthTest.set;
import static com.evlebex.dlw.mystore_buiness.ui.activity.RealNameAuthTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.AppTestCase;
import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.widght.RefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import billing.PayClient;

// Finance records and balance (message 14), load-more, withdraw (message 7), recharge from the finance screen (message 8).
public class FinanceTest extends AppTestCase {

    /**
     * Resets the pay client's paid flag, which rechargeUnpaidStaysPaidReloadsRecords turns on, so
     * that later tests start unpaid.
     */
    @After
    public void unpaid() {
        PayClient.setPaidForTest(false);
    }

    @Test
    public void withdrawalLowersBalanceAndReloadsRecords() throws Exception {
        loggedInAs(MERCHANT, MERCHANT_PSW);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.cwmx).performClick();
        final FinancialRecordActivity1 f = next(main, FinancialRecordActivity1.class);
        final ListView lv = f.findViewById(R.id.lv);
        // The first page of records holds 10 rows, and the balance comes from the same load.
        waitFor(() -> lv.getCount() == 10 && text(f, R.id.tv_balance).equals("1280.5"));
        assertEquals("订单收入 100009", row(lv, 0, R.id.tv_status));
        f.findViewById(R.id.btn_withdraw).performClick();
        final WithdrawalActivity w = next(f, WithdrawalActivity.class);
        // The balance is passed to the withdrawal screen and shown as the amount field's hint.
        assertEquals("可提现金额：1280.5", ((EditText) w.findViewById(R.id.dqye)).getHint().toString());
        set(w, R.id.bankname, "招商银行");
        set(w, R.id.name, "张明");
        set(w, R.id.account, "6225880012346688");
        set(w, R.id.dqye, "80");
        w.findViewById(R.id.qrcz).performClick();
        // A successful withdrawal closes the withdrawal screen.
        waitFor(w::isFinishing);
        // The server's balance for member 1001 drops by the amount: 1280.5 - 80 = 1200.5.
        assertEquals(1200.5, server.balance("1001"), 0.001);
        // The records screen reloads: the newest row is now the withdrawal, and the balance label
        // matches the server.
        waitFor(() -> row(lv, 0, R.id.tv_status).startsWith("提现至招商银行") && text(f, R.id.tv_balance).equals("1200.5"));
        // Withdrawals are listed with a negative amount.
        assertEquals(-80, Double.parseDouble(row(lv, 0, R.id.tv_num)), 0);
    }

    @Test
    public void withdrawalChecksFieldsInOrderAndShowsRefusal() throws Exception {
        loggedInAs(MERCHANT, MERCHANT_PSW);
        WithdrawalActivity w = start(WithdrawalActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WithdrawalActivity.class).putExtra(WithdrawalActivity.BANLANCE, "1280.5"));
        // The two arrays are paired by index: clicking with field i empty shows toast i; the field
        // is then filled so the next check is reached.
        int[] fields = {R.id.bankname, R.id.name, R.id.account, R.id.dqye};
        int[] toasts = {R.string.yhxm, R.string.skrxmbkwk, R.string.yhkhbkwk, R.string.txjebkwk};
        for (int i = 0; i < fields.length; i++) {
            w.findViewById(R.id.qrcz).performClick();
            assertEquals(w.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            set(w, fields[i], "99999");
        }
        // With every field filled, the amount 99999 exceeds the balance, so the server's refusal
        // text is shown, the screen stays open and the balance is unchanged.
        w.findViewById(R.id.qrcz).performClick();
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(w.isFinishing());
        assertEquals(1280.5, server.balance("1001"), 0.001);
    }

    @Test
    public void rechargeUnpaidStaysPaidReloadsRecords() throws Exception {
        loggedInAs(MERCHANT, MERCHANT_PSW);
        FinancialRecordActivity1 f = start(FinancialRecordActivity1.class);
        final ListView lv = f.findViewById(R.id.lv);
        waitFor(() -> lv.getCount() == 10);
        // With the server down, scrolling to the last row starts a load-more that fails with the
        // network-failure toast; after that, a fresh server answers.
        failsWhileServerDown(() -> lv.setSelection(9));
        // The retried load-more adds the remaining 2 rows, for 12 in all.
        loadMore(lv, 12);
        // The private flag is read by reflection: a short last page turns load-more off.
        Field more = RefreshLayout.class.getDeclaredField("mLoadMoreEnable");
        more.setAccessible(true);
        assertFalse(more.getBoolean(f.findViewById(R.id.refeshLayout)));
        f.findViewById(R.id.btn_recharge).performClick();
        RechargeActivity r = next(f, RechargeActivity.class);
        r.findViewById(R.id.btn_pay).performClick();
        assertEquals(r.getString(R.string.recharge_amount_empty), ShadowToast.getTextOfLatestToast());
        set(r, R.id.et_money, "50");
        r.findViewById(R.id.btn_pay).performClick();
        // An unpaid recharge shows its toast and leaves the screen open.
        assertEquals(r.getString(R.string.recharge_unpaid), ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());
        // No request goes out for the unpaid attempt, so the list still holds 12 rows.
        settle();
        assertEquals(12, lv.getCount());
        lv.setSelection(0);
        PayClient.setPaidForTest(true);
        r.findViewById(R.id.btn_pay).performClick();
        // A paid recharge closes its screen, and the records reload to a first page of 10 rows.
        waitFor(() -> r.isFinishing() && lv.getCount() == 10);
    }

    /**
     * Builds a fresh row from the adapter with a null convertView, so any position can be read
     * even if it is not on screen.
     */
    private static String row(ListView lv, int position, int id) {
        View v = lv.getAdapter().getView(position, null, lv);
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
