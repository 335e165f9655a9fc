/*
 * Shows the signed-in user's referral code, referral message, referral limit and remaining points,
 * and lets them share a server-supplied text through any app that accepts plain text. onCreate
 * calls bindViews to fill in the views and stored credentials, builds one POST body that wraps a
 * GetReferralDetails JSON request, and calls the inherited execute only if the connectivity check
 * passes. onResponseHandler and onErrorHandler handle the result, and both first dismiss the
 * progress HUD that was shown before the call. The same params map is reused by the RETRY action
 * of the offline snackbar, so it must be built before any retry can fire.
 */
package com.tortetia.live.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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

public class ShareEarn extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private Toolbar toolBar;
    private JSONObject obj, refferalParams;
    private JSONArray arr;
    private TextView refferalPoints, maxReferral, refferalCode, referralMsg;
    /**
     * shareMsg stays null until a response with Status "0" arrives, so a share tapped before then
     * sends an intent whose text extra is null.
     */
    private String requestURL, UserID, Password, shareMsg;
    private PrefManager prefManager;
    private KProgressHUD hud;
    private HashMap<String, String> params;
    private FancyButton shareBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_earn);
        // Must run first: it sets UserID, Password, requestURL and hud, which the request below
        // and the HUD call depend on.
        bindViews();

        try {
            refferalParams = new JSONObject();
            refferalParams.put("MethodName", "GetReferralDetails");
            refferalParams.put("UserID", UserID);
            refferalParams.put("Password", Password);

            params = new HashMap<>();
            // The server takes the whole JSON request as a string in a single form field, for
            // example Request={"MethodName":"GetReferralDetails","UserID":...,"Password":...}.
            params.put("Request", refferalParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When offline, checkConnection has already shown a snackbar with a RETRY action, so
        // nothing is sent here and the HUD stays hidden.
        boolean status = checkConnection();
        if (status) {
            hud.show();
            execute(Request.Method.POST, requestURL, params, "getRefferalDetails");
        }

        shareBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "EasyRechargeInfo");
                    i.putExtra(Intent.EXTRA_TEXT, shareMsg);
                    // The chooser lets the user pick the target app; any exception thrown while
                    // starting it is swallowed, so the tap just does nothing.
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {
                }
            }
        });
    }

    private void bindViews() {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toolbar's up arrow simply closes this screen and returns to whatever started
                // it.
                finish();
            }
        });

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        // Every call goes to this one endpoint; the operation is chosen by MethodName inside the
        // request body, not by the URL.
        requestURL = AppController.domainName;
        refferalPoints = (TextView) findViewById(R.id.referralPoints);
        maxReferral = (TextView) findViewById(R.id.maxReferral);
        refferalCode = (TextView) findViewById(R.id.refferalCode);
        referralMsg = (TextView) findViewById(R.id.referral_msg);
        prefManager = new PrefManager(getApplicationContext());
        shareBtn = (FancyButton) findViewById(R.id.shareBtn);
        HashMap<String, String> userDetails = prefManager.getUserDetails();

        // These keys must match what PrefManager stores; if either is absent, the HashMap returns
        // null and that goes into the request.
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        // Dismissed before parsing, so the HUD also clears when the body is not valid JSON.
        hud.dismiss();
        Log.d("Response String", response);
        try {
            // The reply is a JSON array. Every element is handled in turn, so if several carry
            // Status "0", the last one's values stay on screen. Any other status shows that
            // element's "Error Description". A missing key throws JSONException, which ends the
            // loop and leaves earlier updates in place.
            arr = new JSONArray(response);
            for (int i = 0; i < arr.length(); i++) {
                obj = arr.getJSONObject(i);
                if (obj.getString("Status").equals("0")) {
                    refferalCode.setText(obj.getString("RefferalCode"));
                    referralMsg.setText(obj.getString("ReferralMessage"));
                    shareMsg = obj.getString("ShareMessage");
                    maxReferral.setText("MAX REFERRAL: " + obj.getString("MaxReferal"));
                    refferalPoints.setText("Earnings Points: " + obj.getString("MyRemainingPoints"));
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.referralPoints), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        hud.dismiss();
        // A network failure shows the message passed in by the base class; nothing is retried
        // automatically.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.referralPoints), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Method to check the availability of internet
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    /**
     * Method to display the offline message
     */
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;

            Snackbar snackbar = Snackbar.make(findViewById(R.id.referralPoints), message, Snackbar.LENGTH_LONG);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            // RETRY checks again and, if now online, resends the unchanged params; if still
            // offline, checkConnection shows a fresh snackbar.
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkConnection()) {
                        hud.show();
                        execute(Request.Method.POST, requestURL, params, "getRefferalDetails");
                    }
                }
            });
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // showSnack only reacts to being offline, so regaining a connection neither hides anything
        // nor resends the request.
        showSnack(isConnected);
    }
}
