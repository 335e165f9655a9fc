/*
 * The login screen. It checks the typed mobile number and password, then posts GetLoginDetails
 * with the device IP address and app type "B2C". On Status "0", the returned profile is saved
 * through PrefManager together with the typed credentials, the IP address and the IMEI, and
 * MainActivity is opened as a fresh task. The IMEI is read at once if READ_PHONE_STATE is already
 * granted, or otherwise after the permission dialog is granted; until then imei_number is null,
 * and null is what gets saved. The signup link opens SignupActivity.
 */
package com.tortetia.live.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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

public class SocialLoginActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * The request code that onRequestPermissionsResult matches before it reads the IMEI.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    private TextInputEditText editMobile, editPass;
    private PrefManager prefManager;
    private KProgressHUD hud;
    /**
     * userMobile and userPass are captured when the button is tapped and reused by
     * onResponseHandler to save them. ipAddress is read once, in onCreate.
     */
    private String userMobile, userPass, ipAddress, imei_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_login);
        prefManager = new PrefManager(getApplicationContext());
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        editMobile = (TextInputEditText) findViewById(R.id.input_mobile_number);
        editPass = (TextInputEditText) findViewById(R.id.input_pass);
        // The logo comes from the company logo value already stored in preferences, loaded by
        // Glide.
        Glide.with(this).load(prefManager.getKeyComLogo()).into((ImageView) findViewById(R.id.company_icon));
        ipAddress = RegistrationVerify.getMobileIPAddress();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            setDeviceImei();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }

        findViewById(R.id.signup_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SocialLoginActivity.this, SignupActivity.class));
            }
        });

        ((FancyButton) findViewById(R.id.signin_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userMobile = editMobile.getText().toString().trim();
                userPass = editPass.getText().toString().trim();
                // Only the length is checked: exactly 10 characters after trimming, with the
                // characters themselves not inspected.
                if (userMobile.length() != 10) {
                    editMobile.setError("Enter Valid Mobile Number");
                } else if (TextUtils.isEmpty(userPass)) {
                    editPass.setError("Password can't be blank");
                } else if (checkConnection(editPass)) {
                    HashMap<String, String> params = new HashMap<>();
                    try {
                        JSONObject jObjectLoginData = new JSONObject();
                        jObjectLoginData.put("MethodName", "GetLoginDetails");
                        jObjectLoginData.put("UserID", userMobile);
                        jObjectLoginData.put("Password", userPass);
                        jObjectLoginData.put("IPAddress", ipAddress);
                        jObjectLoginData.put("AppType", "B2C");
                        params.put("Request", jObjectLoginData.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hud.show();
                    execute(Request.Method.POST, AppController.domainName, params, "getLogin");
                }
            }
        });
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        hud.dismiss();
        try {
            // Only the first object of the returned JSON array is read; a Status of "0" means the
            // login succeeded.
            JSONObject obj = new JSONArray(response).getJSONObject(0);
            if (obj.getString("Status").equals("0")) {
                // Profile fields come from the response, but the stored login id and password are
                // the values the user typed, together with the IP address and IMEI held by this
                // activity.
                prefManager.createUserDetail(obj.getString("FirstName"), obj.getString("Mobile"),
                        obj.getString("PackageID"), obj.getString("MemberID"), obj.getString("Email"),
                        obj.getString("LastName"), obj.getString("Address"), userMobile,
                        userPass, obj.getString("DateOfBirth"), ipAddress, imei_number);
                Toast.makeText(this, "Login Successfully", Toast.LENGTH_SHORT).show();
                Intent loginIntent = new Intent(this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the home
                // screen does not return to this login screen.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
                finish();
            } else {
                Snackbar.make(editPass, obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The IMEI is read only when this request code comes back with a first result of granted;
        // a denial leaves imei_number null.
        if (requestCode == PERMISSIONS_REQUEST_READ_PHONE_STATE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setDeviceImei();
        }
    }

    private void setDeviceImei() {
        // getDeviceId needs READ_PHONE_STATE, which is why the method is only called once the
        // permission is known to be held.
        imei_number = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        // The HUD is dismissed on failure as well, so the screen is never left blocked.
        hud.dismiss();
        Snackbar.make(editPass, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // A connectivity change only re-runs the check and shows its result against the password
        // field.
        checkConnection(editPass);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
    }
}
