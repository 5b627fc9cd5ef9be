/*
 * Checks both cash-back activities against the server's figures for MERCHANT. SalesReturnActivity1
 * holds a ViewPager of two record fragments, whose RecyclerViews rv() finds through the fragment
 * manager. The daily list and the W-coin list each load ten rows, and the W-coin list loads
 * another page when scrolled to its end. toGo() builds the total line that both activities must
 * show.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.AppTestCase;
import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.ui.fragment.EveryDayReturnRecordFragment;
import com.evlebex.dlw.mystore_buiness.ui.fragment.WcoinDetailRecordFragment;

import org.junit.Test;

// Cash-back totals, daily and W-coin records (paged), explanation page; the older twin's totals.
public class SalesReturnTest extends AppTestCase {

    /**
     * The fixed text on either side of the amount 176.0 comes from the zxf1 and zxf2 resources.
     */
    private String toGo(android.app.Activity a) {
        return a.getString(R.string.zxf1) + "176.0" + a.getString(R.string.zxf2);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no fragment of that type is attached. A matching fragment whose view is
     * not created yet would throw here.
     */
    private static RecyclerView rv(SalesReturnActivity1 a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (RecyclerView) f.getView().findViewById(R.id.rv);
        }
        return null;
    }

    @Test
    public void homeOpensCashBackWithTotalsRecordsAndExplanation() throws Exception {
        loggedInAs(MERCHANT, MERCHANT_PSW);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.xshf).performClick();
        final SalesReturnActivity1 a = next(main, SalesReturnActivity1.class);
        waitFor(() -> text(a, R.id.progress).equals("41%"));
        assertEquals(toGo(a), text(a, R.id.zxf));
        assertEquals(41, ((ProgressBar) a.findViewById(R.id.my_progress)).getProgress());
        assertEquals("18" + a.getString(R.string.ge), text(a, R.id.xtzwb));
        final RecyclerView days = rv(a, EveryDayReturnRecordFragment.class);
        waitFor(() -> days.getChildCount() > 0);
        assertEquals(10, days.getAdapter().getItemCount());
        assertEquals("2.35" + a.getString(R.string.yuan), ((TextView) days.getChildAt(0).findViewById(R.id.tv_num)).getText());

        ((ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.magic_indicator)).getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        // The click above goes to child 1 of the tab container inside the indicator's first child,
        // which must move the pager to page 1, the W-coin records.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        final RecyclerView coins = rv(a, WcoinDetailRecordFragment.class);
        waitFor(() -> coins.getAdapter().getItemCount() == 10);
        // The adapter can report ten items before the rows are laid out, so the looper is idled
        // before child 0 is read.
        idle();
        assertEquals("+2" + a.getString(R.string.ge), ((TextView) coins.getChildAt(0).findViewById(R.id.tv_num)).getText());
        failsWhileServerDown(() -> coins.scrollToPosition(9));
        // Scrolling back to the top first makes the next scrollToPosition(9) an actual move. The
        // end-of-list load then fires again after the failed attempt and takes the count from 10
        // to 11.
        coins.scrollToPosition(0);
        idle();
        coins.scrollToPosition(9);
        waitFor(() -> coins.getAdapter().getItemCount() == 11);

        a.findViewById(R.id.xxsm).performClick();
        assertEquals("http://web.example/News/Detail/16", next(a, WebviewActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void olderTwinShowsTheSameTotals() throws Exception {
        loggedInAs(MERCHANT, MERCHANT_PSW);
        final SalesReturnActivity a = start(SalesReturnActivity.class);
        waitFor(() -> text(a, R.id.zxf).equals(toGo(a)));
        assertEquals(41, ((ProgressBar) a.findViewById(R.id.my_progress)).getProgress());
        // The older activity shows 17 in tv_qywb, where the newer one shows 18 in xtzwb.
        assertEquals("17", text(a, R.id.tv_qywb));
    }
}
