/*
 * Covers the referral screens for the seeded account. The first test checks the share screen's
 * referral details and the send intent wrapped in a chooser. The second checks the retry path when
 * the screen is opened offline. The last two submit the refer form, first with bad fields and then
 * with a fresh number. That number must then appear in the referral history.
 */
package com.tortetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortetia.live.Activity.RefferalHistory;
import com.tortetia.live.Activity.RefferalRequest;
import com.tortetia.live.Activity.ShareEarn;

import java.security.SecureRandom;
import java.util.Locale;

import org.junit.Test;

public class ReferralTest extends AppTestBase {

    @Test
    public void shareEarnShowsReferralDetailsAndSharesTheMessage() throws Exception {
        signIn();
        final ShareEarn a = launch(ShareEarn.class, null);
        // The code label is filled from a reply, so the other fields are read only once it is
        // non-empty.
        waitFor(() -> text(a, R.id.refferalCode).length() > 0);
        screenshot(a, "ShareEarn");
        assertEquals("REF1001", text(a, R.id.refferalCode));
        assertEquals("Earn 50 points for every friend who signs up with your code", text(a, R.id.referral_msg));
        assertEquals("MAX REFERRAL: 10", text(a, R.id.maxReferral));
        // Only the form of the points label is checked, since other tests change the balance.
        assertTrue(text(a, R.id.referralPoints).matches("Earnings Points: \\d+"));

        click(a, R.id.shareBtn);
        // Sharing starts a chooser, and the actual ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Sign up with my referral code REF1001 and recharge in seconds.", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareEarnRetryLoadsOnceOnline() {
        signIn();
        network(false);
        final ShareEarn a = launch(ShareEarn.class, null);
        // With the network off, loading fails with this snackbar. Its action is then tapped once
        // the network is back on.
        assertEquals("Device Not ! Connected to Internet", waitForSnackbar(a));
        network(true);
        click(a, R.id.snackbar_action);
        waitFor(() -> text(a, R.id.refferalCode).equals("REF1001"));
    }

    @Test
    public void referFriendChecksAndServerRefusal() {
        signIn();
        RefferalRequest a = launch(RefferalRequest.class, null);
        click(a, R.id.refferal);
        assertEquals("Enter Friend Name", error(a, R.id.input_friend_name));
        type(a, R.id.input_friend_name, "Ravi Kumar");
        type(a, R.id.input_friend_number, "abc");
        // "abc" fails the field check. "12345" passes it and is refused afterwards with a snackbar
        // that the test must wait for.
        click(a, R.id.refferal);
        assertEquals("Not a Valid Mobile Number", error(a, R.id.input_friend_number));
        type(a, R.id.input_friend_number, "12345");
        click(a, R.id.refferal);
        assertEquals("Enter Valid Mobile Number", waitForSnackbar(a));
    }

    @Test
    public void referredFriendShowsInReferralHistory() {
        signIn();
        // nextInt gives 0 to 999,999,999, and "%09d" pads it to nine digits, so 42 becomes
        // "7000000042". The number is fresh on each run, so a friend referred in an earlier run is
        // not reused.
        String mobile = String.format(Locale.US, "7%09d", new SecureRandom().nextInt(1000000000));
        RefferalRequest a = launch(RefferalRequest.class, null);
        type(a, R.id.input_friend_name, "Ravi Kumar");
        type(a, R.id.input_friend_number, mobile);
        type(a, R.id.input_email, "ravi@example.com");
        click(a, R.id.refferal);
        assertEquals("Referral sent to Ravi Kumar, share your code REF1001", waitForSnackbar(a));

        RefferalHistory h = launch(RefferalHistory.class, null);
        final RecyclerView list = (RecyclerView) h.findViewById(R.id.recharge_history_list);
        // The history loads asynchronously, and the friend just referred is expected in row 0.
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals(mobile, ((TextView) row.findViewById(R.id.referralMobile)).getText().toString());
        assertEquals("ravi@example.com", ((TextView) row.findViewById(R.id.referralEmail)).getText().toString());
    }
}
