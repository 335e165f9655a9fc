package com.tortetia.live.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.R;
import com.tortetia.live.Services.ConnectivityReceiver;
import com.tortetia.live.Utils.BaseActivity;
import com.tortetia.live.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private ProgressDialog dialog;
    private AVLoadingIndicatorView pdialog;
    // Shared Preferences reference
    private SharedPreferences settings;

    public static final String PREFS_NAME = "LoginPrefs";
    public static final String COM_PREFS_NAME = "CompanyPrefs";
    private ImageView logoImg;
    private TextView txtCopyRight;
    private String requestURL;

    private PrefManager prefManager;
    private JSONObject companyLogoParam, obj;
    private JSONArray arr;
    /**
     * Built once in onCreate and reused unchanged when a connectivity change triggers the request.
     */
    private HashMap<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        bindViews();

        try {
            companyLogoParam = new JSONObject();
            companyLogoParam.put("MethodName", "GetCompanyLogo");

            params = new HashMap<>();
            params.put("Request", companyLogoParam.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean status = checkConnection();
        if (status) {
            // Made visible before the call because onNetworkConnectionChanged treats a visible
            // indicator as a request in flight and will not send another.
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "logo");
        }
    }

    private void bindViews() {
        prefManager = new PrefManager(getApplicationContext());
        txtCopyRight = (TextView) findViewById(R.id.copy_right);
        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);
        logoImg = (ImageView) findViewById(R.id.company_icon);
        requestURL = AppController.domainName;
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

            // No RETRY action here; the request is resent from onNetworkConnectionChanged instead.
            Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_splash), message, Snackbar.LENGTH_LONG);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AppController.getInstance().setConnectivityListener(this);

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
        // Sends only when online and the indicator is not showing, so a second connection event
        // while a request is pending does not send a duplicate.
        if (isConnected && pdialog.getVisibility() != View.VISIBLE) {
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "logo");
        }
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        // Hidden before parsing so it is gone even if the body is not valid JSON.
        pdialog.setVisibility(View.GONE);
        try {
            arr = new JSONArray(response);
            for (int i = 0; i < arr.length(); i++) {
                obj = arr.getJSONObject(i);
                // Status "0" stores the company details and shows them; any other status shows
                // that element's "Error Description". An empty array, such as the one
                // onErrorHandler passes, skips the loop entirely.
                if (obj.getString("Status").equals("0")) {
                    prefManager.createCompanyDetails(obj.getString("CompanyName"), obj.getString("CompanyLogo"),
                            obj.getString("CopyRight"));
                    txtCopyRight.setText(obj.getString("CopyRight"));
                    // get returns the raw JSON value, which Glide loads as given into the logo
                    // view.
                    Glide.with(this).load(obj.get("CompanyLogo")).into(logoImg);
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.copy_right), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the try block, so routing happens even when parsing threw or returned no
        // company details.
        if (prefManager.isLoggedIn()) {
            Intent splashIntent = new Intent(SplashScreen.this, MainActivity.class);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(splashIntent);
            // The fade transition applies to the activity just started; finish then drops the
            // splash so back cannot return to it.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else {
            Intent splashIntent = new Intent(SplashScreen.this, SocialLoginActivity.class);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // NO_HISTORY means the login screen is not kept on the stack once the user navigates
            // away from it.
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(splashIntent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        pdialog.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.copy_right), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        // Concatenating with "" turns a null message into the text "null", so Log.e always
        // receives a string.
        Log.e("Volley Error", "" + message);
        // Without the company details the app still goes on, as after an answer with none.
        onResponseHandler("[]", "logo");
    }
}
