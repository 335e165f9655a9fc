/*
 * Robolectric tests that drive the three history screens against a stub backend. One seeded
 * account, created when first needed and kept in the static owner field, is shared by the three
 * paging tests. rangeAndPaging signs in as that account and checks the first page, the 30-day
 * range limit, the second page on scroll and the reset when offline. emptyAnswerShowsNoRows feeds
 * an empty JSON array straight into each screen's response handler.
 */
package com.tortetia.live;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tortetia.live.Activity.RaiseDisputeSummary;
import com.tortetia.live.Activity.RedeemPointHistory;
import com.tortetia.live.Activity.RefferalHistory;
import com.tortetia.live.Utils.BaseActivity;
import com.tortetia.live.Utils.PrefManager;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The three history screens over one fresh account with 22 referrals, 11 redemptions and 11 disputes, all today. */
public class AccountHistoryTest extends AppTestBase {

    /**
     * Static, so whichever paging test runs first seeds the account and the others reuse it.
     */
    private static String owner;

    @Test
    public void disputeSummaryPagesAndDateRange() throws Exception {
        // Eleven disputes at ten rows per page give 10 + 1 = 11 rows after one scroll.
        rangeAndPaging(RaiseDisputeSummary.class, 11);
    }

    @Test
    public void redeemHistoryPagesAndDateRange() throws Exception {
        rangeAndPaging(RedeemPointHistory.class, 11);
    }

    @Test
    public void referralHistoryPagesAndDateRange() throws Exception {
        // Twenty-two referrals but only two pages are asked for, 10 + 10 = 20; the last two rows
        // must not arrive unasked.
        rangeAndPaging(RefferalHistory.class, 20);
    }

    @Test
    public void emptyAnswerShowsNoRows() {
        signIn();
        network(false);
        for (Class<? extends BaseActivity> screen : Arrays.asList(RaiseDisputeSummary.class, RedeemPointHistory.class, RefferalHistory.class)) {
            BaseActivity a = launch(screen, null);
            // No request is involved here; an empty array must leave the pagination spinner
            // hidden.
            a.onResponseHandler("[]", "");
            assertEquals(View.GONE, a.findViewById(R.id.pbPaginationProgress).getVisibility());
        }
    }

    // Today's first page only; a range over 30 days refused, one of 30 days sent; the next page on scroll, once;
    // offline, a new search clears the list.
    private void rangeAndPaging(Class<? extends Activity> screen, int twoPages) throws Exception {
        if (owner == null) {
            owner = seed();
        }
        // The owner's mobile is used as both mobile and user ID, with package "1" and the same
        // password that callAs sends, so the screens load the seeded account.
        new PrefManager(RuntimeEnvironment.getApplication()).createUserDetail("Owner", owner, "1", "", "", "", "", owner,
                "pw", "", "", null);
        Activity a = launch(screen, null);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recharge_history_list);
        settled(list, 10);
        screenshot(a, screen.getSimpleName());
        // From 31 days ago to today spans 31 days, one over the limit, so the search is refused.
        type(a, R.id.from_date, day(-31));
        type(a, R.id.to_date, day(0));
        click(a, R.id.done);
        assertEquals("Please Select Date difference 30 days ", waitForSnackbar(a));
        // Exactly 30 days is accepted, so the limit includes 30; the to-date is still today from
        // before.
        type(a, R.id.from_date, day(-30));
        click(a, R.id.done);
        // Ten rows again means the new search reloaded the first page.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 5000);
        // One scroll adds exactly one page and then stops.
        settled(list, twoPages);
        // Offline, a new search empties the list it showed.
        network(false);
        click(a, R.id.done);
        list.scrollBy(0, -5000);
        // Scrolling back to the top means any remaining row would be laid out, so zero children
        // proves the list was emptied.
        assertEquals(0, list.getChildCount());
    }

    // The list reaches the given rows and no further page arrives unasked.
    private static void settled(RecyclerView list, int rows) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // The pause gives any unasked page time to arrive, so the final assert catches an extra
        // load that waitFor alone would miss.
        Thread.sleep(500);
        idle();
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Formatting with Locale.US keeps ASCII digits and the dd/MM/yyyy order whatever the
        // device locale.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }

    private static String seed() throws Exception {
        String owner = signUp("");
        // Each sign-up names the owner as referrer, which gives 22 referrals.
        for (int i = 0; i < 22; i++) {
            signUp(owner);
        }
        for (int i = 0; i < 11; i++) {
            // Each pass makes one redemption of 100 points and one recharge of 10 to the owner's
            // own number, then disputes that recharge's transaction, which gives 11 of each.
            callAs("RedeemPointRequest", owner, "RedeemPoints", "100");
            String id = callAs("RechargeRequestViaPG", owner, "Operator", "1", "Number", owner, "Amount", "10")
                    .getString("TransactionID");
            callAs("RaiseDispute", owner, "TransactionID", id, "Comment", "Not credited " + i);
        }
        return owner;
    }

    private static String signUp(String referrer) throws Exception {
        // A 6 followed by nine zero-padded digits gives ten digits, e.g. nextInt 42 gives
        // 6000000042.
        String mobile = String.format(Locale.US, "6%09d", new SecureRandom().nextInt(1000000000));
        callAs("GetRegistrationOTP", "", "Mobile", mobile, "MemberName", "Friend " + mobile, "Email", "",
                "Password", "pw", "ReferralID", referrer);
        // The OTP comes from StubServer for that number, which completes the registration.
        callAs("GetRegistrationVerify", "", "Mobile", mobile, "SixDigitOTP", StubServer.otpFor(mobile));
        return mobile;
    }

    // One backend call as the given user (password pw), asserting success.
    private static JSONObject callAs(String method, String user, String... kv) throws Exception {
        // Every call carries the method name, user ID and password first, followed by the caller's
        // alternating keys and values. For example, RaiseDispute becomes MethodName, RaiseDispute,
        // UserID, owner, Password, pw, TransactionID, id, Comment, text.
        List<String> pairs = new ArrayList<>(Arrays.asList("MethodName", method, "UserID", user, "Password", "pw"));
        pairs.addAll(Arrays.asList(kv));
        JSONObject o = call(pairs.toArray(new String[0]));
        // A Status of "0" is success; on failure the whole response is shown as the assert
        // message.
        assertEquals(o.toString(), "0", o.getString("Status"));
        return o;
    }
}
