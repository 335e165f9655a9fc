/*
 * Lets a signed-in user ask for money to be added to their wallet. The typed amount is wrapped
 * with the stored user ID, password and IP address into a JSON "Request" field and posted through
 * the base activity's execute. The server's reply decides whether a WalletPaymentGateway is
 * started with the returned amount and transaction ID. bindViews must run before the button can be
 * used, because it loads the views, the progress HUD, the request URL and the credentials the
 * click handler reads. The connectivity listener is set in onResume and cleared in onPause, so
 * network-change snackbars only reach this screen while it is in the foreground.
 */
package com.tortetia.live.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.PaymentGateway.WalletPaymentGateway;
import com.tortetia.live.R;
import com.tortetia.live.Services.ConnectivityReceiver;
import com.tortetia.live.Utils.BaseActivity;
import com.tortetia.live.Utils.PrefManager;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyInWallet extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Read once from PrefManager in bindViews and sent unchanged with every top-up request.
     */
    private String UserID, Password, ipAddress;
    private KProgressHUD hud;
    private PrefManager prefManager;
    private String requestURL;
    private TextInputEditText addMoneyEdit;
    private FancyButton btnAddMoney;
    private TextView walletAmount;
    private JSONObject walletParams;
    /**
     * Holds a single form field, "Request", whose value is the whole JSON text of walletParams;
     * both are rebuilt on each click.
     */
    private HashMap<String, String> params;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_money_wallet);
        bindViews();

        btnAddMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty, so it gets the field error
                // instead of a request, e.g. "  500 " is sent as "500". No numeric check is made
                // here; the text goes to the server as typed.
                String amt = addMoneyEdit.getText().toString().trim();
                if (amt.length() > 0) {
                    try {
                        walletParams = new JSONObject();
                        walletParams.put("MethodName", "AddMoneyINWallet");
                        walletParams.put("UserID", UserID);
                        walletParams.put("Password", Password);
                        walletParams.put("IPAddress", ipAddress);
                        // The gateway name is fixed, which matches the sendAtom call made on
                        // success.
                        walletParams.put("PGName", "Atom");
                        walletParams.put("Amount", amt);
                        params = new HashMap<>();
                        params.put("Request", walletParams.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // checkConnection also shows the offline snackbar, so a click while offline
                    // gives feedback, shows no HUD and sends nothing.
                    boolean status = checkConnection();
                    if (status) {
                        hud.show();
                        // The request code is passed to execute, but onResponseHandler here does
                        // not branch on it.
                        execute(Request.Method.POST, requestURL, params, "addMoneyInWallet");
                    }
                } else {
                    addMoneyEdit.setError("Enter Amount");
                }
            }
        });
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        addMoneyEdit = (TextInputEditText) findViewById(R.id.input_amount);
        walletAmount = (TextView) findViewById(R.id.walletAmount);
        btnAddMoney = (FancyButton) findViewById(R.id.addMoneyInWallet);
        // The balance is copied from the AppController static value once, when the screen is
        // built, and is not refreshed on this screen.
        walletAmount.setText(String.valueOf(AppController.walletAmount));
        prefManager = new PrefManager(getApplicationContext());
        requestURL = AppController.domainName;
        // Created once here and reused; it is shown before each request and dismissed by both
        // response handlers.
        hud = KProgressHUD.create(AddMoneyInWallet.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        final HashMap<String, String> userDetails = prefManager.getUserDetails();

        //get userId
        UserID = userDetails.get("userId");

        //get Password
        Password = userDetails.get("password");

        ipAddress = userDetails.get("ipAddress");
    }


    @Override
    public void onResponseHandler(String response, String requestCode) {
        hud.dismiss();
        Log.d("AddMoneyRequest", response);
        JSONObject object;
        try {
            // The reply must be a JSON array whose first object carries "Status", where "0" means
            // success. For example, [{"Status":"0","NetAmount":"510","TransactionID":"T1"}] starts
            // the gateway with "510" and "T1". The server's NetAmount is used, not the amount that
            // was typed.
            JSONArray arr = new JSONArray(response);
            object = arr.getJSONObject(0);
            if (object.getString("Status").equals("0")) {
                String amount = object.getString("NetAmount");
                String tranId = object.getString("TransactionID");
                WalletPaymentGateway paymentGateway = new WalletPaymentGateway(this, amount, tranId);
                paymentGateway.sendAtom();
            } else {
                // Any status other than "0" shows the server's "Error Description" text.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.input_amount), object.getString("Error Description"), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        } catch (JSONException e) {
            // A reply that is not a JSON array, an empty array or a missing key all end here, with
            // a generic toast.
            e.printStackTrace();
            Toast.makeText(AddMoneyInWallet.this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        // Dismissed first so the spinner does not stay up after a network failure.
        hud.dismiss();
        Toast.makeText(AddMoneyInWallet.this, message, Toast.LENGTH_SHORT).show();
    }

    private boolean checkConnection() {
        boolean isConnect = ConnectivityReceiver.isConnected();
        // Returns the reachability snapshot and, as a side effect, shows the snackbar when
        // offline.
        showSnack(isConnect);
        return isConnect;
    }

    // Showing the status in SnackBar
    private void showSnack(boolean isConnected) {

        // Only the offline case shows anything; a connected state is silent.
        if (!isConnected) {
            String message = "Device Not ! Connected to Internet";
            int color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.input_amount), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            // Looks up the message view by the support library's snackbar text id to set its
            // colour to white.
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    // Registering the connectivity listener in onResume
    @Override
    public void onResume() {
        super.onResume();

        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so the controller no longer calls back into this activity while it is paused.
        AppController.getInstance().setConnectivityListener(null);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called through the listener set in onResume whenever connectivity changes.
        showSnack(isConnected);
    }
}
