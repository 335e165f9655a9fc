/*
 * Exercises the mobile recharge screen end to end. The cases are a prepaid plan with a promo paid
 * from the wallet, and a number filled from a picked contact and paid through the gateway. Retry
 * extras pre-filling the screen, and the field, balance and postpaid checks, are covered too. Most
 * tests start from openPrepaid, which waits for the operator list, and read the wallet through
 * balance() before and after a payment to check the exact deduction. One test registers Contacts
 * as the contacts provider so the picked contact resolves to a known number.
 */
package com.tortetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.tortetia.live.Activity.MobileActivity;
import com.tortetia.live.Activity.SelectCityLocation;
import com.tortetia.live.Activity.TariffPlanActivity;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.Fragments.FullTalktime;
import com.tortetia.live.PaymentGateway.Webview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class MobileRechargeTest extends RechargeTestBase {

    /** Opened from home's Mobile tile; waits for the prepaid operators. */
    private static MobileActivity openPrepaid() {
        final MobileActivity m = launch(MobileActivity.class, new Intent().putExtra("plan", "pre"));
        // Typing a number or picking an operator before the list arrives would find nothing to
        // match.
        waitFor(() -> m.operatorList.size() > 0);
        return m;
    }

    @Test
    public void prepaidWithPickedOperatorPlanAndPromoIsPaidFromTheWallet() throws Exception {
        MobileActivity m = openPrepaid();
        screenshot(m, "mobile_layout");
        type(m, R.id.input_mobile_number, "9000012345");
        // Picking the operator and circle by search text fills the combined name shown on the
        // screen, and this prepaid operator shows no surcharge row.
        screenshot(pickOperatorAndCircle(m, 1, "ji", "Jio", "delhi", "Delhi NCR"), "picker");
        assertEquals("Jio / Delhi NCR", text(m, R.id.operator_name));
        assertEquals(View.GONE, m.findViewById(R.id.surcharge_layout).getVisibility());

        // The plan screen receives the operator code, circle and number the screen holds. The
        // amount field is read only after browsing, so it holds the value used in the deduction
        // check below.
        TariffPlanActivity plans = browsePlan(m, FullTalktime.class, 2);
        screenshot(plans, "plans");
        assertEquals("RJ", plans.getIntent().getStringExtra("operator"));
        assertEquals(5, plans.getIntent().getIntExtra("circle", 0));
        assertEquals("9000012345", plans.getIntent().getStringExtra("mobile"));
        String amount = text(m, R.id.input_amount);

        type(m, R.id.promo_code, "BOGUS");
        click(m, R.id.promo_check);
        // An unknown code is refused before a valid one is tried, and each result appears as text
        // somewhere in the window.
        waitForText(m.getWindow().getDecorView(), "Invalid Promo Code");
        type(m, R.id.promo_code, "save10");
        click(m, R.id.promo_check);
        waitForText(m.getWindow().getDecorView(), "Promo code applied: Rs. 10.00 off");

        double before = balance();
        pay(m, R.id.mobilerecharge, R.id.radioCreditBalance);
        waitFor(m::isFinishing);
        assertEquals("Recharge Successful", ShadowToast.getTextOfLatestToast());
        // The expected deduction is the amount with one percent off, less the Rs. 10 promo. For
        // example, a 149 plan costs 149 × 0.99 − 10 = 137.51.
        assertEquals(Double.parseDouble(amount) * 0.99 - 10, before - balance(), 0.001);
    }

    @Test
    public void pickedContactIsLookedUpAndSentToTheGateway() throws Exception {
        // Registers Contacts under the contacts authority, so queries the screen makes through its
        // resolver reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MobileActivity m = openPrepaid();
        tapRightDrawable(m, R.id.input_mobile_number);
        // Tapping the field's right-hand icon must ask for a result with a contact pick intent on
        // the contacts URI.
        IntentForResult pickContact = nextForResult(m);
        assertEquals(Intent.ACTION_PICK, pickContact.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pickContact.intent.getData());

        shadowOf(m).receiveResult(pickContact.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // Returning a contact before the permission is granted makes the screen request
        // READ_CONTACTS instead of reading the number.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(m).getLastRequestedPermission().requestedPermissions[0]);
        nextForResult(m);
        // The grant comes before the permission callback, so the contact read made inside it is
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        m.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The phone row +91 98123-45678 is split: the prefix goes to the country code field and
        // the rest keeps only its ten digits.
        assertEquals("9812345678", text(m, R.id.input_mobile_number));
        assertEquals("+91", text(m, R.id.country_code));
        // the stand-in's lookup derives operator and circle from the first five digits: 98123 -> BSNL, circle 6
        waitFor(() -> text(m, R.id.operator_name).equals("BSNL / Gujarat"));
        // Once an operator is detected, the plan link becomes visible.
        assertEquals(View.VISIBLE, m.findViewById(R.id.tariffplan).getVisibility());

        double before = balance();
        type(m, R.id.input_amount, "149");
        pay(m, R.id.mobilerecharge, R.id.radioMakePayment);
        Intent web = waitForStarted(m, Webview.class);
        // A gateway payment opens the web view on the configured domain with a temporary
        // transaction id, and it leaves the wallet untouched.
        assertTrue(web.getStringExtra("url").startsWith(AppController.getInstance().getString(R.string.domainName)
                + "/paynetz/epi/page?ttype=NBFundTransfer&tempTxnId="));
        assertFalse(web.getStringExtra("tranid").isEmpty());
        assertEquals(before, balance(), 0.001);
    }

    @Test
    public void retryExtrasFillTheScreenWhenTheOperatorsArrive() throws Exception {
        // The retry extras arrive as strings. The screen applies them only after its operators
        // load, which the operator name appearing shows.
        final MobileActivity m = launch(MobileActivity.class, new Intent().putExtra("plan", "pre")
                .putExtra("mobile", "9000012345").putExtra("circle", "5").putExtra("operator", "2").putExtra("amount", "49"));
        waitFor(() -> text(m, R.id.operator_name).equals("Jio"));
        double before = balance();
        pay(m, R.id.mobilerecharge, R.id.radioCreditBalance);
        waitFor(m::isFinishing);
        // The same one percent comes off with no promo, so 49 × 0.99 = 48.51 leaves the wallet.
        assertEquals(49 * 0.99, before - balance(), 0.001);
    }

    @Test
    public void fieldChecksWalletLimitServerRefusalAndPostpaid() throws Exception {
        MobileActivity m = openPrepaid();
        View window = m.getWindow().getDecorView();
        click(m, R.id.mobilerecharge);
        // An empty number fails on the field itself. Five digits pass that check, but no operator
        // is found, so the screen asks for one.
        assertEquals("Not a Valid Mobile Number", error(m, R.id.input_mobile_number));
        type(m, R.id.input_mobile_number, "98123");
        click(m, R.id.mobilerecharge);
        waitForText(window, "Select Operator Name");
        type(m, R.id.input_mobile_number, "9812345678");
        waitFor(() -> text(m, R.id.operator_name).equals("BSNL / Gujarat"));
        click(m, R.id.mobilerecharge);
        assertEquals("Amount can't be blank", error(m, R.id.input_amount));

        double before = balance();
        // One rupee over the integer part of the balance is refused on the device against
        // AppController's wallet value, with a toast quoting both numbers.
        type(m, R.id.input_amount, String.valueOf((int) before + 1));
        pay(m, R.id.mobilerecharge, R.id.radioCreditBalance);
        assertEquals("Recharge Amount " + ((int) before + 1) + " is greater than account balance amount " + before,
                ShadowToast.getTextOfLatestToast());
        AppController.walletAmount = before + 500; // home showed a balance the server no longer has
        type(m, R.id.input_amount, String.valueOf((int) before + 100));
        pay(m, R.id.mobilerecharge, R.id.radioCreditBalance);
        // Raising the cached value lets the local check pass, so the refusal now comes from the
        // server; the screen stays open and the balance is unchanged.
        waitForText(window, "Insufficient balance");
        assertFalse(m.isFinishing());
        assertEquals(before, balance(), 0.001);

        // Switching to postpaid clears the operator and the number, and the picker then lists
        // three postpaid operators.
        click(m, R.id.radioPost);
        assertEquals("Select Operator", text(m, R.id.operator_name));
        assertEquals("", text(m, R.id.input_mobile_number));
        SelectCityLocation picker = pickOperatorAndCircle(m, 2, "airtel", "Airtel Postpaid", "mum", "Mumbai");
        assertEquals(3, picker.operatorList.size());
        assertEquals("Airtel Postpaid / Mumbai", text(m, R.id.operator_name));
        // A postpaid operator shows the surcharge row with its percentage.
        assertEquals("Surcharge : 2%", text(m, R.id.surcharge_commision));
        assertEquals(View.VISIBLE, m.findViewById(R.id.surcharge_layout).getVisibility());
    }

    /** The phone book stand-in: contact 7 with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone queries get one row for contact 7, and any other URI gets the contact itself,
            // flagged as having a number.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{"contact_id", "data1"});
                phones.addRow(new Object[]{"7", "+91 98123-45678"});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{"_id", "has_phone_number"});
            contact.addRow(new Object[]{"7", "1"});
            return contact;
        }

        /**
         * No type, insert, delete or update is served; these return null or zero rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
