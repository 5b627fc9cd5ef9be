/*
 * Opens the account page from MainActivity's third bottom tab and checks how WebviewActivity's
 * WebViewClient treats links. An ordinary link loads in the same WebView and leaves the activity
 * open. The LogOut address ends the session: the member id is cleared, both activities finish and
 * StartActivity starts.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.evlebex.dlw.mystore_buiness.AppTestCase;
import com.evlebex.dlw.mystore_buiness.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import and.utils.data.file2io2data.SharedUtils;

// Web pages (HTML pages: MainTabsTest): a web page from a URL; its LogOut link logs out to StartActivity and closes MainActivity (message 0).
public class WebviewTest extends AppTestCase {

    @Test
    public void accountPageLogOutLinkLogsOutAndClosesMain() throws Exception {
        loggedInAs(MERCHANT, MERCHANT_PSW);
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(2).performClick();
        // Idling after the click on bottom_tab's child 2, the third tab, lets the tab switch
        // finish before R.id.acountmanger is looked up.
        idle();
        main.findViewById(R.id.acountmanger).performClick();
        WebviewActivity web = next(main, WebviewActivity.class);
        WebView view = web.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(view);
        assertEquals("http://web.shop.example/Account/MemberAccount/1001", shadow.getLastLoadedUrl());
        String link = "http://web.shop.example/News/Index";
        // Returning true means the client loaded the link itself, which getLastLoadedUrl confirms.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, link));
        assertEquals(link, shadow.getLastLoadedUrl());
        assertFalse(web.isFinishing());
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://web.shop.example/Account/LogOut");
        // The finishing of MainActivity and the cleared member id only show after the looper runs.
        idle();
        assertTrue(web.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals("", SharedUtils.getMemberId());
        assertEquals(StartActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }
}
