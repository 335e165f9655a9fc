/*
 * Shows the company's contact details. bindViews must run first, because it creates the preference
 * store, the spinner, the request URL and the stored credentials that onCreate then uses. onCreate
 * loads the stored logo into two image views and, if the device is online, shows the spinner and
 * posts a GetCompanyDetails request via execute with the tag "getCompanyDetails". The
 * onResponseHandler and onErrorHandler overrides dismiss the spinner and either fill the text
 * views or show a snackbar. Tapping the mobile number dials it directly.
 */
package com.tortetia.live.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener{
    private Toolbar toolbar;
    private HashMap<String, String> params;
    private JSONArray arr;
    private JSONObject companyParam,obj;
    private String requestURL,UserID,Password;
    private KProgressHUD hud;
    private TextView txtCompanyName,txtMobile,txtEmail,txtFax,txtWebsite,txtAddress;
    private ImageView logoImg,companyLogo;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        bindViews();

        // The logo comes from preferences, not from the network reply, so it appears even when
        // offline.
        Glide.with(this).load(prefManager.getKeyComLogo()).into(logoImg);
        Glide.with(this).load(prefManager.getKeyComLogo()).into(companyLogo);
        txtMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Intent.ACTION_CALL);
                in.setData(Uri.parse("tel:"+txtMobile.getText().toString()));

                // Without an already granted CALL_PHONE permission the tap does nothing; no
                // permission is requested here.
                if (ActivityCompat.checkSelfPermission(ContactUs.this,Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(in);
                }
            }
        });
        // The whole JSON object is serialized into the single form field "Request", e.g.
        // {"MethodName":"GetCompanyDetails","UserID":"…","Password":"…"}. If a credential is null,
        // org.json drops that key instead of sending null.
        try {
            companyParam = new JSONObject();
            companyParam.put("MethodName", "GetCompanyDetails");
            companyParam.put("UserID", UserID);
            companyParam.put("Password", Password);
            params = new HashMap<>();
            params.put("Request", companyParam.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When offline, no request is sent and the spinner is never shown, so the text views keep
        // their layout defaults.
        boolean status = checkConnection();
        if(status) {
            hud.show();
            execute(Request.Method.POST, requestURL, params, "getCompanyDetails");
        }

    }
    private void bindViews() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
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

        txtCompanyName = (TextView)findViewById(R.id.company_name);
        txtMobile = (TextView)findViewById(R.id.mobile_number);
        txtFax = (TextView)findViewById(R.id.fax_no);
        txtAddress = (TextView)findViewById(R.id.address);
        txtWebsite = (TextView)findViewById(R.id.web_address);
        txtEmail = (TextView)findViewById(R.id.email_id);
        logoImg = (ImageView)findViewById(R.id.company_icon);
        companyLogo = (ImageView)findViewById(R.id.company_logo);


        // The style is indeterminate, so the fixed progress of 90 of 100 is not what the user sees
        // as a spinner.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        requestURL = AppController.domainName;
        // prefManager is created only here, so onCreate's Glide calls depend on bindViews having
        // run.
        prefManager = new PrefManager(getApplicationContext());
        HashMap<String , String > userDetails = prefManager.getUserDetails();

        UserID = userDetails.get("userId");
        Password =  userDetails.get("password");
    }



    // Method to manually check connection status
    private boolean checkConnection() {
        boolean isConnect = ConnectivityReceiver.isConnected();
        showSnack(isConnect);
        return isConnect;
    }

    // Showing the status in Snackbar
    private void showSnack(boolean isConnected) {
        if (!isConnected) {
            String message = "Device Not ! Connected to Internet";
            int color = Color.WHITE;
            // The snackbar is anchored to the email view, which also serves to find the parent
            // layout.
            Snackbar snackbar = Snackbar.make(findViewById(R.id.email_id) ,message, Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            TextView textView = (TextView)   sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry only checks connectivity again, showing another snackbar if still
                    // offline. It does not resend the company request.
                    checkConnection();
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers for connectivity changes, but onNetworkConnectionChanged is empty, so
        // regaining a connection does not trigger the request.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnect) {
    }


    @Override
    public void onResponseHandler(String response,String requestCode) {
        Log.d("response",response);
        hud.dismiss();
        try {
            // The reply must be a JSON array. Each element with Status "0" overwrites all six
            // fields, so with two successful elements the second one's values remain. Any other
            // status shows its "Error Description". A non-array reply or a missing key throws,
            // which is only logged. Fields already set by then stay set.
            arr = new JSONArray(response);
            for(int i = 0; i<arr.length(); i++)
            {
                obj = arr.getJSONObject(i);
                if(obj.getString("Status").equals("0")) {
                   txtCompanyName.setText(obj.getString("CompanyName"));
                    txtMobile.setText(obj.getString("Mobile"));
                    txtEmail.setText(obj.getString("Email"));
                    txtFax.setText(obj.getString("Fax"));
                    txtWebsite.setText(obj.getString("Website"));
                    txtAddress.setText(obj.getString("Address"));
                }
                else {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.email_id), obj.getString("Error Description"),Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        // Network failures show the supplied message. The views are left as they were.
        hud.dismiss();
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.email_id), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        Log.e("Volley Error", message);
    }
}
