/*
 * Collects a transaction ID and a comment, and posts them with the stored user ID and password as
 * a RaiseDispute request. bindViews must run first in onCreate, because it creates the progress
 * HUD, the PrefManager that supplies the logo and credentials, and the request URL that the click
 * handler needs. The click handler validates both fields, wraps the JSON in a single "Request"
 * form parameter, and sends it only when ConnectivityReceiver reports a connection.
 * onResponseHandler reads the first element of the returned JSON array: it clears the form on
 * Status 0 and otherwise shows the server's error text.
 */
package com.tortetia.live.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

public class RaiseDisputeActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    private TextInputEditText editTransId, editComment;
    private FancyButton btnRaiseDispute;
    private PrefManager prefManager;
    /**
     * Credentials are read once in bindViews and included in every request body.
     */
    private String UserID, Password;
    private HashMap<String, String> params;
    private JSONObject obj, raiseDisputeParam;
    private JSONArray arr;
    private KProgressHUD hud;
    /**
     * requestUrl is the AppController domain; transID and comment hold the trimmed input from the
     * last button click.
     */
    private String requestUrl,transID,comment;
    private TextView txtCounter;
    private ImageView logoImg;
    private Toolbar toolbar;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.raise_dispute);
        bindViews();
        // prefManager is non-null here only because bindViews ran on the line before.
        Glide.with(this)
                .load(prefManager.getKeyComLogo())
                .into(logoImg);
        btnRaiseDispute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed, so input made only of spaces counts as blank.
                transID = editTransId.getText().toString().trim();
                comment = editComment.getText().toString().trim();
                // Only one error is shown per click, because an empty transaction ID is reported
                // before the comment is checked.
                if ((transID == null || transID.length() <= 0)) {
                    editTransId.setError("Enter Transaction Id");
                } else if ((comment == null || comment.length() <= 0)) {
                    editComment.setError("Comment Box not be blank");

                }else{
                    raiseDisputeParam = new JSONObject();
                    try {
                        raiseDisputeParam.put("MethodName", "RaiseDispute");
                        raiseDisputeParam.put("UserID",UserID);
                        raiseDisputeParam.put("Password",Password);
                        raiseDisputeParam.put("TransactionID",transID);
                        raiseDisputeParam.put("Comment",comment);
                        params = new HashMap<>();
                        // The server receives the whole JSON object as a string in the single form
                        // field "Request".
                        params.put("Request", raiseDisputeParam.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // checkConnection also shows the offline snackbar, so an offline device gets a
                    // message and no request is sent.
                    boolean status = checkConnection();
                    if (status){
                        // The spinner stays up until onResponseHandler or onErrorHandler dismisses
                        // it.
                        hud.show();
                        execute(Request.Method.POST,requestUrl,params,"RaiseDispute");
                    }

                }
            }
        });
        editComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Shows how many characters remain out of 200; for example, 15 typed characters
                // display "185/200".
                txtCounter.setText((200 - charSequence.length())+"/"+200);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    /**
     * Sets up a toolbar whose back arrow finishes the activity, builds the spinner HUD, looks up
     * the views, and loads the URL and the credentials.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RaiseDisputeActivity.this.finish();
            }
        });
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        editTransId = (TextInputEditText) findViewById(R.id.input_transId);
        editComment = (TextInputEditText) findViewById(R.id.input_comment);
        txtCounter = (TextView) findViewById(R.id.char_counter);
        logoImg = (ImageView) findViewById(R.id.company_icon);
        btnRaiseDispute = (FancyButton) findViewById(R.id.btn_comment);
        prefManager = new PrefManager(getApplicationContext());
        requestUrl = AppController.domainName;
        HashMap<String,String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
    }
    /**
     * Returns the current connection state; the snackbar appears only when the device is offline.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    private void showSnack(boolean isConnected) {
        String message;
        int color;
        // Nothing is shown when the device is connected, so this reports only a lost connection.
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;
            Snackbar snackbar = Snackbar.make(findViewById(R.id.char_counter), message, Snackbar.LENGTH_LONG);
            TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            // RETRY only rechecks the connection and shows the snackbar again if still offline; it
            // does not resend the dispute.
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkConnection();
                }
            });
        }
    }
    @Override
    public void onNetworkConnectionChanged(boolean isConnect) {
        showSnack(isConnect);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registers on every resume so that connectivity changes reach onNetworkConnectionChanged.
        AppController.getInstance().setConnectivityListener(this);
    }



    @Override
    public void onResponseHandler(String response, String requestCode) {
        Log.d("response",response);
        hud.dismiss();
        try {
            arr = new JSONArray(response);
            // Only the first element is read; an empty array throws JSONException and ends in the
            // generic message.
            obj = arr.getJSONObject(0);
            // Status 0 clears both fields and shows the server's Description; any other status
            // shows the "Error Description" field.
            if (obj.getInt("Status") == 0){
                editTransId.setText("");
                editComment.setText("");
                Snackbar snackbar = Snackbar.make(findViewById(R.id.char_counter), obj.getString("Description"), Snackbar.LENGTH_LONG);
                snackbar.show();
            }else {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.char_counter), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key lands here, and the HUD has already been dismissed
            // above.
            e.printStackTrace();
            Snackbar.make(findViewById(R.id.char_counter), "Something went wrong", Snackbar.LENGTH_LONG).show();
        }
    }


    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        // Dismisses the HUD so that a failed request does not leave the spinner showing.
        hud.dismiss();
        Snackbar snackbar = Snackbar.make(findViewById(R.id.char_counter), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }
}
