/*
 * Tests HomepageFragment inside MainActivity and the screens that its header and lists open.
 * homeOf() records the activity, the fragment's view and its list in fields that started(),
 * loadMoreFails() and the tests read, so home(), homeOf() or store() must run first. Lists are
 * checked page by page with loadMore, loadMoreFails and refresh. Screens that no test runs are
 * checked only through the intents MainActivity started.
 */
package com.evlebex.dlw.mystore_buiness.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evlebex.dlw.mystore_buiness.AppTestCase;
import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.ui.activity.*;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

// The home tab and the screens it opens (news list, orders, order detail, store QR code, customers).
public class HomepageFragmentTest extends AppTestCase {
    /**
     * Set by homeOf(); null until then and replaced by each later call.
     */
    private MainActivity main;
    private View v;
    private ListView lv;

    private View home(String name, String psw) throws Exception {
        loggedInAs(name, psw);
        return homeOf(start(MainActivity.class));
    }

    /**
     * Keeps the view of the last HomepageFragment found; with none, the list lookup fails. Row 0
     * of the list's adapter is returned as the header, built by getView rather than taken from the
     * screen.
     */
    private View homeOf(MainActivity opened) {
        main = opened;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomepageFragment) v = f.getView();
        }
        lv = v.findViewById(R.id.lv);
        return lv.getAdapter().getView(0, null, lv);
    }

    private View store() throws Exception {
        View head = home(MERCHANT, MERCHANT_PSW);
        // The store name and the list come from separate loads, hence both conditions. Eleven rows
        // are the header plus a first page of ten orders.
        waitFor(() -> text(v.findViewById(R.id.storename)).length() > 0 && lv.getCount() == 11);
        return head;
    }

    private static String text(View t) {
        return ((TextView) t).getText().toString();
    }

    private static View row(ListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    /** taps a row as a finger does: the row's own click listener if it has one, else the list's item click */
    private static void tap(ListView l, int i) {
        View row = row(l, i);
        // performClick returns false when the row has no click listener, and the list's item click
        // is used instead.
        if (!row.performClick()) l.performItemClick(row, i, l.getItemIdAtPosition(i));
    }

    /** with the server down a load-more fails and says so; then the server is back */
    private void loadMoreFails(ListView l) throws Exception {
        failsWhileServerDown(() -> l.setSelection(l.getCount() - 1));
    }

    private static void refresh(View root, ListView l, int page, int all) throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field, so the listener is read by
        // reflection and called directly in place of a pull gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // After onRefresh the list must drop back to one page before loadMore grows it to all
        // again, which shows that the refresh discards the pages already loaded.
        l.setSelection(0);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(root.findViewById(R.id.refeshLayout))).onRefresh();
        waitFor(() -> l.getCount() == page);
        loadMore(l, all);
    }

    /**
     * Consumes main's next started intent, so each call matches exactly one click.
     */
    private Intent started(Class<?> type) {
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void homeShowsStoreNewsAndPagedOrders() throws Exception {
        store();
        ViewFlipper flipper = v.findViewById(R.id.flipper);
        waitFor(() -> flipper.getChildCount() == 5 && v.findViewById(R.id.rl_ye).getVisibility() == View.GONE);
        assertEquals("好味小厨(华强北商圈)", text(v.findViewById(R.id.storename)));
        assertEquals("系统维护通知", text(flipper.getChildAt(0).findViewById(R.id.tv1)));
        flipper.getChildAt(0).performClick();
        assertEquals("http://web.shop.example/News/Detail/12", started(WebviewActivity.class).getStringExtra("url"));
        // A failed load-more must not block the next one. With the server back, the list grows
        // from 11 to 14 rows, the last of them order 100001.
        loadMoreFails(lv);
        loadMore(lv, 14);
        assertEquals("订单编号：100001", text(row(lv, 13).findViewById(R.id.tv_ddbh)));
        // After a refresh the home list returns to 11 rows and loads back up to 14.
        refresh(v, lv, 11, 14);
    }

    @Test
    public void memberInArrearsLogsInAndIsAskedToRecharge() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        ((TextView) login.findViewById(R.id.login_input)).setText(NEW_MERCHANT);
        ((TextView) login.findViewById(R.id.login_password)).setText(NEW_MERCHANT_PSW);
        login.findViewById(R.id.login_commit).performClick();
        View head = homeOf(next(login, MainActivity.class));
        waitFor(() -> text(v.findViewById(R.id.ye)).length() > 0);
        settle();
        // No status tip dialog appears for this member. The amount owed shows in the ye text
        // instead.
        assertNull(dialogWith(R.id.content));
        assertEquals("您当前欠款35.5元，请及时充值", text(v.findViewById(R.id.ye)));
        // pay only shows a toast because this member has no store yet. czbtn asks about recharging
        // in a dialog whose download button leads on.
        head.findViewById(R.id.pay).performClick();
        assertEquals("请先开通店铺", ShadowToast.getTextOfLatestToast());
        head.findViewById(R.id.czbtn).performClick();
        Dialog d = dialogWith(R.id.download);
        assertEquals("您当前欠款35.5元，是否前往充值？", text(d.findViewById(R.id.tv_title)));
        // The confirm button both dismisses the dialog and makes main start RechargeActivity.
        d.findViewById(R.id.download).performClick();
        assertFalse(d.isShowing());
        RechargeActivity r = next(main, RechargeActivity.class);
        ((TextView) r.findViewById(R.id.et_money)).setText("50");
        r.findViewById(R.id.btn_pay).performClick();
        // Entering 50 and paying only shows the recharge_unpaid toast and leaves the screen open.
        assertEquals(r.getString(R.string.recharge_unpaid), ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());
    }

    @Test
    public void homeWithoutServerSaysSoAndRechargeWaitsForTheAccount() throws Exception {
        server.stop();
        // With the server stopped the account never loads, so czbtn opens no recharge dialog, and
        // failed() checks that the failure was reported.
        home(MERCHANT, MERCHANT_PSW).findViewById(R.id.czbtn).performClick();
        assertNull(dialogWith(R.id.download));
        failed(() -> { });
    }

    @Test
    public void headerButtonsOpenTheirScreens() throws Exception {
        View head = store();
        // ids and to are paired by index, and started() checks the intent of each click. Only the
        // last one, from ll_bzzx, is also checked for its URL.
        int[] ids = {R.id.pay, R.id.khgl, R.id.ddgl, R.id.xshf, R.id.ll_dpgl, R.id.cwmx, R.id.gdgn, R.id.ll_bzzx};
        Class<?>[] to = {TwoDCodeActivity.class, UserMangerActivity.class, OrderListActivivity.class, SalesReturnActivity1.class,
                StoreMessageActivity.class, FinancialRecordActivity1.class, RealNameAuthenticationActivity.class, WebviewActivity.class};
        Intent i = null;
        for (int n = 0; n < ids.length; n++) {
            head.findViewById(ids[n]).performClick();
            i = started(to[n]);
        }
        assertEquals("http://web.shop.example/News/Index", i.getStringExtra("url"));
    }

    @Test
    public void newsListIsPagedAndOpensTheNewsPage() throws Exception {
        home(MERCHANT, MERCHANT_PSW);
        waitFor(() -> ((ViewFlipper) v.findViewById(R.id.flipper)).getChildCount() > 0);
        v.findViewById(R.id.ll_zxgg).performClick();
        NewestActivity n = next(main, NewestActivity.class);
        ListView l = n.findViewById(R.id.lv);
        // The news list's first page has 10 entries, and one more loads after the failed attempt.
        // A refresh returns it to 10 and it reloads to 11.
        waitFor(() -> l.getCount() == 10);
        loadMoreFails(l);
        loadMore(l, 11);
        refresh(n.getWindow().getDecorView(), l, 10, 11);
        assertEquals("平台春节期间服务安排", text(row(l, 10).findViewById(R.id.tv_title)));
        // The item click on row 10 opens the news page with id 1 in its URL.
        l.performItemClick(row(l, 10), 10, 0);
        assertEquals("http://web.shop.example/News/Detail/1", shadowOf(n).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void orderListShowsPaidOrdersAndConfirmsOne() throws Exception {
        store().findViewById(R.id.ddgl).performClick();
        OrderListActivivity o = next(main, OrderListActivivity.class);
        ListView l = o.findViewById(R.id.lv);
        // Only paid orders appear here: 8 on the first page and 11 in all, while the home list
        // reaches 14 rows.
        waitFor(() -> l.getCount() == 8);
        loadMoreFails(l);
        loadMore(l, 11);
        String ids = "";
        for (int n = 0; n < 11; n++) ids += text(row(l, n).findViewById(R.id.tv_ddbh)).substring(5) + " ";
        // Orders come newest first, and 100010 and 100005 are left out.
        assertEquals("100013 100012 100011 100009 100008 100007 100006 100004 100003 100002 100001 ", ids);
        // btn_xf confirms in place: the server's status becomes 3 and the row reads 已确认 without
        // leaving the list.
        row(l, 0).findViewById(R.id.btn_xf).performClick();
        waitFor(() -> "已确认".equals(text(row(l, 0).findViewById(R.id.tv_status))));
        assertEquals("3", server.orderStatus("100013"));
        assertEquals("订单状态已更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderRowsOpenTheDetailWhichConfirmsAndOpenListsReload() throws Exception {
        View head = store();
        // peekNextStartedActivity does not consume the intent, so getting the same intent back
        // after tapping row 4 proves that this row opened nothing.
        Intent before = shadowOf(main).peekNextStartedActivity();
        tap(lv, 4);
        settle();
        assertSame(before, shadowOf(main).peekNextStartedActivity());
        tap(lv, 5);
        TransactionDetailActivity d = next(main, TransactionDetailActivity.class);
        assertEquals("完成", text(d.findViewById(R.id.tv_other)));
        assertEquals(View.GONE, d.findViewById(R.id.btn_xf).getVisibility());
        head.findViewById(R.id.ddgl).performClick();
        OrderListActivivity o = next(main, OrderListActivivity.class);
        ListView l = o.findViewById(R.id.lv);
        waitFor(() -> l.getCount() == 8);
        tap(l, 0);
        d = next(o, TransactionDetailActivity.class);
        // Row 0 of the order list opens order 100013, showing ￥58 and 忽略 with btn_xf available.
        assertEquals("￥58", text(d.findViewById(R.id.money)));
        assertEquals("订单编号：100013", text(d.findViewById(R.id.tv_ddbh)));
        assertEquals("忽略", text(d.findViewById(R.id.tv_other)));
        d.findViewById(R.id.btn_xf).performClick();
        waitFor(d::isFinishing);
        assertEquals("3", server.orderStatus("100013"));
        // Confirming in the detail finishes it, and both open lists reload: home row 1 and
        // order-list row 0 both hold order 100013.
        waitFor(() -> "已确认".equals(text(row(lv, 1).findViewById(R.id.tv_status)))
                && "已确认".equals(text(row(l, 0).findViewById(R.id.tv_status))));
    }

    @Test
    public void qrCodeOfTheStoreIsShownAndSaved() throws Exception {
        store().findViewById(R.id.pay).performClick();
        TwoDCodeActivity q = next(main, TwoDCodeActivity.class);
        assertEquals("好味小厨", text(q.findViewById(R.id.tv_title)));
        // The QR image is read back pixel by pixel and decoded with ZXing, and it must decode to
        // 1001.
        Bitmap b = ((BitmapDrawable) ((ImageView) q.findViewById(R.id.iv_two_code)).getDrawable()).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        assertEquals("1001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());
        ShadowContentResolver r = shadowOf(q.getContentResolver());
        // Clicking the code saves it: the first insert goes to external images as image/jpeg,
        // followed by a success toast.
        q.findViewById(R.id.iv_two_code).performClick();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, r.getInsertStatements().get(0).getUri());
        assertEquals("image/jpeg", r.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customersArePagedWithLastVisitAndEmptyView() throws Exception {
        store().findViewById(R.id.khgl).performClick();
        UserMangerActivity u = next(main, UserMangerActivity.class);
        ListView l = u.findViewById(R.id.lv);
        waitFor(() -> l.getCount() == 10);
        // Row 9 is a customer with no last visit, so its time view is hidden.
        View first = row(l, 0), idle = row(l, 9);
        assertEquals("小林", text(first.findViewById(R.id.name)));
        assertEquals("3", text(first.findViewById(R.id.xfcs)));
        assertTrue(text(first.findViewById(R.id.time)).matches("最后消费：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.GONE, idle.findViewById(R.id.time).getVisibility());
        // Handing row 9's view back as convertView for row 0 must show the time view again, so the
        // adapter resets visibility on recycled rows.
        assertEquals(View.VISIBLE, l.getAdapter().getView(0, idle, l).findViewById(R.id.time).getVisibility());
        loadMoreFails(l);
        loadMore(l, 12);
        refresh(u.getWindow().getDecorView(), l, 10, 12);
        assertEquals("13600000008", text(row(l, 10).findViewById(R.id.name)));
        assertEquals(View.GONE, u.findViewById(R.id.empty_view).getVisibility());
        // Store 502 has no customers, so the empty view must become visible.
        UserMangerActivity e = start(UserMangerActivity.class,
                new Intent(u, UserMangerActivity.class).putExtra(UserMangerActivity.STORE_ID, "502"));
        waitFor(() -> e.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }
}
