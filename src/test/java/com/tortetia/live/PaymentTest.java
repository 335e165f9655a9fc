/*
 * Covers gateway recharges and wallet top-ups. payFromMobileScreen and the top-up test reach the
 * Webview screen. The test then fetches pages itself with get and feeds URLs to the web view
 * client's onPageFinished. Each status screen is launched from the intent that call started.
 * reportPaid marks a transaction paid on the server and yields the URL handed to pageFinished as
 * the return address.
 */
package com.tortetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.tortetia.live.Activity.AddMoneyInWallet;
import com.tortetia.live.Activity.MainActivity;
import com.tortetia.live.Activity.MobileActivity;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.PaymentGateway.AddMoneyInWalletStatus;
import com.tortetia.live.PaymentGateway.RechargeStatus;
import com.tortetia.live.PaymentGateway.Webview;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Gateway payments and wallet top-ups; the test plays the browser, since Robolectric's WebView fetches nothing. */
public class PaymentTest extends AppTestBase {

    @Before
    public void setUp() {
        signIn();
    }

    @Test
    public void gatewayPageReturnsUnpaidAndStatusShowsFailure() throws Exception {
        Webview web = payFromMobileScreen("9812345678", "49");
        String page = get(shadowOf(webView(web)).getLastLoadedUrl());
        // The gateway page carries the return link in an anchor with id back, and its href is
        // HTML-escaped, so &amp; is turned back into & before use.
        Matcher back = Pattern.compile("id=\"back\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, back.find());
        String returnUrl = back.group(1).replace("&amp;", "&");
        // f_code=F marks the unpaid outcome this test expects.
        assertTrue(returnUrl, returnUrl.contains("f_code=F"));

        pageFinished(web, shadowOf(webView(web)).getLastLoadedUrl());
        // Finishing the gateway page's own URL must not start a status screen; only the return URL
        // does.
        assertNull("the gateway page itself is no return", shadowOf(web).getNextStartedActivity());

        get(returnUrl);
        RechargeStatus status = launch(RechargeStatus.class, pageFinished(web, returnUrl, RechargeStatus.class));
        assertEquals("Payment failed", waitForStatus(status));
        // A recharge of 49 through the gateway is shown as 49.49, one percent above.
        assertEquals("49.49", text(status, R.id.trans_amount));
        assertEquals("Recharge", text(status, R.id.trans_type));
        screenshot(status, "recharge-status-unpaid");
    }

    @Test
    public void rechargeReportedPaidIsDone() throws Exception {
        Webview web = payFromMobileScreen("9812345678", "99");
        RechargeStatus status = launch(RechargeStatus.class, pageFinished(web, reportPaid(transactionId(web)), RechargeStatus.class));
        assertEquals("Recharge Successful", waitForStatus(status));
    }

    @Test
    public void topUpReportedPaidRaisesHomeBalance() throws Exception {
        double before = homeBalance();
        AddMoneyInWallet add = launch(AddMoneyInWallet.class, null);
        // The top-up screen shows the shared wallet value as String.valueOf prints a double, for
        // example 0.0.
        assertEquals(String.valueOf(AppController.walletAmount), text(add, R.id.walletAmount));
        screenshot(add, "add-money");

        click(add, R.id.addMoneyInWallet);
        assertEquals("Enter Amount", ((EditText) add.findViewById(R.id.input_amount)).getError().toString());
        // An empty amount is stopped on the field, and no gateway screen starts.
        assertNull(shadowOf(add).getNextStartedActivity());

        type(add, R.id.input_amount, "250");
        click(add, R.id.addMoneyInWallet);
        Webview web = launch(Webview.class, waitForStarted(add, Webview.class));
        AddMoneyInWalletStatus status = launch(AddMoneyInWalletStatus.class,
                pageFinished(web, reportPaid(transactionId(web)), AddMoneyInWalletStatus.class));
        assertEquals("Amount added to wallet", waitForStatus(status));
        assertEquals("Wallet", text(status, R.id.trans_type));
        assertEquals(before + 250, homeBalance(), 0.001);
    }

    @Test
    public void refusedTopUpIsShown() {
        AddMoneyInWallet add = launch(AddMoneyInWallet.class, null);
        type(add, R.id.input_amount, "0");
        click(add, R.id.addMoneyInWallet);
        // Zero is refused by a snackbar, and no gateway screen starts.
        assertEquals("Enter Valid Amount", waitForSnackbar(add));
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    private Webview payFromMobileScreen(String number, String amount) {
        final MobileActivity mobile = launch(MobileActivity.class, new Intent().putExtra("plan", "pre"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mobile.operatorList.size() > 0;
            }
        });
        type(mobile, R.id.input_mobile_number, number);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both ids become non-zero once the typed number is matched to an operator and
                // circle, which is why the amount is typed only afterwards.
                return mobile.operatorId != 0 && mobile.circleId != 0;
            }
        });
        type(mobile, R.id.input_amount, amount);
        click(mobile, R.id.mobilerecharge);
        // The recharge asks how to pay in a dialog, where the gateway option is picked and
        // confirmed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioMakePayment).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return launch(Webview.class, waitForStarted(mobile, Webview.class));
    }

    private static double homeBalance() {
        final MainActivity home = launch(MainActivity.class, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(home, R.id.wallet_balance).matches("Wallet Balance: Rs. [0-9.]+");
            }
        });
        // Parses what follows the fixed prefix; for example, 250.00 gives 250.0.
        return Double.parseDouble(text(home, R.id.wallet_balance).substring("Wallet Balance: Rs. ".length()));
    }

    private static WebView webView(Webview web) {
        return (WebView) web.findViewById(R.id.webview);
    }

    @SuppressWarnings("unchecked")
    private static String transactionId(Webview web) {
        // The Webview screen's map extra holds the gateway fields, and tranid is the transaction
        // reported as paid.
        return ((HashMap<String, String>) web.getIntent().getSerializableExtra("map")).get("tranid");
    }

    private static void pageFinished(Webview web, String url) {
        // Calls the client's callback directly, then idles so that any activity it starts is
        // recorded.
        shadowOf(webView(web)).getWebViewClient().onPageFinished(webView(web), url);
        idle();
    }

    private static Intent pageFinished(Webview web, String url, Class<? extends Activity> next) {
        pageFinished(web, url);
        // Returns the started intent for next, which the caller launches as the status screen.
        return started(web, next);
    }

    private static String waitForStatus(final Activity status) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any non-empty status text counts as the final result.
                return text(status, R.id.trans_status).length() > 0;
            }
        });
        return text(status, R.id.trans_status);
    }
}
