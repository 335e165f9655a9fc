/*
 * Tests the DTH and data card recharge screens. An operator and circle are picked, and a plan
 * chosen from the plan browser fills the amount. The recharge is then paid either from the wallet
 * or through the gateway. Picking, plan browsing and payment come from RechargeTestBase.
 */
package com.tortetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tortetia.live.Activity.DTHActivity;
import com.tortetia.live.Activity.DatacardActivity;
import com.tortetia.live.Fragments.FullTalktime;
import com.tortetia.live.Fragments.TariffPlanDTHFragment;
import com.tortetia.live.PaymentGateway.Webview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DthDatacardTest extends RechargeTestBase {

    @Test
    public void dthWithPickedOperatorAndPlanIsPaidFromTheWallet() throws Exception {
        DTHActivity d = Robolectric.buildActivity(DTHActivity.class).setup().get();
        click(d, R.id.dthrecharge);
        assertEquals("Enter Valid DTH Card number", error(d, R.id.input_dth_number));
        type(d, R.id.input_dth_number, "3012345678");
        click(d, R.id.dthrecharge);
        // The card number passes, so the next refusal is the missing operator.
        waitForText(d.getWindow().getDecorView(), "Select Operator Name");

        pickOperatorAndCircle(d, 5, "tata", "Tata Play", "mum", "Mumbai");
        assertEquals("Tata Play / Mumbai", text(d, R.id.operator_name));
        // Once an operator is chosen, the tariff plan link is visible.
        assertEquals(View.VISIBLE, d.findViewById(R.id.tariffplan).getVisibility());
        browsePlan(d, TariffPlanDTHFragment.class, 1);

        double before = balance();
        // The amount the chosen plan filled in, read back from the field.
        double amount = Double.parseDouble(text(d, R.id.input_amount));
        pay(d, R.id.dthrecharge, R.id.radioCreditBalance);
        waitFor(d::isFinishing);
        assertEquals("Recharge Successful", ShadowToast.getTextOfLatestToast());
        // DTH takes 97% of the amount from the wallet; a plan of 300 would take 291.
        assertEquals(amount * 0.97, before - balance(), 0.001);
    }

    @Test
    public void datacardRefusalIsShownThenPlanGoesToTheGateway() throws Exception {
        DatacardActivity d = Robolectric.buildActivity(DatacardActivity.class).setup().get();
        type(d, R.id.input_datacard_no, "8012345678");
        pickOperatorAndCircle(d, 3, "jiofi", "JioFi", "karna", "Karnataka");
        assertEquals("JioFi / Karnataka", text(d, R.id.operator_name));
        click(d, R.id.datacardrecharge);
        assertEquals("Amount can't be blank", error(d, R.id.input_amount));

        // Zero passes the local blank check but is refused with "Enter Valid Amount".
        type(d, R.id.input_amount, "0");
        pay(d, R.id.datacardrecharge, R.id.radioMakePayment);
        waitForText(d.getWindow().getDecorView(), "Enter Valid Amount");

        browsePlan(d, FullTalktime.class, 0);
        pay(d, R.id.datacardrecharge, R.id.radioMakePayment);
        // With a plan from the full talktime list, the gateway path opens Webview with a temporary
        // transaction id.
        assertTrue(waitForStarted(d, Webview.class).getStringExtra("url").contains("tempTxnId="));
    }
}
