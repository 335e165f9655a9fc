/*
 * Checks the recharge history screen against recharges created directly on the server. It covers
 * row contents and order, retry buttons that reopen the matching recharge screen with its values,
 * paging by scrolling, and the date range checks. open waits for the first row. scrollForPage,
 * waitForRows and row all read the same RecyclerView, and recharge seeds the data before a screen
 * is opened.
 */
package com.tortetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortetia.live.Activity.DTHActivity;
import com.tortetia.live.Activity.MobileActivity;
import com.tortetia.live.Activity.RechargeHistory;
import com.tortetia.live.Models.RechargeHistoryList;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

public class RechargeHistoryTest extends AppTestBase {

    @Before
    public void setUp() {
        signIn();
    }

    @Test
    public void todaysRowsShowAndRetryReopensTheirScreens() throws Exception {
        String dth = recharge("41", "3011112222", "350", "7");
        String mobile = recharge("1", "9811112222", "55", "5");
        RechargeHistory history = open();
        // Rows are newest first: the mobile recharge, made second, is row 0, and the earlier DTH
        // one is row 1.
        assertEquals(mobile, history.historyList.get(0).getTransID());
        assertEquals(dth, history.historyList.get(1).getTransID());
        View row = row(history, 0);
        assertEquals("9811112222", ((TextView) row.findViewById(R.id.recharge_mobile)).getText().toString());
        assertEquals("(Airtel)", ((TextView) row.findViewById(R.id.recharge_operator)).getText().toString());
        assertEquals("Recharge Pending", ((TextView) row.findViewById(R.id.recharge_status)).getText().toString());
        screenshot(history, "recharge-history");

        // Retry passes the row's number, operator, circle and amount as string extras, with the
        // amount at two decimals, so 350 becomes 350.00.
        row(history, 1).findViewById(R.id.retry_btn).performClick();
        Intent retry = started(history, DTHActivity.class);
        assertEquals("3011112222", retry.getStringExtra("number"));
        assertEquals("41", retry.getStringExtra("operator"));
        assertEquals("7", retry.getStringExtra("circle"));
        assertEquals("350.00", retry.getStringExtra("amount"));

        row.findViewById(R.id.retry_btn).performClick();
        // The mobile retry is launched to see its effect. The screen selects operator 1 and circle
        // 5 from the extras once its lists load, then shows the number, amount and operator name.
        final MobileActivity screen = launch(MobileActivity.class, started(history, MobileActivity.class));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.operatorId == 1 && screen.circleId == 5;
            }
        });
        assertEquals("9811112222", text(screen, R.id.input_mobile_number));
        assertEquals("55.00", text(screen, R.id.input_amount));
        assertEquals("Airtel", text(screen, R.id.operator_name));
    }

    @Test
    public void scrollingLoadsMorePagesAlsoAfterANewSearch() throws Exception {
        // Twelve recharges exceed the first page of 10 rows, so scrolling must fetch more.
        for (int i = 0; i < 12; i++) {
            recharge("2", "98000000" + (10 + i), "20", "3");
        }
        RechargeHistory history = open();
        assertEquals(10, history.historyList.size());
        List<String> firstTwoPages = scrollForPage(history);
        assertTrue(firstTwoPages.size() > 10);

        // The first ten characters of a row's date time give today's date in the form the date
        // fields accept.
        String today = history.historyList.get(0).getDateTime().substring(0, 10);
        type(history, R.id.from_date, today);
        type(history, R.id.to_date, today);
        click(history, R.id.done);
        waitForRows(history, 10);
        // A new search restarts paging, so scrolling after it yields the same ids as before the
        // search, with no rows lost or doubled.
        assertEquals(firstTwoPages, scrollForPage(history));
    }

    @Test
    public void dateRangeIsChecked() {
        RechargeHistory history = open();
        click(history, R.id.done);
        // A search with no dates is refused.
        assertEquals("Please Select From Date", waitForSnackbar(history));

        pick(history, R.id.from_date, 2020, 0, 1);
        // 1 January to 15 March spans more than 30 days and is refused. 1 January to 15 January
        // passes the range check, finds nothing and empties the list.
        pick(history, R.id.to_date, 2020, 2, 15);
        assertEquals("1/1/2020", text(history, R.id.from_date));
        click(history, R.id.done);
        waitForSnackbarText(history, "Please Select Date difference 30 days ");

        pick(history, R.id.to_date, 2020, 0, 15);
        click(history, R.id.done);
        waitForSnackbarText(history, "No Record Found");
        assertEquals(0, history.historyList.size());
    }

    private static RechargeHistory open() {
        RechargeHistory history = launch(RechargeHistory.class, null);
        // Waiting for at least one row shows that the signed-in user's data has arrived.
        waitForRows(history, 1);
        return history;
    }

    private static void waitForRows(final RechargeHistory history, final int count) {
        final RecyclerView list = (RecyclerView) history.findViewById(R.id.recharge_history_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may still be null before the first load, and count is a minimum
                // because later pages may already have landed.
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= count;
            }
        });
    }

    /** Scrolls to the end of the list and returns the transaction ids once the next page has landed. */
    private static List<String> scrollForPage(RechargeHistory history) {
        final RecyclerView list = (RecyclerView) history.findViewById(R.id.recharge_history_list);
        final int before = list.getAdapter().getItemCount();
        // Scrolling far past the end reaches the last row. Waiting for one row more than before
        // confirms that the next page landed.
        list.scrollBy(0, 100000);
        idle();
        waitForRows(history, before + 1);
        return ids(history);
    }

    private static List<String> ids(RechargeHistory history) {
        List<String> ids = new ArrayList<>();
        for (RechargeHistoryList h : history.historyList) {
            ids.add(h.getTransID());
        }
        return ids;
    }

    private static View row(RechargeHistory history, int position) {
        RecyclerView list = (RecyclerView) history.findViewById(R.id.recharge_history_list);
        // A RecyclerView keeps holders only for laid-out rows, so the row is scrolled into view
        // and laid out before its holder is fetched.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void pick(RechargeHistory history, int field, int year, int month, int day) {
        click(history, field);
        DatePickerDialog picker = (DatePickerDialog) history.getFragmentManager().findFragmentByTag(RechargeHistory.DATEPICKER_TAG);
        // Calls onDateSet directly with a zero-based month, and the clicked field receives the
        // date, so 2020, 0, 1 shows 1/1/2020.
        history.onDateSet(picker, year, month, day);
        picker.dismiss();
        idle();
    }

    private static void waitForSnackbarText(final RechargeHistory history, final String expected) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The snackbar view is looked up on every check because it may not exist yet, and
                // its text must match exactly, trailing space included.
                View view = history.getWindow().getDecorView().findViewById(R.id.snackbar_text);
                return view != null && expected.equals(((TextView) view).getText().toString());
            }
        });
    }

    /** A gateway recharge left pending, straight on the server: a history row of today. */
    private static String recharge(String operator, String number, String amount, String circle) throws Exception {
        // Uses the signed-in user's MOBILE and PASSWORD, and the returned TransactionID is what
        // history rows report through getTransID.
        return call("MethodName", "RechargeRequestViaPG", "UserID", MOBILE, "Password", PASSWORD, "Operator", operator,
                "Number", number, "Amount", amount, "Circle", circle).getString("TransactionID");
    }
}
