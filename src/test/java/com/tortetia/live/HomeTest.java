/*
 * Checks the home screen in two ways. The first test covers the wallet balance shown at start and
 * again after a top-up is paid while the screen is paused. The second checks that each service
 * tile and each menu row starts its own screen. The balance test reaches the server through call
 * and reportPaid from the base class, then pauses and resumes one ActivityController so the same
 * activity reloads.
 */
package com.tortetia.live;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.tortetia.live.Activity.AddMoneyInWallet;
import com.tortetia.live.Activity.ChangePassword;
import com.tortetia.live.Activity.ChangePin;
import com.tortetia.live.Activity.ContactUs;
import com.tortetia.live.Activity.DTHActivity;
import com.tortetia.live.Activity.DatacardActivity;
import com.tortetia.live.Activity.ElectricityActivity;
import com.tortetia.live.Activity.FundRequestActivity;
import com.tortetia.live.Activity.GASActivity;
import com.tortetia.live.Activity.InsuranceActivity;
import com.tortetia.live.Activity.LandlineActivity;
import com.tortetia.live.Activity.MainActivity;
import com.tortetia.live.Activity.MobileActivity;
import com.tortetia.live.Activity.RaiseDisputeActivity;
import com.tortetia.live.Activity.RaiseDisputeSummary;
import com.tortetia.live.Activity.RechargeHistory;
import com.tortetia.live.Activity.RedeemPointHistory;
import com.tortetia.live.Activity.RedeemPointRequest;
import com.tortetia.live.Activity.RefferalHistory;
import com.tortetia.live.Activity.RefferalRequest;
import com.tortetia.live.Activity.ShareEarn;
import com.tortetia.live.Controller.AppController;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


/** Home (MainActivity): wallet balance, service tiles, the list of other screens. */
public class HomeTest extends AppTestBase {

    @Test
    public void balanceIsShownKeptAndFollowsATopUpOnResume() throws Exception {
        String mobile = "7400000021";
        register(mobile, "pw1");
        // This value is one no load could give, so the later check of 0 proves the screen wrote
        // the fetched balance back into the shared field.
        AppController.walletAmount = -1;
        // setup runs create, start and resume, so the first balance load starts here.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForBalance(controller.get(), "0.00");
        assertEquals(0, AppController.walletAmount, 0.001);

        // Starts a wallet top-up of 250 on the server and marks it paid without going through the
        // gateway screens.
        String txn = call("MethodName", "AddMoneyINWallet", "UserID", mobile, "Password", "pw1", "Amount", "250")
                .getString("TransactionID");
        reportPaid(txn);
        // A pause and resume of the same activity must bring in the new balance, turning 0.00 into
        // 250.00.
        controller.pause().resume();
        waitForBalance(controller.get(), "250.00");
        assertEquals(250, AppController.walletAmount, 0.001);
    }

    @Test
    public void tilesAndListOpenEachScreen() {
        signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Class<?>[] tiles = {MobileActivity.class, DTHActivity.class, DatacardActivity.class, LandlineActivity.class,
                ElectricityActivity.class, GASActivity.class, InsuranceActivity.class};
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recharge_list);
        // The seven tiles are listed in screen order, and the grid must show exactly that many
        // children so that position i maps to tiles[i].
        assertEquals(tiles.length, grid.getChildCount());
        for (int i = 0; i < tiles.length; i++) {
            grid.getChildAt(i).performClick();
            Intent intent = started(home, tiles[i].asSubclass(Activity.class));
            // Every tile opens its screen in prepaid mode.
            assertEquals("pre", intent.getStringExtra("plan"));
        }

        Object[][] menu = {{"Add Money", AddMoneyInWallet.class}, {"Recharge History", RechargeHistory.class},
                {"Fund Request", FundRequestActivity.class}, {"Raise Dispute", RaiseDisputeActivity.class},
                {"Dispute Summary", RaiseDisputeSummary.class}, {"Redeem Points", RedeemPointRequest.class},
                {"Redeem History", RedeemPointHistory.class}, {"Refer a Friend", RefferalRequest.class},
                {"Referral History", RefferalHistory.class}, {"Share and Earn", ShareEarn.class},
                {"Change Password", ChangePassword.class}, {"Change PIN", ChangePin.class}, {"Contact Us", ContactUs.class}};
        ListView list = (ListView) home.findViewById(R.id.home_menu_list);
        // The thirteen rows are checked by label and by target in order, so an added or reordered
        // row fails either this count or the label check.
        assertEquals(menu.length, list.getAdapter().getCount());
        for (int i = 0; i < menu.length; i++) {
            assertEquals(menu[i][0], list.getAdapter().getItem(i));
            list.performItemClick(null, i, i);
            started(home, ((Class<?>) menu[i][1]).asSubclass(Activity.class));
        }
    }

    private static void waitForBalance(final MainActivity home, final String balance) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The balance is compared as formatted text with two decimals after the prefix,
                // such as Wallet Balance: Rs. 250.00.
                return text(home, R.id.wallet_balance).equals("Wallet Balance: Rs. " + balance);
            }
        });
    }
}
