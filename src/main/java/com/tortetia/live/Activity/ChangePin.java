/*
 * Changes the account PIN. It validates the old, new and confirm fields, then posts a ChangeMyPIN
 * JSON request with the stored user ID and password plus the old and new PINs through the base
 * activity's execute. On success it shows the server's description and closes, keeping the current
 * session. bindViews must run before the logo load and the button handler, because it creates
 * prefManager, the HUD, the request URL and the stored credentials. Both response handlers dismiss
 * the HUD, and the connectivity listener is set in onResume so network changes reach showSnack.
 */
package com.tortetia.live.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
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

public class ChangePin extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private TextInputEditText editOldPin, editNewPin, editConfirmPin;
    private FancyButton btnChangePin;
    private PrefManager prefManager;
    /**
     * These are the stored credentials, read in bindViews, that authenticate the request alongside
     * OldPIN and NewPIN.
     */
    private String UserID, Password;
    private KProgressHUD hud;
    /**
     * arr and obj hold the most recently parsed reply and are overwritten by each response.
     */
    private JSONArray arr;
    private JSONObject obj;
    private JSONObject changePinParam;
    private String requestURL;
    private HashMap<String, String> params;
    private ImageView logoImg;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pin);
        bindViews();
        // This depends on prefManager, which is only set in bindViews.
        Glide.with(this).load(prefManager.getKeyComLogo()).into(logoImg);

        btnChangePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // oldPass, newPass and confirmPass hold the trimmed PIN field text, so input of
                // only spaces counts as empty.
                String oldPass = editOldPin.getText().toString().trim();
                String newPass = editNewPin.getText().toString().trim();
                String confirmPass = editConfirmPin.getText().toString().trim();

                // Validation stops at the first failing field (old, then new, then match), so only
                // one error shows at a time.
                if (oldPass != null && oldPass.length() > 0) {
                    if (newPass != null && newPass.length() > 0) {
                        // The length test is always met when equals is, so the match rests on
                        // equals. Example: "1234" and "1234" pass, while "1234" and "1243" show
                        // the mismatch snackbar.
                        if (newPass.equals(confirmPass) && newPass.length() == confirmPass.length()) {
                            // When offline, showSnack reports it and no request or HUD follows.
                            boolean status = checkConnection();
                            if (status) {
                                try {
                                    changePinParam = new JSONObject();
                                    changePinParam.put("MethodName", "ChangeMyPIN");
                                    changePinParam.put("UserID", UserID);
                                    changePinParam.put("Password", Password);
                                    changePinParam.put("NewPIN", newPass);
                                    changePinParam.put("OldPIN", oldPass);
                                    params = new HashMap<>();
                                    params.put("Request", changePinParam.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                hud.show();
                                // This label is passed to execute; onResponseHandler here does not
                                // branch on it.
                                execute(Request.Method.POST, requestURL, params, "ChangeMyPin");
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_confirmpin), "New Pin and Confirm Pin not match", Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }

                    } else {
                        editNewPin.setError("Enter New Pin");
                    }
                } else {
                    editOldPin.setError("Enter Old Pin");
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
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        prefManager = new PrefManager(getApplicationContext());
        requestURL = AppController.domainName;
        editOldPin = (TextInputEditText) findViewById(R.id.input_oldpin);
        editNewPin = (TextInputEditText) findViewById(R.id.input_newpin);
        editConfirmPin = (TextInputEditText) findViewById(R.id.input_confirmpin);
        btnChangePin = (FancyButton) findViewById(R.id.btn_changePin);
        logoImg = (ImageView) findViewById(R.id.company_icon);
        hud = KProgressHUD.create(ChangePin.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait...")
                .setMaxProgress(100);
        // Built once and reused; it is shown just before execute and dismissed in each handler.
        hud.setProgress(90);

        final HashMap<String, String> userDetails = prefManager.getUserDetails();

        //get userId
        UserID = userDetails.get("userId");

        //get Password
        Password = userDetails.get("password");
    }

    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    // Showing the status in SnackBar
    private void showSnack(boolean isConnected) {
        // Only the disconnected state produces a snackbar.
        if (!isConnected) {
            String message = "Device Not ! Connected to Internet";
            int color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.input_oldpin), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            // Finds the snackbar's text view through the support library id to colour the message
            // white.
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

        // Registers this activity so the controller forwards connectivity changes to
        // onNetworkConnectionChanged.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        hud.dismiss();
        Log.d("Response String", response);
        try {
            // The reply is expected as a JSON array whose first object's "Status" of "0" means
            // success.
            arr = new JSONArray(response);
            obj = arr.getJSONObject(0);
            if (obj.getString("Status").equals("0")) {
                Toast.makeText(ChangePin.this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                // A successful PIN change only closes this screen; unlike the password change, the
                // stored session is kept.
                finish();
            } else {
                // Any other status shows the server's "Error Description" and leaves the fields
                // for another try.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.input_oldpin), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        } catch (JSONException e) {
            // A malformed reply, an empty array or a missing key ends here, with a generic
            // snackbar.
            e.printStackTrace();
            Snackbar.make(findViewById(R.id.input_oldpin), "Something went wrong", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        hud.dismiss();
        // The Volley failure message is shown in a snackbar and also logged.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.input_oldpin), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        Log.e("Volley Error", message);
    }
}
