package com.evlebex.dlw.mystore_buiness.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.AppTestCase;
import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.ui.activity.MainActivity;
import com.evlebex.dlw.mystore_buiness.ui.activity.WebviewActivity;

import org.junit.Test;

// The find tab's discover list and its articles; the me tab's pages.
public class MainTabsTest extends AppTestCase {

    @Test
    public void findTabListsDiscoverWithDaysAgoAndOpensArticle() throws Exception {
        MainActivity main = tab(1);
        final ListView lv = fragment(main, FindFragment.class).getView().findViewById(R.id.lv);
        waitFor(() -> lv.getCount() == 10);
        failsWhileServerDown(() -> lv.setSelection(9));
        loadMore(lv, 11);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("夏季饮品销售技巧", ((TextView) row.findViewById(R.id.tv)).getText().toString());
        assertEquals("2天前", ((TextView) row.findViewById(R.id.time)).getText().toString());
        lv.performItemClick(row, 1, 0);
        WebviewActivity web = next(main, WebviewActivity.class);
        assertEquals("夏季饮品销售技巧", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        WebView wv = web.findViewById(R.id.webview);
        assertEquals("<p>冰饮搭配套餐更受欢迎。</p>", shadowOf(wv).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void meTabOpensAccountContactAboutAndHelpPages() throws Exception {
        MainActivity main = tab(2);
        View me = fragment(main, AccountFragment.class).getView();
        int[] ids = {R.id.acountmanger, R.id.lxwm1, R.id.gydl1, R.id.bzwm};
        String[] urls = {"http://web.shop.example/Account/MemberAccount/1001",
                "https://static.meiqia.com/dist/standalone.html?eid=YOUR_MEIQIA_EID",
                "http://web.shop.example/News/Detail/8?returnUrl=Account/MemberIndex", "http://web.shop.example/News/Index"};
        for (int i = 0; i < ids.length; i++) {
            me.findViewById(ids[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(WebviewActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(urls[i], started.getStringExtra(WebviewActivity.URL));
        }
    }

    private MainActivity tab(int position) throws Exception {
        loggedInAs(MERCHANT, MERCHANT_PSW);
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(position).performClick();
        idle();
        return main;
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
