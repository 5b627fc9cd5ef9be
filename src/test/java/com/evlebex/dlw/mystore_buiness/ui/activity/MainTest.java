/*
 * Drives MainActivity against the test server from AppTestCase. Each test first stores a login
 * with loggedInAs and then starts the activity. The startup re-login, the status lookup and the
 * version check all run asynchronously, so results are awaited with waitFor, or with settle when
 * something must not appear. The server's version setting decides whether an update dialog shows
 * and whether it can be cancelled.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.AppTestCase;
import com.evlebex.dlw.mystore_buiness.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import and.utils.data.file2io2data.SharedUtils;

// Main screen: silent re-login (failure logs out), account-status tip, update check, back key asks before leaving.
public class MainTest extends AppTestCase {

    @Test
    public void failedReloginLogsOutToStart() throws Exception {
        // A literal password is stored here instead of MERCHANT_PSW. The test expects the re-login
        // on start to be refused, which must finish MainActivity, open StartActivity and clear the
        // member id to an empty string.
        loggedInAs(MERCHANT, "shop2023");
        MainActivity main = start(MainActivity.class);
        next(main, StartActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("", SharedUtils.getMemberId());
    }

    @Test
    public void statusTipAndForcedUpdateWithoutCancel() throws Exception {
        loggedInAs(BLOCKED_MERCHANT, BLOCKED_MERCHANT_PSW);
        // The second argument marks the update as forced, so the dialog must hide its cancel
        // button and the download must not finish the activity.
        server.setAppVersion("1.0.1", true);
        MainActivity main = start(MainActivity.class);
        // The status tip and the update dialog come from separate calls, so the wait ends only
        // once dialogs holding both views are found.
        waitFor(() -> dialogWith(R.id.content) != null && dialogWith(R.id.download) != null);
        assertEquals(server.member(BLOCKED_MERCHANT).get("Remark"), text(dialogWith(R.id.content), R.id.content));
        Dialog update = dialogWith(R.id.download);
        assertEquals("修复已知问题\r\n优化订单列表\r\n", text(update, R.id.description_text));
        assertEquals(View.GONE, update.findViewById(R.id.cancel).getVisibility());
        update.findViewById(R.id.download).performClick();
        // The download button starts an activity whose intent data is the APK address.
        assertEquals("http://web.shop.example/app/merchant.apk", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void optionalUpdateCancelsAndBackAsksBeforeLeaving() throws Exception {
        loggedInAs(MERCHANT, MERCHANT_PSW);
        server.setAppVersion("1.1.0", false);
        MainActivity main = start(MainActivity.class);
        waitFor(() -> dialogWith(R.id.download) != null);
        Dialog update = dialogWith(R.id.download);
        update.findViewById(R.id.cancel).performClick();
        assertFalse(update.isShowing());
        // Each call to back() raises a fresh exit question, so the second call after the negative
        // answer works on a new dialog, and only its positive button finishes the activity.
        AlertDialog ask = back(main);
        assertEquals("确认退出吗？", text(ask, android.R.id.message));
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
        back(main).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateComparesVersionsPartByPart() throws Exception {
        loggedInAs(MERCHANT, MERCHANT_PSW);
        server.setAppVersion("0.99.0", false);
        start(MainActivity.class);
        // A dialog that must not appear can't be waited for, so pending work is settled before
        // asserting that there is none. The two-part "1.1" must then still count as newer.
        settle();
        assertNull(dialogWith(R.id.download));
        server.setAppVersion("1.1", false);
        start(MainActivity.class);
        waitFor(() -> dialogWith(R.id.download) != null);
    }

    private static AlertDialog back(MainActivity main) {
        // onKeyDown must report the back key as consumed, and the exit question is then the latest
        // dialog Robolectric recorded.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
