/*
 * Hosts the "Browse Plans" screen for one operator and circle. It shows TariffPlanDTHFragment when
 * Rctype is "DTH" and FullTalktime otherwise. Either fragment reports the chosen plan through
 * onTariffPlanSelected, which returns it to the activity that called open as the "Recharge Amount"
 * extra with RESULT_OK.
 */
package com.tortetia.live.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.tortetia.live.Fragments.FullTalktime;
import com.tortetia.live.Fragments.TariffPlanDTHFragment;
import com.tortetia.live.R;

public class TariffPlanActivity extends AppCompatActivity implements FullTalktime.OnTariffPlanSelectedListener,
        TariffPlanDTHFragment.OnTariffPlanSelectedListener {

    public static final int PLAN_REQUEST_CODE = 1;

    /**
     * Starts the screen for a result, so the caller must match PLAN_REQUEST_CODE in its
     * onActivityResult and read the "Recharge Amount" extra from the returned intent.
     */
    public static void open(Activity activity, String operatorCode, int circleCode, String number, String rctype) {
        Intent intent = new Intent(activity, TariffPlanActivity.class);
        intent.putExtra("operator", operatorCode);
        intent.putExtra("circle", circleCode);
        intent.putExtra("mobile", number);
        intent.putExtra("Rctype", rctype);
        activity.startActivityForResult(intent, PLAN_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tariff_plan);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Browse Plans");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the up arrow finishes without setting a result, so the caller
                // receives RESULT_CANCELED.
                finish();
            }
        });

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so a second copy is not stacked on top of it.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            String operator = extras.getString("operator");
            int circle = extras.getInt("circle");
            String rctype = extras.getString("Rctype");
            // Comparing with the literal first lets a null Rctype fall through to FullTalktime.
            // Only that fragment receives the mobile number.
            Fragment plans = "DTH".equals(rctype)
                    ? TariffPlanDTHFragment.newInstance(operator, circle, rctype)
                    : FullTalktime.newInstance(operator, circle, extras.getString("mobile"), rctype);
            getSupportFragmentManager().beginTransaction().add(R.id.plan_container, plans).commit();
        }
    }

    @Override
    public void onTariffPlanSelected(String plan) {
        Intent data = new Intent();
        data.putExtra("Recharge Amount", plan);
        setResult(RESULT_OK, data);
        finish();
    }
}
