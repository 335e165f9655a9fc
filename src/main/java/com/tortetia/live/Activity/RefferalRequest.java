/*
 * Lets the user refer a friend by name, mobile and email, sending one POST request through the
 * inherited execute with the tag "RefferalRequest". The button handler trims the inputs into
 * fields, requires a non-empty name and a mobile that passes validateMobile, and builds the JSON
 * body with the stored credentials. It sends the request only if checkConnection reports a
 * connection. onResponseHandler shows each returned row's description or error description in a
 * Snackbar, and onErrorHandler shows the error message it receives; both dismiss the HUD first.
 */
package com.tortetia.live.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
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

public class RefferalRequest extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    private TextInputEditText edtFriendName,edtFriendMobile,edtFriendEmail;
    private FancyButton btnRefer;
    private Toolbar toolbar;
    private JSONObject obj;
    private String UserID,Password,requestURL;
    private PrefManager prefManager;
    private HashMap<String,String> params;
    private JSONArray arr;
    private KProgressHUD hud;
    /**
     * Rebuilt on every click and serialized into the single Request form field.
     */
    private JSONObject refferalParams;
    /**
     * Trimmed copies of the inputs, captured on each click; validateMobile reads friendMobile from
     * here, so it must be set before that call.
     */
    private String friendMobile,friendName,friendEmail;

    /**
     * bindViews runs before the listener is attached because it fills UserID, Password, requestURL
     * and hud.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refferal_req);
        bindViews();
        btnRefer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friendName = edtFriendName.getText().toString().trim();
                friendMobile = edtFriendMobile.getText().toString().trim();
                // The email is not checked and is sent as typed, even when empty.
                friendEmail = edtFriendEmail.getText().toString().trim();
                // The name is checked first; a missing name sets only the name error and skips the
                // mobile check.
                if (friendName.length() > 0) {
                    if (validateMobile()) {
                        try {
                            refferalParams = new JSONObject();
                            refferalParams.put("MethodName","RefferalRequest");
                            refferalParams.put("UserID",UserID);
                            refferalParams.put("Password",Password);
                            refferalParams.put("FriendName",friendName);
                            refferalParams.put("FriendNumber",friendMobile);
                            refferalParams.put("FriendEmail",friendEmail);
                            params = new HashMap<>();
                            params.put("Request",refferalParams.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // When offline, showSnack shows the Snackbar and nothing is sent; the HUD
                        // appears only when a request actually goes out.
                        boolean status = checkConnection();
                        if (status){
                            hud.show();
                            execute(Request.Method.POST, requestURL,params,"RefferalRequest");
                        }
                    }
                } else {
                    edtFriendName.setError("Enter Friend Name");
                }
            }
        });

    }

    /**
     * Accepts friendMobile only when it is non-empty and PhoneNumberUtils.isGlobalPhoneNumber
     * accepts it; otherwise sets an error on the mobile field and returns false.
     */
    private boolean validateMobile() {
        boolean flag;
        if (!TextUtils.isEmpty(friendMobile) && PhoneNumberUtils.isGlobalPhoneNumber(friendMobile)) {
            flag = true;
        } else {
            flag = false;
            edtFriendMobile.setError("Not a Valid Mobile Number");
        }
        return flag;
    }


    /**
     * Loads the credentials from PrefManager and the service URL; the HUD is built once here and
     * reused for every send.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //initialize the KProgressHUD
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        requestURL = AppController.domainName;
        edtFriendName = (TextInputEditText)findViewById(R.id.input_friend_name);
        edtFriendMobile = (TextInputEditText)findViewById(R.id.input_friend_number);
        edtFriendEmail = (TextInputEditText)findViewById(R.id.input_email);
        btnRefer = (FancyButton)findViewById(R.id.refferal);
        prefManager = new PrefManager(getApplicationContext());
        HashMap<String,String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
    }

    /**
     * The HUD is dismissed before parsing, so a malformed response leaves no spinner. Each array
     * element shows its own Snackbar: Status "0" shows Description, and any other value shows
     * "Error Description".
     */
    @Override
    public void onResponseHandler(String response, String requestCode) {
        hud.dismiss();
        try {
            arr = new JSONArray(response);
            for (int i=0; i<arr.length(); i++){
                obj = arr.getJSONObject(i);
                if (obj.getString("Status").equals("0")){

                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.input_email), obj.getString("Description"), Snackbar.LENGTH_LONG);
                    snackbar.show();


                }
                else {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.input_email), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.input_email), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Returns the state from ConnectivityReceiver and shows the offline Snackbar as a side effect.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    /**
     * When offline, shows a long Snackbar with white text and a RETRY action that only runs the
     * check again; when online, it does nothing.
     */
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;
            final Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.wallet), message, Snackbar.LENGTH_LONG);

            // Changing message text color
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);

            snackbar.show();
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnection();

                }
            });
        }
    }

    /**
     * Only the offline case shows anything.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }
}
