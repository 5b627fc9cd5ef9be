/*
 * Exercises RealNameAuthenticationActivity in two ways. The first test opens it through
 * MainActivity's R.id.gdgn. It follows a record from status smrz_5 through a corrected ID number
 * to a resubmitted record shown as smrz_6. The second test presses R.id.tv_other again and again
 * on an empty form to pin down which toast each missing or wrong field yields.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.AppTestCase;
import com.evlebex.dlw.mystore_buiness.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// Real-name authentication from the home header: status from the server's record, field checks, submit.
public class RealNameAuthTest extends AppTestCase {

    @Test
    public void rejectedRecordIsShownFixedAndResubmitted() throws Exception {
        loggedInAs(NEW_MERCHANT, NEW_MERCHANT_PSW);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.gdgn).performClick();
        final RealNameAuthenticationActivity a = next(main, RealNameAuthenticationActivity.class);
        // The status label fills in only after the record loads, so the wait compares it with
        // smrz_5 before the pre-filled name is read.
        waitFor(() -> text(a, R.id.tv_status).equals(a.getString(R.string.smrz_5)));
        assertEquals("刘强", text(a, R.id.et_realname));
        set(a, R.id.et_id, "44030519900202123");
        // The 17-character number set above is refused with the qsrzqgsdsfzhm toast. Adding a
        // lower-case x makes 18 characters, which is accepted and finishes the activity.
        a.findViewById(R.id.tv_other).performClick();
        assertEquals(a.getString(R.string.qsrzqgsdsfzhm), ShadowToast.getTextOfLatestToast());
        set(a, R.id.et_id, "44030519900202123x");
        a.findViewById(R.id.tv_other).performClick();
        waitFor(a::isFinishing);
        // Reopening shows the stored record: status smrz_6, the submitted number, a disabled ID
        // field and a hidden submit view.
        final RealNameAuthenticationActivity b = start(RealNameAuthenticationActivity.class);
        waitFor(() -> text(b, R.id.tv_status).equals(b.getString(R.string.smrz_6)));
        assertEquals("44030519900202123x", text(b, R.id.et_id));
        assertFalse(b.findViewById(R.id.et_id).isEnabled());
        assertFalse(b.findViewById(R.id.tv_other).isShown());
    }

    @Test
    public void emptyFieldsAndIdCardAreCheckedInOrder() throws Exception {
        loggedInAs(MERCHANT, MERCHANT_PSW);
        RealNameAuthenticationActivity a = start(RealNameAuthenticationActivity.class);
        // The three arrays are read in step: click i must show toasts[i], and then fields[i] gets
        // values[i]. Traced: empty name, then empty ID, then the 19-digit ID is refused and
        // replaced by a 15-digit one that passes, then kuyh, then khyh. The sixth click sets
        // nothing because fields has five entries, so khzhhkwk is the last check reached.
        int[] fields = {R.id.et_realname, R.id.et_id, R.id.et_id, R.id.kuyh, R.id.khyh};
        String[] values = {"张明", "4403041988010112345", "440304880101123", "6225", "招商银行"};
        int[] toasts = {R.string.zsxmbkwk, R.string.sfzbkwk, R.string.qsrzqgsdsfzhm, R.string.yhkhbkwk,
                R.string.khyhhkwk, R.string.khzhhkwk};
        for (int i = 0; i < toasts.length; i++) {
            a.findViewById(R.id.tv_other).performClick();
            assertEquals(a.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                set(a, fields[i], values[i]);
            }
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void set(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }
}
