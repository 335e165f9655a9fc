/*
 * Drives the fund request screen through Robolectric, signing in before each test. The tests cover
 * a cheque request with bank choices, a cash request with the bank rows hidden, the order of the
 * field checks, and a screen whose server is unreachable. Each test except the last opens the
 * screen through open, which waits until both bank spinners hold items. choose, pickDate and
 * waitForFinish then act on that screen and wait for its effects, so they rely on open having run
 * first.
 */
package com.tortetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.tortetia.live.Activity.FundRequestActivity;
import com.tortetia.live.Controller.AppController;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FundRequestTest extends AppTestBase {

    @Before
    public void setUp() {
        signIn();
    }

    @Test
    public void chequeRequestWithBanksIsRecorded() throws Exception {
        FundRequestActivity fund = open();
        // Each bank list starts with a prompt row ahead of the real names, and the company list is
        // shorter than the user's own.
        assertEquals(Arrays.asList("Select Your Bank Name", "State Bank of India", "HDFC Bank", "ICICI Bank",
                "Axis Bank", "Punjab National Bank"), spinner(fund, R.id.from_bank).getItems());
        assertEquals(Arrays.asList("Select Company Bank Name", "State Bank of India", "HDFC Bank"),
                spinner(fund, R.id.to_bank).getItems());
        choose(fund, R.id.payment_mode, "Cheque");
        assertEquals(View.VISIBLE, fund.findViewById(R.id.ll_from_bank).getVisibility());
        choose(fund, R.id.from_bank, "ICICI Bank");
        choose(fund, R.id.to_bank, "HDFC Bank");
        type(fund, R.id.tie_input_amount, "5000");
        // The month is zero-based, as in the platform's date callback, so month 4 is shown as 5
        // and the field reads 9/5/2024 with the day first.
        pickDate(fund, 2024, 4, 9);
        assertEquals("9/5/2024", text(fund, R.id.tie_date));
        type(fund, R.id.tie_transaction_no, "CHQ123456");
        type(fund, R.id.tie_remark, "Top up for May");
        screenshot(fund, "fund-request");

        click(fund, R.id.fund_request);
        waitForFinish(fund);
        // The toast text is passed as the failure message so a mismatch prints what was shown; FR
        // followed by digits accepts any request number.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Fund request FR\\d+ submitted for approval"));
    }

    @Test
    public void cashHidesBankFieldsAndNeedsNoBank() {
        FundRequestActivity fund = open();
        // Cheque is chosen first so the bank rows are visible, which proves that Cash hides them
        // again rather than never showing them.
        choose(fund, R.id.payment_mode, "Cheque");
        choose(fund, R.id.payment_mode, "Cash");
        assertEquals(View.GONE, fund.findViewById(R.id.ll_from_bank).getVisibility());
        assertEquals(View.GONE, fund.findViewById(R.id.ll_to_bank).getVisibility());
        assertEquals(View.GONE, fund.findViewById(R.id.tie_transaction_no).getVisibility());
        type(fund, R.id.tie_input_amount, "700");
        pickDate(fund, 2024, 0, 2);
        type(fund, R.id.tie_remark, "Cash at branch");
        // No bank is chosen, and the screen still finishes, so a cash request passes without any
        // bank.
        click(fund, R.id.fund_request);
        waitForFinish(fund);
    }

    @Test
    public void fieldsAreChecked() {
        FundRequestActivity fund = open();
        // Each click stops at the first failing check, and each step fixes one field to walk the
        // checks in order: amount, date, payment mode, from bank, then reference number. The first
        // two errors appear on their fields and the rest as toasts.
        click(fund, R.id.fund_request);
        assertEquals("Amount can't be blank", error(fund, R.id.tie_input_amount));
        type(fund, R.id.tie_input_amount, "100");
        click(fund, R.id.fund_request);
        assertEquals("Date can't be blank", error(fund, R.id.tie_date));
        pickDate(fund, 2024, 0, 2);
        click(fund, R.id.fund_request);
        assertEquals("Select Payment Mode", ShadowToast.getTextOfLatestToast());
        choose(fund, R.id.payment_mode, "Net Banking");
        type(fund, R.id.tie_remark, "Transfer");
        click(fund, R.id.fund_request);
        assertEquals("Select from Bank Name", ShadowToast.getTextOfLatestToast());
        choose(fund, R.id.from_bank, "Axis Bank");
        choose(fund, R.id.to_bank, "State Bank of India");
        click(fund, R.id.fund_request);
        assertEquals("Reference No. can't be blank", ShadowToast.getTextOfLatestToast());
        // After the last failing check the screen has stayed open.
        assertFalse(fund.isFinishing());
    }

    @Test
    public void unreachableServerIsShownAndFreesTheScreen() {
        // This is set before launch so the screen's first load goes to a closed local port and
        // fails.
        AppController.domainName = "http://localhost:1/api/AppService.aspx";
        FundRequestActivity fund = launch(FundRequestActivity.class, null);
        assertEquals("Cannot connect to the server", waitForSnackbar(fund));
        // The latest dialog must be closed again after the failure, so the screen is left usable.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static FundRequestActivity open() {
        final FundRequestActivity fund = launch(FundRequestActivity.class, null);
        // Returns the screen only after both bank spinners have item lists, so the tests can
        // choose banks without racing the load.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spinner(fund, R.id.from_bank).getItems() != null && spinner(fund, R.id.to_bank).getItems() != null;
            }
        });
        return fund;
    }

    private static MaterialSpinner spinner(FundRequestActivity fund, int id) {
        return (MaterialSpinner) fund.findViewById(id);
    }

    /** Opens the spinner's list and taps the row with the label. */
    private static void choose(FundRequestActivity fund, int id, String label) {
        MaterialSpinner spinner = spinner(fund, id);
        // Expanding builds the popup list, and idle lets it settle before its adapter is read.
        spinner.expand();
        idle();
        ListView list = spinner.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf compares rows whatever object type the adapter holds, and position i
            // is passed as both position and id.
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                idle();
                // Confirms that the spinner now shows the label, so a click that picked the wrong
                // row fails here.
                assertEquals(label, spinner.getText().toString());
                return;
            }
        }
        // A label missing from the list, such as a bank before the lists load, fails the test
        // instead of silently doing nothing.
        throw new AssertionError(label + " not in the list");
    }

    private static void pickDate(FundRequestActivity fund, int year, int month, int day) {
        click(fund, R.id.tie_date);
        // Clicking the date field shows the picker under DATEPICKER_TAG. The test then calls the
        // activity's onDateSet directly instead of driving the calendar, dismisses the dialog and
        // idles so the field text updates.
        DatePickerDialog picker = (DatePickerDialog) fund.getFragmentManager().findFragmentByTag(FundRequestActivity.DATEPICKER_TAG);
        fund.onDateSet(picker, year, month, day);
        picker.dismiss();
        idle();
    }

    private static void waitForFinish(final FundRequestActivity fund) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fund.isFinishing();
            }
        });
    }
}
