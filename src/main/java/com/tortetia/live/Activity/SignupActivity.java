/*
 * Collects a new member's name, mobile number, email, password and optional referral ID, checks
 * them locally, and asks the server to send a registration OTP. Each signup tap rebuilds the JSON
 * request in the shared jObjectSignupData and params, then validates the fields, then checks
 * connectivity before calling the inherited execute. On a successful reply, all entered values go
 * to RegistrationVerify in a new task and this screen closes; failures show the server's error
 * text in a toast. onResume registers the activity with AppController so that connectivity changes
 * reach onNetworkConnectionChanged.
 */
package com.tortetia.live.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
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
import com.tortetia.live.Utils.UnderlineTextView;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private String requestURL;
    private Menu menu;
    private TextInputEditText editUserName, editMobile, editEmail, editPass, editConfirmPass, editReferral;
    private FancyButton signup_btn;
    /**
     * Created once in bindViews and reused on every tap; put overwrites each of the six keys, so
     * no value from an earlier attempt survives.
     */
    private JSONObject jObjectSignupData;
    /**
     * Trimmed values from the most recent tap; onResponseHandler reads them to build the
     * verification intent, so they always match the request last sent.
     */
    private String userName, userMobile, userEmail, userPass, userConfirmPass, userReferral;
    private HashMap<String, String> params;
    TextView signin;
    UnderlineTextView termscondition;
    /**
     * Page opened in an external viewer by the terms link.
     */
    private String termsConditionUrl = "http://app.example/web/index.html";

    private PrefManager prefManager;

    private KProgressHUD hud;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_layout);
        bindViews();

        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignupActivity.this, SocialLoginActivity.class);
                startActivity(intent);
                // finish removes signup from the back stack, so pressing back from the login
                // screen does not return here.
                finish();
            }
        });
        termscondition.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsConditionUrl));
                startActivity(browserIntent);

            }
        });
        signup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming makes whitespace-only input count as blank; for example, "   " becomes
                // "" and fails validateName.
                userName = editUserName.getText().toString().trim();
                userMobile = editMobile.getText().toString().trim();
                userEmail = editEmail.getText().toString().trim();
                userPass = editPass.getText().toString().trim();
                userConfirmPass = editConfirmPass.getText().toString().trim();
                userReferral = editReferral.getText().toString().trim();

                // The request is built before validation, but it is only sent when every check
                // passes, so invalid input only overwrites the stored JSON.
                try {
                    jObjectSignupData.put("MethodName", "GetRegistrationOTP");
                    jObjectSignupData.put("MemberName", userName);
                    jObjectSignupData.put("Mobile", userMobile);
                    jObjectSignupData.put("Email", userEmail);
                    jObjectSignupData.put("Password", userPass);
                    jObjectSignupData.put("ReferralID", userReferral);

                    params = new HashMap<>();
                    params.put("Request", jObjectSignupData.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The && chain short-circuits, so only the first failing field gets an error; with
                // a blank name and a bad email, only the name field is marked. The referral ID is
                // not checked and may be empty.
                if (validateName() && validateMobile() && validateEmail() && validatePass() && validateConfirmPass()) {
                    boolean status = checkConnection();
                    if (status) {
                        hud.show();
                        execute(Request.Method.POST, requestURL, params, "getRegistrationOTP");
                    }
                }
            }
        });
    }

    private void bindViews() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        prefManager = new PrefManager(getApplicationContext());
        requestURL = AppController.domainName;
        // Must exist before the first signup tap, since the click handler puts into it rather than
        // creating it.
        jObjectSignupData = new JSONObject();
        signin = (TextView) findViewById(R.id.signin);  // Text button
        termscondition = (UnderlineTextView) findViewById(R.id.termscontition);
        editUserName = (TextInputEditText) findViewById(R.id.input_full_name);
        editMobile = (TextInputEditText) findViewById(R.id.input_mobile_number);
        editEmail = (TextInputEditText) findViewById(R.id.input_emailId);
        editPass = (TextInputEditText) findViewById(R.id.input_pass);
        editConfirmPass = (TextInputEditText) findViewById(R.id.input_confirm_pass);
        editReferral = (TextInputEditText) findViewById(R.id.input_refferalid);
        signup_btn = (FancyButton) findViewById(R.id.signup);
    }

    /**
     * Validating name
     */
    private boolean validateName() {
        // Any non-blank trimmed name passes; there is no length or character rule.
        if (!TextUtils.isEmpty(userName)) {
            return true;
        } else {
            editUserName.setError("User Name can't be blank");
            return false;
        }
    }

    /**
     * Validating email
     */
    private boolean validateEmail() {
        if (!TextUtils.isEmpty(userEmail) && Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
            return true;
        } else {
            editEmail.setError("Enter Valid Email");
            return false;
        }
    }

    /**
     * Validating mobile
     */
    private boolean validateMobile() {
        // Needs both the phone pattern and exactly 10 characters. "9876543210" passes, while
        // "+919876543210" (13 characters) fails. Length counts every character, so a 10-character
        // entry that contains a space or dash and still matches the pattern also passes.
        if (!TextUtils.isEmpty(userMobile) && Patterns.PHONE.matcher(userMobile).matches() && userMobile.length() == 10) {
            return true;
        } else {
            editMobile.setError("Enter Valid Mobile Number");
            return false;
        }
    }

    /**
     * Validating password
     */
    private boolean validatePass() {
        // Only blankness is checked; there is no minimum length.
        if (!TextUtils.isEmpty(userPass)) {
            return true;
        } else {
            editPass.setError("Password can't be blank");
            return false;
        }
    }

    /**
     * Validating confirm password
     */
    private boolean validateConfirmPass() {

        // Exact, case-sensitive comparison of the two trimmed strings. It runs last, after
        // validatePass has already ensured the password is not blank.
        if (userPass.equals(userConfirmPass)) {
            return true;
        } else {
            editConfirmPass.setError("Password and Confirm Password can't be match");
            return false;
        }
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        hud.dismiss();
        Log.d("Response String ", response);

        try {
            // Only the first array element is read; an empty array throws JSONException, which is
            // caught below and leaves the form unchanged.
            JSONObject obj = new JSONArray(response).getJSONObject(0);

            if (obj.getString("Status").equals("0")) {
                Toast.makeText(SignupActivity.this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SignupActivity.this, RegistrationVerify.class);
                intent.putExtra("userName", userName);
                intent.putExtra("userMobile", userMobile);
                intent.putExtra("userEmail", userEmail);
                intent.putExtra("userPass", userPass);
                intent.putExtra("userReferral", userReferral);
                // NEW_TASK with CLEAR_TASK empties the back stack, so back from verification
                // leaves the app instead of returning to this form.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                // The server's failure text is stored under "Error Description", with the space,
                // unlike the success key "Description".
                Toast.makeText(SignupActivity.this, obj.getString("Error Description"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        hud.dismiss();
        // Anchored to the email field so the snackbar can find a parent layout to attach to.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.input_emailId), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        Log.e("Volley Error", message);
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

            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_emailId), message, Snackbar.LENGTH_LONG);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the referral screen, RETRY here only rechecks connectivity; the user
                    // must tap signup again to send the request.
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
        // Registering on each resume makes this screen the current connectivity listener again
        // after another screen has replaced it.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.singupmenu, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This menu item leaves for the login screen in a cleared task, the same destination as
        // the signin text but without keeping any back stack.
        if (item.getItemId() == R.id.action_signup) {

            Intent intent = new Intent(this, SocialLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
