/*
 * Checks point redemption from two screens of the same signed-in account. The first screen's local
 * checks refuse three bad entries. A second screen then redeems all but 50 points. The first
 * screen still shows the old total, so its later request is refused by the server with a snackbar.
 * The redemption is then expected at the top of the history list, and a fresh screen shows 50
 * points left.
 */
package com.tortetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortetia.live.Activity.RedeemPointHistory;
import com.tortetia.live.Activity.RedeemPointRequest;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RedeemTest extends AppTestBase {

    @Test
    public void limitsRefusedValidRedeemRecordedAndShownInHistory() throws Exception {
        signIn();
        RedeemPointRequest a = open();
        // The earned total is read back from the label by cutting off its prefix, so "Earnings
        // Points: 300" gives 300.
        int points = Integer.parseInt(text(a, R.id.referralPoints).substring("Earnings Points: ".length()));
        assertEquals("Minimum Redeem Point: 100", text(a, R.id.minRedeemPoints));
        assertEquals("You Get RS. 10 Rupees Every 100 Points Redeem", text(a, R.id.pointsInRupee));
        screenshot(a, "RedeemPointRequest");
        // The three entries are below the minimum, one above what was earned, and empty. Each must
        // be refused on the click itself, because the error and toast are checked without any
        // wait.
        for (String entry : new String[]{"99", String.valueOf(points + 1), ""}) {
            type(a, R.id.input_redeem_point, entry);
            click(a, R.id.redeemPoints);
            assertEquals("Minimum Redeem Point: 100", ((EditText) a.findViewById(R.id.input_redeem_point)).getError().toString());
            assertEquals("Minimum Redeem Point 100 Your Earning Points " + points, ShadowToast.getTextOfLatestToast());
        }

        // Another screen redeems all but 50 points; the first one, still showing the old points, is refused by the server.
        final RedeemPointRequest b = open();
        type(b, R.id.input_redeem_point, String.valueOf(points - 50));
        click(b, R.id.redeemPoints);
        waitFor(b::isFinishing);
        // With 300 points, 250 are redeemed at 10 points a rupee, giving 25.0. Locale.US formats
        // this as "25.00" with a dot whatever the default locale is.
        assertEquals((points - 50) + " points redeemed for Rs. " + String.format(Locale.US, "%.2f", (points - 50) / 10.0),
                ShadowToast.getTextOfLatestToast());
        type(a, R.id.input_redeem_point, "100");
        click(a, R.id.redeemPoints);
        // The label on screen a still allows 100, so the click passes the local check and the
        // refusal arrives later.
        assertEquals("You have only 50 points", waitForSnackbar(a));
        assertFalse(a.isFinishing());

        RedeemPointHistory h = launch(RedeemPointHistory.class, null);
        final RecyclerView list = (RecyclerView) h.findViewById(R.id.recharge_history_list);
        // The history loads asynchronously, so the rows are only read once at least one child is
        // laid out.
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        // The redemption just made is expected in row 0.
        assertEquals(String.valueOf(points - 50), ((TextView) row.findViewById(R.id.redeemPoint)).getText().toString());
        assertEquals("Earnings Points: 50", text(open(), R.id.referralPoints));
    }

    /**
     * The points label is filled only after a reply, so callers wait here before parsing it.
     */
    private static RedeemPointRequest open() {
        final RedeemPointRequest a = launch(RedeemPointRequest.class, null);
        waitFor(() -> text(a, R.id.referralPoints).length() > 0);
        return a;
    }
}
