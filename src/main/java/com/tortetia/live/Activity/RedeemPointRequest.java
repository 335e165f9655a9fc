/*
 * Lets the signed-in user turn referral points into a redemption. On start it fetches the referral
 * details, which set the minimum redeemable points and the user's remaining points and fill in the
 * info texts. The redeem button accepts only a whole number between those two values and then
 * posts a redemption request. Both calls go to one endpoint with different tags, and
 * onResponseHandler switches on the tag; a successful redemption closes the screen.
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
import com.tortetia.live.R;
import com.tortetia.live.Services.ConnectivityReceiver;
import com.tortetia.live.Utils.BaseActivity;
import com.tortetia.live.Utils.PrefManager;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemPointRequest extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private Toolbar toolbar;
    private TextView minRedeemPoints, refferalPoints, pointsInRupee;
    private TextInputEditText redeemPointsEdit;
    private FancyButton btnRedeemPoint;
    private JSONObject refferalParams, redeemPointParameter, obj;
    private String UserID, Password, requestURL;
    private PrefManager prefManager;
    private JSONArray arr;
    private HashMap<String, String> params;
    private KProgressHUD hud;
    /**
     * Both stay 0 until the referral details arrive, so until then only an entry of 0 passes the
     * button's range check.
     */
    private int minPoints, earningPoints;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redeem_point_req);

        bindViews();

        try {

            // Asks for the referral details that hold the redemption limits; only the credentials
            // are needed.
            refferalParams = new JSONObject();
            refferalParams.put("MethodName", "GetReferralDetails");
            refferalParams.put("UserID", UserID);
            refferalParams.put("Password", Password);


            params = new HashMap<>();
            params.put("Request", refferalParams.toString());

        } catch (JSONException e) {

            e.printStackTrace();
        }

        // When offline, the details are never fetched and the limits stay at 0.
        boolean status = checkConnection();

        if (status) {
            hud.show();
            execute(Request.Method.POST, requestURL, params, "getRefferalDetails");
        }

        btnRedeemPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimmed text; empty or non-numeric input fails the parse below and is rejected
                // by the range check.
                String point = redeemPointsEdit.getText().toString().trim();
                // empty or non-numeric input is treated as an invalid amount
                boolean validNumber = true;
                int requestedPoints = 0;
                try {
                    requestedPoints = Integer.parseInt(point);
                } catch (NumberFormatException e) {
                    validNumber = false;
                }
                // Accepts minPoints <= requested <= earningPoints. With a minimum of 100 and 250
                // earned, 150 is sent, while 50 and 300 are both refused.
                if (validNumber && requestedPoints >= minPoints && earningPoints >= requestedPoints)
                {

                    try {

                        redeemPointParameter = new JSONObject();
                        redeemPointParameter.put("MethodName", "RedeemPointRequest");
                        redeemPointParameter.put("UserID", UserID);
                        redeemPointParameter.put("Password", Password);
                        // Sends the trimmed text rather than the parsed number.
                        redeemPointParameter.put("RedeemPoints", point);

                        params = new HashMap<>();
                        params.put("Request", redeemPointParameter.toString());

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    // The request is sent only when connected; the overlay is shown only for a
                    // request that is actually sent.
                    boolean status = checkConnection();


                    if (status) {

                        hud.show();
                        execute(Request.Method.POST, requestURL, params, "redeemPoints");
                    }

                }
                else {
                    // Every rejection shows the same two limits, whether the entry was too small,
                    // too large or not a number, and the field error mentions only the minimum.
                    Toast.makeText(RedeemPointRequest.this, "Minimum Redeem Point "+minPoints+" Your Earning Points "+earningPoints, Toast.LENGTH_SHORT).show();
                    redeemPointsEdit.setError("Minimum Redeem Point: "+minPoints);
                }


            }
        });





    }

    /**
     * Binds views, configures the toolbar, prepares the progress overlay and loads the stored
     * credentials and endpoint; onCreate builds its first request from these, so it must run
     * first.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        minRedeemPoints = (TextView) findViewById(R.id.minRedeemPoints);
        refferalPoints = (TextView) findViewById(R.id.referralPoints);
        pointsInRupee = (TextView) findViewById(R.id.pointsInRupee);
        redeemPointsEdit = (TextInputEditText) findViewById(R.id.input_redeem_point);
        btnRedeemPoint = (FancyButton) findViewById(R.id.redeemPoints);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        prefManager = new PrefManager(getApplicationContext());
        requestURL = AppController.domainName;
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");

    }

    /**
     * Dismisses the overlay before parsing, so a malformed body still clears it.
     */
    @Override
    public void onResponseHandler(String response, String requestCode) {
        hud.dismiss();
        Log.d("Response String", response);

        // The cases match the tags passed to execute; an unknown tag does nothing.
        switch (requestCode) {

            case "getRefferalDetails":

                try {

                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {

                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {

                            // getInt throws JSONException for a missing or non-numeric value,
                            // which skips the remaining assignments and text updates for this row.
                            minPoints = obj.getInt("MinimumRedeemPoint");
                            earningPoints = obj.getInt("MyRemainingPoints");
                            minRedeemPoints.setText("Minimum Redeem Point: "+minPoints);
                            refferalPoints.setText("Earnings Points: "+earningPoints);
                            // The conversion rate is shown only as text and is not used in any
                            // calculation here.
                            pointsInRupee.setText("You Get RS. "+obj.getString("PointsInRupee")+" Rupees Every "+obj.getString("RedeemPoints")+" Points Redeem");

                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.pointsInRupee), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;

            case "redeemPoints":

                try {

                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {

                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {

                            Toast.makeText(RedeemPointRequest.this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            // A successful redemption shows the server's description and closes
                            // the screen; a failure keeps it open with the error under the input
                            // field.
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_redeem_point), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;


        }
    }

    /**
     * Clears the overlay and shows the message supplied by the base class; the entered points stay
     * in the field for another try.
     */
    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        hud.dismiss();
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.input_redeem_point), message, Snackbar.LENGTH_LONG);

        snackbar.show();
    }

    /**
     * Shows the offline snackbar when needed and returns the state, so callers send only when
     * connected.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }


    /**
     * Only acts when offline, anchoring a white-text snackbar to the rupee info text; RETRY
     * repeats the check but resends nothing.
     */
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.pointsInRupee), message, Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            snackbar.setAction("RETRY", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // call to the check internet Connection method
                    checkConnection();
                }
            });


        }
    }

    /**
     * Only loss of connection produces a message; regaining it does not fetch the referral details
     * again.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnect) {
        showSnack(isConnect);
    }
}
