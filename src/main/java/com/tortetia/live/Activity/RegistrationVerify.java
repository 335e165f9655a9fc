/*
 * Confirms a pending sign-up with the six-digit OTP the user types, then logs the new user in and
 * opens the main screen. The sign-up details arrive as intent extras in bindViews, and the verify
 * and resend handlers wrap them with a MethodName into one "Request" parameter posted to a single
 * endpoint through the inherited execute. Replies come back to onResponseHandler under the tag
 * given to execute. A successful verify chains a GetLoginDetails request, and a successful login
 * stores the profile in PrefManager. The params map is shared and rebuilt just before each post.
 */
package com.tortetia.live.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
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

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")

public class RegistrationVerify extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Created once in bindViews and reused on every click; put replaces the same keys, so a
     * repeated click sends the latest values.
     */
    private JSONObject otpVerify, jObjectLoginData, jObjectResendOtp;
    private Toolbar toolbar;
    private HashMap<String, String> params;
    /**
     * Filled from intent extras in bindViews; they stay null when the activity starts without
     * extras.
     */
    private String requestURL, userName, userMobile, userPass, userEmail, userReferral, otpValue;
    private TextView resendOTP;
    private TextInputEditText editMobile, editOTP;
    private FancyButton verify_btn;
    private PrefManager prefManager;
    private KProgressHUD hud;
    /**
     * Request code matched in onRequestPermissionsResult to tell this permission prompt apart.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    private TelephonyManager telephonyManager;
    /**
     * imei_number is set only once READ_PHONE_STATE is granted; otherwise it stays null and is
     * saved as null by createUserDetail.
     */
    private String imei_number, ipAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_verify);

        // Must run before the listeners below, which use the views, HUD and JSON objects it
        // creates.
        bindViews();

        // Without the permission, the IMEI read is put off until the user answers the prompt.
        if (ContextCompat.checkSelfPermission(RegistrationVerify.this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(RegistrationVerify.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
        else
        {
            setDeviceImei();
        }


        verify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time so validateOTP checks the current text.
                otpValue = editOTP.getText().toString().trim();
            try
            {
                otpVerify.put("MethodName", "GetRegistrationVerify");
                otpVerify.put("MemberName", userName);
                otpVerify.put("Mobile", userMobile);
                otpVerify.put("Email", userEmail);
                otpVerify.put("Password", userPass);
                otpVerify.put("ReferralID", userReferral);
                otpVerify.put("SixDigitOTP", otpValue);
                otpVerify.put("FacebookID", "");

                // The whole JSON travels as a string under the single form key "Request".
                params = new HashMap<String, String>();
                params.put("Request", otpVerify.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

                // The body is built before validation, but a blank OTP still stops the post and
                // marks the field with an error.
                if (validateOTP()) {
                    boolean status = checkConnection();
                    if (status) {
                        hud.show();
                        // The tag "getRegistrationVerify" selects the matching case in
                        // onResponseHandler.
                        execute(Request.Method.POST, requestURL, params, "getRegistrationVerify");
                    }
                }

            }
        });



        // Resend sends the same sign-up fields without an OTP, and no input check runs first.
        resendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    jObjectResendOtp.put("MethodName", "GetRegistrationReSendOTP");
                    jObjectResendOtp.put("MemberName", userName);
                    jObjectResendOtp.put("Mobile", userMobile);
                    jObjectResendOtp.put("Email", userEmail);
                    jObjectResendOtp.put("Password", userPass);
                    jObjectResendOtp.put("ReferralID", userReferral);

                    params = new HashMap<String, String>();
                    params.put("Request", jObjectResendOtp.toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                boolean status = checkConnection();
                if (status) {
                    hud.show();
                    // Reply is handled under "getReSendOtp" and only shows a message.
                    execute(Request.Method.POST, requestURL, params, "getReSendOtp");
                }


            }
        });
    }


    /**
     * Checks emptiness only: "12" passes, "" fails and puts an error on the OTP field.
     */
    private boolean validateOTP() {
        boolean check;
        if (!TextUtils.isEmpty(otpValue)) {
            check = true;
        } else {
            check = false;
            editOTP.setError("Six Digit OTP can't be blank");
        }
        return check;
    }

    private void bindViews()
    {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistrationVerify.this.finish();
            }
        });
        // Indeterminate spinner; the max and progress values set here don't drive the spin style.
        hud = KProgressHUD.create(RegistrationVerify.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        prefManager = new PrefManager(getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Every request here goes to the same endpoint, and the MethodName inside the JSON picks
        // the server operation.
        requestURL = AppController.domainName;
        // Captured once at creation and reused for the login request and the stored profile.
        ipAddress = getMobileIPAddress();
        otpVerify = new JSONObject();
        jObjectLoginData = new JSONObject();
        jObjectResendOtp = new JSONObject();
        resendOTP = findViewById(R.id.resendOtp);
        editMobile = findViewById(R.id.user_mobile);
        editOTP = findViewById(R.id.input_otp);
        verify_btn = findViewById(R.id.signup);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userName = extras.getString("userName");
            userMobile = extras.getString("userMobile");
            userPass = extras.getString("userPass");
            userEmail = extras.getString("userEmail");
            userReferral = extras.getString("userReferral");
        }
        // Shows the mobile number from the extras; it is sent from the field, not from this view.
        editMobile.setText(userMobile);
    }


    // Returns the first non-loopback address found on the device's interfaces, or null.
    public static String getMobileIPAddress() {
        // Walks interfaces, then their addresses, and returns the first non-loopback one, which
        // may be IPv4 or IPv6 depending on enumeration order; a SocketException is logged and the
        // method falls through to null.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipString = inetAddress.getHostAddress();
                        Log.i("IP Address :", "***** IP=" + ipString);
                        return ipString;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("IP Address", "Exception in Get IP Address: " + ex.toString());
        }
        return null;
    }

    private void setDeviceImei()
    {
        // getDeviceId needs READ_PHONE_STATE, so this runs only after the check in onCreate or a
        // granted result.
        telephonyManager = (TelephonyManager) RegistrationVerify.this.getSystemService(TELEPHONY_SERVICE);
        imei_number = telephonyManager.getDeviceId();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the prompt is cancelled, hence the length check before index
        // 0.
        if (requestCode == PERMISSIONS_REQUEST_READ_PHONE_STATE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setDeviceImei();
        }
    }


    @Override
    public void onResponseHandler(String response, String requestCode) {
        // Dismissed for every reply; the chained login shows the HUD again below.
        hud.dismiss();
        Log.d("Response String ", response);

        switch (requestCode)
        {
            case "getRegistrationVerify":
                try {
                    // Replies are JSON arrays, and only the first object is read; Status "0" means
                    // success.
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject obj = jsonArray.getJSONObject(0);

                    if (obj.getString("Status").equals("0")) {

                        // Registration confirmed: log the new user in right away
                        Toast.makeText(this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                        // The verified mobile number serves as UserID, with the same password, so
                        // the user is logged in without retyping.
                        jObjectLoginData.put("MethodName", "GetLoginDetails");
                        jObjectLoginData.put("UserID", userMobile);
                        jObjectLoginData.put("Password", userPass);
                        jObjectLoginData.put("IPAddress", ipAddress);
                        jObjectLoginData.put("AppType", "B2C");
                        params = new HashMap<String, String>();
                        params.put("Request", jObjectLoginData.toString());

                        boolean status = checkConnection();
                        if (status) {
                            hud.show();
                            execute(Request.Method.POST, requestURL, params, "getLogin");
                        }


                    } else {
                        // Failure text is read from the key "Error Description", which contains a
                        // space.
                        Toast.makeText(this, obj.getString("Error Description"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "getReSendOtp":
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject obj = jsonArray.getJSONObject(0);

                    if (obj.getString("Status").equals("0")) {
                        Toast.makeText(this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.input_otp), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "getLogin":
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject obj = jsonArray.getJSONObject(0);

                    if (obj.getString("Status").equals("0")) {
                        // Server fields are combined with the locally held mobile, password, IP
                        // address and IMEI.
                        prefManager.createUserDetail(obj.getString("FirstName"), obj.getString("Mobile"),
                                obj.getString("PackageID"), obj.getString("MemberID"), obj.getString("Email"),
                                obj.getString("LastName"), obj.getString("Address"), userMobile,
                                userPass, obj.getString("DateOfBirth"), ipAddress, imei_number);

                        Toast.makeText(this, "Login Successfully", Toast.LENGTH_SHORT).show();

                        Intent loginIntent = new Intent(RegistrationVerify.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from
                        // MainActivity cannot return to this screen.
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(loginIntent);
                        finish();

                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.input_otp), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        hud.dismiss();
        // Volley failures end the HUD and show the message passed by the base class.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.input_otp), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        Log.e("Volley Error", message);
    }

    /**
     * Shows the offline snackbar as a side effect, and returns the state so callers skip the post
     * when offline.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    private void showSnack(boolean isConnected)
    {
        if (!isConnected)
        {
            String message = "Device Not ! Connected to Internet";
            int color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.input_otp), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            // snackbar_text is the design library's id for the snackbar's message view.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            // Retry only rechecks connectivity, showing a new snackbar if still offline; it does
            // not resend the last request.
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnection();
                }
            });
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnect) {
            // showSnack acts only on false, so regaining connectivity shows nothing.
            showSnack(isConnect);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so connectivity changes reach this activity while it is in front.
        AppController.getInstance().setConnectivityListener(this);
    }

}
