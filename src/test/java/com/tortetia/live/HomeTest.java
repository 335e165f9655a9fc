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
import com.tortetia.live.Utils.PrefManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Home (MainActivity): wallet balance, service tiles, the list of other screens. */
public class HomeTest extends AppTestBase {

    @Test
    public void balanceIsShownKeptAndFollowsATopUpOnResume() throws Exception {
        String mobile = "7400000021";
        register(mobile);
        AppController.walletAmount = -1;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForBalance(controller.get(), "0.00");
        assertEquals(0, AppController.walletAmount, 0.001);

        String txn = call("MethodName", "AddMoneyINWallet", "UserID", mobile, "Password", "pw1", "Amount", "250")
                .getString("TransactionID");
        new URL(controller.get().getString(R.string.domainName) + "/api/pg_return.aspx?mer_txn=" + txn + "&f_code=Ok")
                .openStream().close();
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
        assertEquals(tiles.length, grid.getChildCount());
        for (int i = 0; i < tiles.length; i++) {
            grid.getChildAt(i).performClick();
            Intent intent = started(home, tiles[i].asSubclass(Activity.class));
            assertEquals("pre", intent.getStringExtra("plan"));
        }

        Object[][] menu = {{"Add Money", AddMoneyInWallet.class}, {"Recharge History", RechargeHistory.class},
                {"Fund Request", FundRequestActivity.class}, {"Raise Dispute", RaiseDisputeActivity.class},
                {"Dispute Summary", RaiseDisputeSummary.class}, {"Redeem Points", RedeemPointRequest.class},
                {"Redeem History", RedeemPointHistory.class}, {"Refer a Friend", RefferalRequest.class},
                {"Referral History", RefferalHistory.class}, {"Share and Earn", ShareEarn.class},
                {"Change Password", ChangePassword.class}, {"Change PIN", ChangePin.class}, {"Contact Us", ContactUs.class}};
        ListView list = (ListView) home.findViewById(R.id.home_menu_list);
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
                return text(home, R.id.wallet_balance).equals("Wallet Balance: Rs. " + balance);
            }
        });
    }

    /** Signs up a new account (wallet Rs. 0) on the server and stores it as signed in. */
    private static void register(String mobile) throws Exception {
        call("MethodName", "GetRegistrationOTP", "MemberName", "Ravi Kumar", "Mobile", mobile,
                "Email", "ravi@example.com", "Password", "pw1", "ReferralID", "");
        call("MethodName", "GetRegistrationVerify", "Mobile", mobile, "SixDigitOTP", StubServer.otpFor(mobile));
        new PrefManager(RuntimeEnvironment.getApplication()).createUserDetail("Ravi", mobile, "1", "", "ravi@example.com",
                "Kumar", "", mobile, "pw1", "", "127.0.0.1", null);
    }

    /** Posts one request to the backend as the app does and returns the first answer object. */
    private static JSONObject call(String... keyValues) throws Exception {
        JSONObject request = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            request.put(keyValues[i], keyValues[i + 1]);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(AppController.domainName).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("Request=" + URLEncoder.encode(request.toString(), "UTF-8")).getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONArray(in.useDelimiter("\\A").next()).getJSONObject(0);
        }
    }
}
