/*
 * Robolectric tests for the landline, electricity, gas and insurance bill screens, each opened
 * only once its operator spinner has been filled from the stub server. A test clicks pay with
 * fields missing to see each validation message in turn, then fills them. It then either pays from
 * the wallet and checks how much the balance fell, or picks the gateway option and checks that
 * Webview starts with a URL carrying tempTxnId. Steps such as choose, pay, balance, waitForText
 * and tapRightDrawable come from RechargeTestBase.
 */
package com.tortetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.tortetia.live.Activity.ElectricityActivity;
import com.tortetia.live.Activity.GASActivity;
import com.tortetia.live.Activity.InsuranceActivity;
import com.tortetia.live.Activity.LandlineActivity;
import com.tortetia.live.PaymentGateway.Webview;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BillPaymentTest extends RechargeTestBase {

    /** Opens the bill screen and waits for its operators in the spinner. */
    private static <T extends Activity> T open(Class<T> screen, int spinnerId) {
        final T a = Robolectric.buildActivity(screen).setup().get();
        final MaterialSpinner spinner = (MaterialSpinner) a.findViewById(spinnerId);
        // At least two items are needed; a list of one is not taken as loaded.
        waitFor(() -> spinner.getItems() != null && spinner.getItems().size() > 1);
        return a;
    }

    /** Pays from the wallet and checks what the server took (bill operators add a 1% surcharge). */
    private static void payFromWallet(Activity a, int button, double debit) throws Exception {
        // The balance is read before paying so the difference is the amount the server took.
        double before = balance();
        pay(a, button, R.id.radioCreditBalance);
        // The screen finishing marks the end of the payment, before the toast and balance are
        // checked.
        waitFor(a::isFinishing);
        assertEquals("Recharge Successful", ShadowToast.getTextOfLatestToast());
        // The tolerance of 0.001 absorbs floating-point error; 120 plus 1% is 121.2, which is not
        // exact in binary.
        assertEquals(debit, before - balance(), 0.001);
    }

    @Test
    public void landlineFieldChecksThenPaidFromTheWallet() throws Exception {
        LandlineActivity l = open(LandlineActivity.class, R.id.landline_operator);
        View window = l.getWindow().getDecorView();
        click(l, R.id.landline_recharge);
        // With no operator chosen, the operator message comes before any field error.
        waitForText(window, "Select Operator Name");
        choose((MaterialSpinner) l.findViewById(R.id.landline_operator), "BSNL Landline");
        // The chosen operator's surcharge is shown, which is why a bill of 120 later costs 121.2.
        assertEquals("Surcharge : 1%", text(l, R.id.surcharge_commision));
        assertEquals(View.VISIBLE, l.findViewById(R.id.surcharge_layout).getVisibility());
        click(l, R.id.landline_recharge);
        assertEquals("Enter Valid Landline number with code", error(l, R.id.input_landline_number));
        // A test contacts provider under the contacts authority supplies the picked number; the
        // read permission is granted before the icon is tapped.
        Robolectric.setupContentProvider(MobileRechargeTest.Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        tapRightDrawable(l, R.id.input_landline_number);
        Intent pickContact = nextForResult(l).intent;
        assertEquals(Intent.ACTION_PICK, pickContact.getAction());
        shadowOf(l).receiveResult(pickContact, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("9812345678", text(l, R.id.input_landline_number));
        click(l, R.id.landline_recharge);
        assertEquals("Enter Valid Account number", error(l, R.id.input_customer_number));
        type(l, R.id.input_customer_number, "AC778899");
        click(l, R.id.landline_recharge);
        waitForText(window, "Select Circle Name");
        choose((MaterialSpinner) l.findViewById(R.id.circule_name), "Delhi NCR");
        click(l, R.id.landline_recharge);
        assertEquals("Amount can't be blank", error(l, R.id.input_bill_amount));
        type(l, R.id.input_bill_amount, "120");
        // 120 plus the 1% surcharge gives 121.2 taken from the wallet.
        payFromWallet(l, R.id.landline_recharge, 121.2);
    }

    @Test
    public void electricityProcessingCyclePopupChecksThenGateway() throws Exception {
        ElectricityActivity e = open(ElectricityActivity.class, R.id.electricity_provider);
        tapRightDrawable(e, R.id.input_processing_cycle);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(shows(popup.getContentView(), "Processing Cycle"));
        // A touch on the popup's content dismisses it, as the next assertion checks.
        popup.getContentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(popup.isShowing());

        click(e, R.id.electricityrecharge);
        waitForText(e.getWindow().getDecorView(), "Select Electricity Operator");
        choose((MaterialSpinner) e.findViewById(R.id.electricity_provider), "North Power Distribution");
        click(e, R.id.electricityrecharge);
        assertEquals("Enter Consumer Account (CA) Number", error(e, R.id.input_consumer_number));
        type(e, R.id.input_consumer_number, "CA1002003004");
        // Processing cycle and unit number are filled without their own error messages being
        // exercised.
        type(e, R.id.input_processing_cycle, "04");
        type(e, R.id.input_unitno, "4821");
        click(e, R.id.electricityrecharge);
        assertEquals("Amount can't be blank", error(e, R.id.input_bill_amount));
        type(e, R.id.input_bill_amount, "1240");
        // Saved as target/screens/electricity.png before paying.
        screenshot(e, "electricity");
        pay(e, R.id.electricityrecharge, R.id.radioMakePayment);
        // The gateway path leaves the wallet alone and opens Webview with a URL holding a
        // temporary transaction id.
        assertTrue(waitForStarted(e, Webview.class).getStringExtra("url").contains("tempTxnId="));
    }

    @Test
    public void gasFieldChecksPromoRefusedThenPaidFromTheWallet() throws Exception {
        GASActivity g = open(GASActivity.class, R.id.gas_provider);
        click(g, R.id.btn_gas);
        waitForText(g.getWindow().getDecorView(), "Select Gas Operator");
        choose((MaterialSpinner) g.findViewById(R.id.gas_provider), "Metro Gas Limited");
        click(g, R.id.btn_gas);
        assertEquals("Enter Consumer Account (CA) Number", error(g, R.id.input_consumer_number));
        type(g, R.id.input_consumer_number, "MG55443322");
        click(g, R.id.btn_gas);
        assertEquals("Enter Bill Group Number", error(g, R.id.input_bill_no));
        type(g, R.id.input_bill_no, "BG12");
        // A lone dot is refused with the same message as an empty amount.
        type(g, R.id.input_bill_amount, ".");
        click(g, R.id.btn_gas);
        assertEquals("Amount can't be blank", error(g, R.id.input_bill_amount));
        type(g, R.id.input_bill_amount, "150");
        type(g, R.id.promo_code, "NOPE");
        click(g, R.id.promo_check);
        // A refused promo does not block payment; the wallet still takes 150 plus 1%, which is
        // 151.5.
        waitForText(g.getWindow().getDecorView(), "Invalid Promo Code");
        payFromWallet(g, R.id.btn_gas, 151.5);
    }

    @Test
    public void insuranceDateOfBirthFromThePickerAndPromoPaidFromTheWallet() throws Exception {
        InsuranceActivity i = open(InsuranceActivity.class, R.id.insurance_provider);
        choose((MaterialSpinner) i.findViewById(R.id.insurance_provider), "Life Insurance Corporation");
        click(i, R.id.btn_insurance);
        assertEquals("Enter Valid Policy Number", error(i, R.id.input_consumer_number));
        type(i, R.id.input_consumer_number, "LIC90817263");
        click(i, R.id.btn_insurance);
        assertEquals("Enter Policy Amount", error(i, R.id.input_policy_amount));
        type(i, R.id.input_policy_amount, "200");
        click(i, R.id.btn_insurance);
        assertEquals("Enter DOB", error(i, R.id.input_dob));

        click(i, R.id.input_dob);
        DatePickerDialog picker = (DatePickerDialog) i.getFragmentManager().findFragmentByTag("datepicker");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Dates after today are out of range, so only past birth dates can be picked; months are
        // zero-based, so 4 is May.
        assertTrue(picker.isOutOfRange(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE)));
        assertFalse(picker.isOutOfRange(1980, 4, 15));
        picker.onDayOfMonthSelected(1980, 4, 15);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
        // Month 4 is shown as 5 because the month is zero-based, giving day-month-year without
        // zero padding.
        assertEquals("15-5-1980", text(i, R.id.input_dob));

        type(i, R.id.promo_code, "FLAT25");
        click(i, R.id.promo_check);
        waitForText(i.getWindow().getDecorView(), "Promo code applied: Rs. 25.00 off");
        // 200 plus 1% is 202; less the flat 25 off, 177 leaves the wallet.
        payFromWallet(i, R.id.btn_insurance, 202 - 25);
    }

    @Test
    public void insuranceWithoutPromoGoesToTheGateway() throws Exception {
        InsuranceActivity i = open(InsuranceActivity.class, R.id.insurance_provider);
        choose((MaterialSpinner) i.findViewById(R.id.insurance_provider), "Secure Health Insurance");
        type(i, R.id.input_consumer_number, "SHI5544332");
        type(i, R.id.input_policy_amount, "300");
        // The DOB is typed directly here instead of going through the picker.
        type(i, R.id.input_dob, "1-1-1980");
        pay(i, R.id.btn_insurance, R.id.radioMakePayment);
        assertTrue(waitForStarted(i, Webview.class).getStringExtra("url").contains("tempTxnId="));
    }
}
