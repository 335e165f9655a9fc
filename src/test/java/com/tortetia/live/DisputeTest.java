/*
 * Tests raising a dispute and listing it. A dispute on transaction 100002 is sent, and the form
 * clears on success. The summary list then shows the dispute with status Open. A second test runs
 * the field checks in order, then the 200-character comment counter, then a server refusal for an
 * unknown transaction, after which the entered id stays.
 */
package com.tortetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortetia.live.Activity.RaiseDisputeActivity;
import com.tortetia.live.Activity.RaiseDisputeSummary;

import org.junit.Test;

public class DisputeTest extends AppTestBase {

    @Test
    public void raisedDisputeShowsInSummary() throws Exception {
        signIn();
        RaiseDisputeActivity a = launch(RaiseDisputeActivity.class, null);
        type(a, R.id.input_transId, "100002");
        type(a, R.id.input_comment, "Amount debited, recharge failed");
        click(a, R.id.btn_comment);
        assertEquals("Dispute raised for transaction 100002", waitForSnackbar(a));
        assertEquals("", text(a, R.id.input_transId));
        assertEquals("", text(a, R.id.input_comment));

        RaiseDisputeSummary s = launch(RaiseDisputeSummary.class, null);
        final RecyclerView list = (RecyclerView) s.findViewById(R.id.recharge_history_list);
        // The list fills after the server answers, so the test waits for a first row.
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("100002", ((TextView) row.findViewById(R.id.trans_id)).getText().toString());
        assertEquals("Amount debited, recharge failed", ((TextView) row.findViewById(R.id.txtmessage)).getText().toString());
        assertEquals("Open", ((TextView) row.findViewById(R.id.disput_status)).getText().toString());
    }

    @Test
    public void fieldChecksCounterAndServerRefusal() {
        signIn();
        RaiseDisputeActivity a = launch(RaiseDisputeActivity.class, null);
        click(a, R.id.btn_comment);
        assertEquals("Enter Transaction Id", error(a, R.id.input_transId));
        // Only the first failing field is flagged; the comment has no error yet.
        assertNull(((EditText) a.findViewById(R.id.input_comment)).getError());
        type(a, R.id.input_transId, "999999");
        click(a, R.id.btn_comment);
        assertEquals("Comment Box not be blank", error(a, R.id.input_comment));

        // 250 'x' characters are typed; the counter then reads 0/200, meaning no characters are
        // left.
        type(a, R.id.input_comment, new String(new char[250]).replace('\0', 'x'));
        assertEquals("0/200", text(a, R.id.char_counter));
        type(a, R.id.input_comment, "Not credited");
        // The counter shows characters left: "Not credited" has 12, so 200 − 12 = 188.
        assertEquals("188/200", text(a, R.id.char_counter));
        click(a, R.id.btn_comment);
        assertEquals("Transaction not found", waitForSnackbar(a));
        // After a refusal the form keeps its input.
        assertEquals("999999", text(a, R.id.input_transId));
    }
}
