package com.tortetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.tortetia.live.Activity.SelectCityLocation;
import com.tortetia.live.Activity.TariffPlanActivity;
import com.tortetia.live.Controller.AppController;


import org.junit.Before;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the recharge and bill tests: the picker, the plan screen, the pay dialog, the server's balance. */
abstract class RechargeTestBase extends AppTestBase {

    /** Signs in and, as home does, loads the balance; the wallet is first topped up to Rs. 1000 if other tests spent it. */
    @Before
    public void signInWithHomeBalance() throws Exception {
        signIn();
        double balance = balance();
        if (balance < 1000) {
            reportPaid(call("MethodName", "AddMoneyINWallet", "UserID", MOBILE, "Password", PASSWORD,
                    "Amount", String.valueOf(1000 - balance)).getString("TransactionID"));
        }
        AppController.walletAmount = balance();
    }

    /** The seeded account's balance as the server reports it to home (GetBalance). */
    static double balance() throws Exception {
        return call("MethodName", "GetBalance", "UserID", MOBILE, "Password", PASSWORD).getDouble("Balance");
    }

    /** Waits until a visible text view in the window shows a text that starts with the given one (a snackbar). */
    static void waitForText(final View root, final String text) {
        waitFor(() -> shows(root, text));
    }

    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the operator row, then in the picker filters and taps the operator and the circle; the pick comes back. */
    static SelectCityLocation pickOperatorAndCircle(Activity screen, int serviceTypeId, String operatorFilter,
                                                    String operator, String circleFilter, String circle) {
        click(screen, R.id.operator_name);
        IntentForResult next = nextForResult(screen);
        assertEquals(serviceTypeId, next.intent.getIntExtra("ServiceTypeID", 0));
        SelectCityLocation picker = launch(SelectCityLocation.class, next.intent);
        final ListView list = (ListView) picker.findViewById(R.id.city_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        pick(picker, operatorFilter, operator);
        pick(picker, circleFilter, circle);
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(next.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        return picker;
    }

    /** Types the filter into the picker's search, waits for the one match and taps it. */
    static void pick(SelectCityLocation picker, String filter, String name) {
        final ListView list = (ListView) picker.findViewById(R.id.city_list);
        type(picker, R.id.search, filter);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View item = list.getAdapter().getView(0, null, list);
        assertEquals(name, ((TextView) item.findViewById(R.id.item_name)).getText().toString());
        list.performItemClick(item, 0, 0);
        idle();
    }

    /** Taps Browse Plans, waits for the plan fragment's first two pages, taps the plan at the position; its amount comes back. */
    static TariffPlanActivity browsePlan(Activity screen, Class<? extends Fragment> fragment, int position) {
        click(screen, R.id.tariffplan);
        IntentForResult next = nextForResult(screen);
        assertEquals(1, next.requestCode);
        TariffPlanActivity plans = launch(TariffPlanActivity.class, next.intent);
        assertTrue(fragment.isInstance(plans.getSupportFragmentManager().findFragmentById(R.id.plan_container)));
        final RecyclerView list = (RecyclerView) plans.findViewById(R.id.recharge_history_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.scrollBy(0, 100000); // scrolling near the end asks for the next page
        waitFor(() -> list.getAdapter().getItemCount() > 10);
        list.scrollToPosition(0);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        String shown = ((TextView) row.findViewById(R.id.plan_amount)).getText().toString();
        row.performClick();
        idle();
        assertTrue(plans.isFinishing());
        shadowOf(screen).receiveResult(next.intent, shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
        idle();
        assertEquals(shown, "Rs. " + text(screen, R.id.input_amount));
        return plans;
    }

    /** The next screen started for a result, taken off both of the shadow's lists of started screens. */
    static IntentForResult nextForResult(Activity screen) {
        shadowOf(screen).getNextStartedActivity();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** Opens the spinner as a tap does and taps the named item. */
    static void choose(MaterialSpinner spinner, String name) {
        spinner.expand();
        idle();
        ListView list = spinner.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        fail(name + " is not offered");
    }

    /** A tap on the field's right-hand drawable (the contact or info icon). */
    static void tapRightDrawable(Activity screen, int id) {
        View field = screen.findViewById(id);
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 4, field.getHeight() / 2f, 0));
        idle();
    }

    /** Taps the pay button, chooses the way to pay in the dialog and presses Done. */
    static void pay(Activity screen, int button, int radio) {
        click(screen, button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("(Your balance Rs. " + AppController.walletAmount + ")",
                ((TextView) dialog.findViewById(R.id.walletAmount)).getText().toString());
        ((RadioButton) dialog.findViewById(radio)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
