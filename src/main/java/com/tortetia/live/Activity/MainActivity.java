/*
 * The home screen: a four-column grid of seven recharge services and a menu list of other screens,
 * where each tap opens the screen at the tapped index of SERVICE_SCREENS or MENU_SCREENS. The
 * saved user id and password are read once in onCreate. On every resume the activity registers as
 * the connectivity listener and, if checkConnection reports a connection, posts a GetBalance
 * request through BaseActivity.execute. onResponseHandler reads the first object of the returned
 * JSON array and either stores and shows the balance or shows the server's error description in a
 * Snackbar.
 */
package com.tortetia.live.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.tortetia.live.Adapter.RechargeListAdapter;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.R;
import com.tortetia.live.Services.ConnectivityReceiver;
import com.tortetia.live.Utils.BaseActivity;
import com.tortetia.live.Utils.PrefManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * The click handler indexes this array by adapter position, so its order must match the label
     * and icon lists given to RechargeListAdapter in onCreate; for example, position 4
     * ("Electricity", ic_electricity) opens ElectricityActivity.
     */
    private static final Class<?>[] SERVICE_SCREENS = {MobileActivity.class, DTHActivity.class, DatacardActivity.class,
            LandlineActivity.class, ElectricityActivity.class, GASActivity.class, InsuranceActivity.class};
    // In the order of the string-array home_menu
    private static final Class<?>[] MENU_SCREENS = {AddMoneyInWallet.class, RechargeHistory.class,
            FundRequestActivity.class, RaiseDisputeActivity.class, RaiseDisputeSummary.class, RedeemPointRequest.class,
            RedeemPointHistory.class, RefferalRequest.class, RefferalHistory.class, ShareEarn.class,
            ChangePassword.class, ChangePin.class, ContactUs.class};

    private TextView walletBalance;
    private RecyclerView serviceList;
    /**
     * Filled once in onCreate from PrefManager, and the "userId" and "password" entries are reused
     * for every balance request made in onResume.
     */
    private HashMap<String, String> userDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        userDetails = new PrefManager(getApplicationContext()).getUserDetails();
        walletBalance = (TextView) findViewById(R.id.wallet_balance);

        serviceList = (RecyclerView) findViewById(R.id.recharge_list);
        serviceList.setLayoutManager(new GridLayoutManager(this, 4));
        serviceList.setAdapter(new RechargeListAdapter(this,
                new ArrayList<>(Arrays.asList("Mobile", "DTH", "Datacard", "Landline", "Electricity", "Gas", "Insurance")),
                new ArrayList<>(Arrays.asList(R.drawable.ic_mobile, R.drawable.ic_dth, R.drawable.ic_datacard,
                        R.drawable.ic_landline, R.drawable.ic_electricity, R.drawable.ic_gas, R.drawable.ic_insurance))));
        // Click listeners are set as each grid cell attaches and removed as it detaches. The
        // position is looked up at click time, so a recycled cell opens the screen for the row it
        // currently shows.
        serviceList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, SERVICE_SCREENS[serviceList.getChildAdapterPosition(v)]);
                        // Every service screen receives the extra "plan" = "pre", whichever cell
                        // was tapped.
                        intent.putExtra("plan", "pre");
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });

        ListView menuList = (ListView) findViewById(R.id.home_menu_list);
        menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.home_menu)));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes MENU_SCREENS directly, so the home_menu string array
                // needs the same 13 entries in the same order.
                startActivity(new Intent(MainActivity.this, MENU_SCREENS[position]));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on each resume routes connectivity changes to whichever activity is
        // currently in front.
        AppController.getInstance().setConnectivityListener(this);
        // No request is sent without a connection, so the previous balance text stays on screen.
        if (checkConnection(walletBalance)) {
            HashMap<String, String> params = new HashMap<>();
            try {
                JSONObject balanceParam = new JSONObject();
                balanceParam.put("MethodName", "GetBalance");
                balanceParam.put("UserID", userDetails.get("userId"));
                balanceParam.put("Password", userDetails.get("password"));
                // The server expects a single form parameter named "Request" whose value is the
                // JSON object serialised to a string.
                params.put("Request", balanceParam.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            execute(Request.Method.POST, AppController.domainName, params, "getBalance");
        }
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        try {
            // The response is a JSON array, and only its first object is read; a Status of "0"
            // means success.
            JSONObject obj = new JSONArray(response).getJSONObject(0);
            if (obj.getString("Status").equals("0")) {
                // The balance is stored as a double in AppController.walletAmount for use by other
                // screens, while the label shows the server's own string, for example "Wallet
                // Balance: Rs. 150.50".
                AppController.walletAmount = Double.parseDouble(obj.getString("Balance"));
                walletBalance.setText("Wallet Balance: Rs. " + obj.getString("Balance"));
            } else {
                Snackbar.make(walletBalance, obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        // A failed request leaves the balance label unchanged and only shows the message passed in
        // by BaseActivity.
        Snackbar.make(walletBalance, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // A connectivity change only re-runs the check; the balance is requested again on the next
        // onResume.
        checkConnection(walletBalance);
    }
}
