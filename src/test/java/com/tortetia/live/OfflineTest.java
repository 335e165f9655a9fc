/*
 * Checks two offline cases: without a network, a referral submit shows the offline snackbar and
 * records nothing, and a connectivity broadcast alone makes an open screen show the snackbar.
 */
package com.tortetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.tortetia.live.Activity.RaiseDisputeActivity;
import com.tortetia.live.Activity.RefferalHistory;
import com.tortetia.live.Activity.RefferalRequest;
import com.tortetia.live.Models.ReferralHistoryModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OfflineTest extends AppTestBase {

    @Test
    public void offlineActionShowsSnackbarAndSendsNothing() {
        signIn();
        network(false);
        RefferalRequest a = launch(RefferalRequest.class, null);
        type(a, R.id.input_friend_name, "Offline Friend");
        type(a, R.id.input_friend_number, "7000000001");
        click(a, R.id.refferal);
        assertEquals("Device Not ! Connected to Internet", waitForSnackbar(a));

        network(true);
        // With the network back, the history loads and no row carries the offline number, so the
        // offline submit left no referral behind.
        final RefferalHistory h = launch(RefferalHistory.class, null);
        waitFor(() -> !h.historyList.isEmpty());
        for (ReferralHistoryModel row : h.historyList) {
            assertNotEquals("7000000001", row.getReferralMobile());
        }
    }

    @Test
    public void connectivityChangeTellsTheListeningScreen() {
        signIn();
        RaiseDisputeActivity a = launch(RaiseDisputeActivity.class, null);
        // No snackbar is shown at first, so the one found below comes from the broadcast.
        assertNull(a.findViewById(R.id.snackbar_text));
        network(false);
        // Only the network state and this broadcast change, so the screen must be listening for
        // connectivity itself.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("Device Not ! Connected to Internet", waitForSnackbar(a));
    }
}
