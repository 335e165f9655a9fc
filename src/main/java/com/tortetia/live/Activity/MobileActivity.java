/*
 * Runs a mobile recharge screen. It loads the operator list for prepaid or postpaid and works out
 * the operator and circle in one of three ways: from launch extras, from an automatic lookup once
 * ten characters are typed, or from a picker screen. It then sends the recharge either against the
 * wallet balance or through a payment gateway. Every server call goes through execute with a
 * string tag, and onResponseHandler switches on that tag to parse the JSON reply. Each request
 * builder overwrites the shared params field just before its execute call. Both operatorId and
 * circleId must be non-zero before the payment dialog opens.
 */
package com.tortetia.live.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.IdRes;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.Models.OperatorList;
import com.tortetia.live.PaymentGateway.PaymentGateway;
import com.tortetia.live.R;
import com.tortetia.live.Services.ConnectivityReceiver;
import com.tortetia.live.Utils.BaseActivity;
import com.tortetia.live.Utils.CustomEditText;
import com.tortetia.live.Utils.DrawableClickListener;
import com.tortetia.live.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for network changes; onResume registers it with AppController so
 * onNetworkConnectionChanged can show the offline snackbar.
 */
public class MobileActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private TextInputEditText editAmt, editPromo;
    private CustomEditText mobileNumber;
    public TextView operator, countryCode, surchargeCommission;
    public LinearLayout layout, surchargeLayout;
    public RadioGroup radioGroup;
    public RadioButton radioButton;
    public RadioButton radioButtonPost;
    private FancyButton btn_promoApply, btn_recharge;
    private AVLoadingIndicatorView pdialog;
    private KProgressHUD hud;
    private Toolbar toolbar;
    private JSONArray arr;
    private JSONObject obj;
    /**
     * promo only holds a code after the server accepts it in the getPromoCode reply, and is reset
     * to empty on rejection; recharge requests send this field, not the promo text box.
     */
    private String promo = "", mobileNo, amount;
    private JSONObject promoParams;
    /**
     * Request body map shared by every request; each builder replaces it, and execute sends
     * whatever it holds at call time.
     */
    private HashMap<String, String> params;
    /**
     * operatorNames starts with the "Select Operator" entry and then gets one name per accepted
     * operator, so operatorNames index i+1 lines up with operatorList index i.
     */
    public ArrayList<String> operatorNames = new ArrayList<>();
    public ArrayList<OperatorList> operatorList = new ArrayList<>();
    /**
     * Request code for the operator and circle picker, matched in onActivityResult.
     */
    public int operatorRequestCode = 111;
    private PrefManager prefManager;
    private String UserID, Password, requestURL;
    /**
     * operatorCode and circleCode feed the tariff plan screen, while operatorId and circleId are
     * the values sent in recharge requests and checked by validation.
     */
    public String operatorName, circleName, operatorCode;
    public int circleCode;
    private JSONObject operatorParameter, rechargeParameter, rechargeParameterPG;
    /**
     * 1 for prepaid and 2 for postpaid; sent as ServiceTypeID both to GetOperators and to the
     * picker screen.
     */
    private int serviceTypeID = 1;
    private String uniqueID;
    private String imeiNo, ipAddress, customerName, mobile;
    /**
     * Gates the automatic lookup in the number watcher; it is static and is read but never
     * assigned in this class.
     */
    private static Boolean operatorFetch = true;
    private static final int PERMISSIONS_REQUEST_READ_CONTACT = 1;
    public static final int PICK_CONTACT = 2;
    /**
     * Kept in a field so onRequestPermissionsResult can still query the picked contact once
     * READ_CONTACTS is granted.
     */
    private Uri contactData;
    /**
     * Taken from the "plan" extra: "post" selects postpaid at start, and the lookup reply shows
     * the tariff entry only when it equals "pre".
     */
    public String type;
    private String rechargeNumber, rechargeAmount;
    /**
     * cirId and operId hold the ids from launch extras, and addCircleOperatorData applies them
     * once the operator list arrives; operatorId and circleId are the active selection.
     */
    public int operatorId, circleId, cirId, operId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_layout);
        // Must run first, because the extras handling below writes into the views and getOperator
        // needs the UserID and Password loaded here.
        initViews();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Operators are only requested here when a "plan" extra is present; otherwise the list
        // stays empty until the radio selection changes.
        if (bundle != null) {
            if (bundle.containsKey("plan")) {
                type = bundle.getString("plan");
                if (type.equals("post")) {
                    // The checked-change listener is only attached further down, so this
                    // setChecked neither clears the fields nor fires a second operator request.
                    radioButtonPost.setChecked(true);
                    serviceTypeID = 2;
                    getOperator(serviceTypeID);
                } else {
                    serviceTypeID = 1;
                    getOperator(serviceTypeID);
                }
            }

            if (bundle.containsKey("mobile")) {
                rechargeNumber = bundle.getString("mobile");
                // The text watcher is added later, so this prefilled number does not start an
                // automatic lookup.
                mobileNumber.setText(rechargeNumber);
                mobileNumber.setSelection(rechargeNumber.length());
            }
            if (bundle.containsKey("circle")) {
                // The "circle" and "operator" extras must be numeric strings, because
                // Integer.parseInt throws on anything else.
                cirId = Integer.parseInt(bundle.getString("circle"));
            }
            if (bundle.containsKey("operator")) {
                operId = Integer.parseInt(bundle.getString("operator"));
            }
            if (bundle.containsKey("amount")) {
                rechargeAmount = bundle.getString("amount");
                editAmt.setText(rechargeAmount);
                editAmt.setSelection(rechargeAmount.length());
            }
        }

        // Watches the typed number and starts the operator and circle lookup once the number looks
        // complete.
        mobileNumber.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            public void afterTextChanged(Editable editText) {

                // Prepends the country_code resource to the label whenever the label does not yet
                // contain "+91", so the prefix is added once.
                if (!countryCode.getText().toString().contains("+91")) {
                    countryCode.setText(String.format("%s%s", getString(R.string.country_code), countryCode.getText()));
                }

                // Getting Radio Button Type Id
                int selectedId = radioGroup.getCheckedRadioButtonId();
                // The checked button is read again on every edit, because the user can switch
                // between prepaid and postpaid at any time.
                radioButton = (RadioButton) findViewById(selectedId);
                // The lookup only fires at exactly 10 characters, with the flag set and the
                // checked button's text equal to "Prepaid". For example, typing the tenth digit
                // sends one GET, an eleventh sends nothing, and deleting back to ten sends
                // another.
                if (editText.length() == 10 && operatorFetch && radioButton.getText().toString().equals("Prepaid")) {
                    mobileNo = mobileNumber.getText().toString().trim();
                    // Spaces are replaced with %20 so a number containing spaces still forms a
                    // usable query string.
                    String lookupURL = (getString(R.string.operator_lookup_url) + "?MobileNumber=" + mobileNo).replace(" ", "%20");
                    // Passes the current params field unchanged, so it carries whatever the most
                    // recent request built.
                    execute(Request.Method.GET, lookupURL, params, "findOpeCir");

                }

            }

        });

        // A service type change clears the number, amount, promo, surcharge and selection, then
        // reloads operators for the new type. Clearing the number fires the watcher with length 0,
        // so no lookup follows.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.radioPre:
                        mobileNumber.setText("");
                        surchargeLayout.setVisibility(View.GONE);
                        editAmt.setText("");
                        editPromo.setText("");
                        operator.setText("Select Operator");
                        circleId = 0;
                        operatorId = 0;
                        serviceTypeID = 1;
                        getOperator(serviceTypeID);

                        break;
                    case R.id.radioPost:
                        // Only the postpaid branch hides the tariff plan entry; the prepaid branch
                        // leaves its visibility as it was.
                        layout.setVisibility(View.GONE);
                        surchargeLayout.setVisibility(View.GONE);
                        mobileNumber.setText("");
                        editAmt.setText("");
                        editPromo.setText("");
                        operator.setText("Select Operator");
                        circleId = 0;
                        operatorId = 0;
                        serviceTypeID = 2;
                        getOperator(serviceTypeID);
                        break;
                }
            }
        });

        // Tapping the right-hand drawable opens the contact picker, and the result comes back
        // under PICK_CONTACT.
        mobileNumber.setDrawableClickListener(new DrawableClickListener() {

            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, PICK_CONTACT);

                        break;

                    default:
                        break;
                }
            }

        });

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens tariff plans with the codes from the lookup or picker; the chosen amount
                // comes back under TariffPlanActivity.PLAN_REQUEST_CODE.
                TariffPlanActivity.open(MobileActivity.this, operatorCode, circleCode, mobileNumber.getText().toString().trim(), "FTT");
            }
        });

        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This local shadows the promo field; the field only changes when the server's
                // reply accepts the code.
                String promo = editPromo.getText().toString().trim();

                try {
                    promoParams = new JSONObject();
                    promoParams.put("MethodName", "GetPromoCode");
                    promoParams.put("UserID", UserID);
                    promoParams.put("Password", Password);
                    promoParams.put("PromoCode", promo);
                    params = new HashMap<>();
                    params.put("Request", promoParams.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // When offline, checkConnection has already shown the snackbar, so here only the
                // hud and the request are skipped.
                boolean status = checkConnection();
                if (status) {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }
            }
        });

        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both values are read at click time so the validators and the request builders
                // see the current text.
                mobileNo = mobileNumber.getText().toString().trim();
                amount = editAmt.getText().toString().trim();

                // Checks run in the order number, operator, circle, amount; the first failure
                // shows its own message and nothing further happens.
                if (validateMobile()) {

                    if (operatorId != 0) {

                        if (circleId != 0) {

                            if (validateAmount()) {

                                // A fresh GUID is made for each tap that passes validation; only
                                // the wallet request sends it.
                                uniqueID = UUID.randomUUID().toString();

                                boolean status = checkConnection();
                                if (status) {

                                    // Dialog that lets the user choose between paying from the
                                    // wallet and paying through the gateway, showing the current
                                    // wallet balance.
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MobileActivity.this);
                                    View dialogView = getLayoutInflater().inflate(R.layout.dialog_box_layout, null);

                                    dialogBuilder.setView(dialogView);

                                    TextView amt = (TextView) dialogView.findViewById(R.id.walletAmount);
                                    amt.setText("(Your balance Rs. " + AppController.walletAmount + ")");

                                    // This local is the dialog's own radio group and shadows the
                                    // screen's radioGroup field.
                                    final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);

                                    dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // If neither option is checked the id is -1, which
                                            // matches no case, so Done does nothing.
                                            int selected = radioGroup.getCheckedRadioButtonId();

                                            switch  (selected) {
                                                case R.id.radioCreditBalance:

                                                    // Amount and balance are compared as doubles. For
                                                    // example, an amount of "150" against a balance of
                                                    // 100.0 shows the toast and sends nothing, and a
                                                    // non-numeric amount makes parseDouble throw.
                                                    if (Double.parseDouble(amount) > AppController.walletAmount) {
                                                        Toast.makeText(MobileActivity.this, "Recharge Amount " + amount + " is greater than account balance amount " + AppController.walletAmount, Toast.LENGTH_LONG).show();
                                                    } else {
                                                        // Credit Balance
                                                        try {
                                                            rechargeParameter = new JSONObject();
                                                            rechargeParameter.put("MethodName", "RechargeRequest");
                                                            rechargeParameter.put("UserID", UserID);
                                                            rechargeParameter.put("Password", Password);
                                                            rechargeParameter.put("Number", mobileNo);
                                                            rechargeParameter.put("Amount", amount);
                                                            rechargeParameter.put("Operator", operatorId);
                                                            rechargeParameter.put("Circle", circleId);
                                                            rechargeParameter.put("CANumber", "");
                                                            rechargeParameter.put("Cycle", "");
                                                            rechargeParameter.put("DueDate", "");
                                                            rechargeParameter.put("Account", "");
                                                            rechargeParameter.put("IPAddress", ipAddress);
                                                            rechargeParameter.put("IMEINumber", imeiNo);
                                                            rechargeParameter.put("CustomerName", customerName);
                                                            rechargeParameter.put("CustomerMobile", mobile);
                                                            rechargeParameter.put("CoupanCodeStr", "");
                                                            rechargeParameter.put("CoupanAmount", "0");
                                                            // Sends the promo field, which is either the
                                                            // server-accepted code or empty.
                                                            rechargeParameter.put("PromoCode", "" + promo);
                                                            rechargeParameter.put("GUID", uniqueID);

                                                            params = new HashMap<>();
                                                            params.put("Request", rechargeParameter.toString());

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // The connection is checked again when Done is
                                                        // pressed, separately from the check made before the
                                                        // dialog opened.
                                                        boolean status = checkConnection();
                                                        if (status) {
                                                            hud.show();
                                                            execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                                        }
                                                    }

                                                    break;
                                                case R.id.radioMakePayment:
                                                    // Make Payment
                                                    try {
                                                        // Same fields as the wallet request, minus GUID and
                                                        // plus PGName; the reply is handled under
                                                        // "rechargeReqPG".
                                                        rechargeParameterPG = new JSONObject();
                                                        rechargeParameterPG.put("MethodName", "RechargeRequestViaPG");
                                                        rechargeParameterPG.put("UserID", UserID);
                                                        rechargeParameterPG.put("Password", Password);
                                                        rechargeParameterPG.put("Number", mobileNo);
                                                        rechargeParameterPG.put("Amount", amount);
                                                        rechargeParameterPG.put("Operator", operatorId);
                                                        rechargeParameterPG.put("Circle", circleId);
                                                        rechargeParameterPG.put("CANumber", "");
                                                        rechargeParameterPG.put("Cycle", "");
                                                        rechargeParameterPG.put("DueDate", "");
                                                        rechargeParameterPG.put("Account", "");
                                                        rechargeParameterPG.put("IPAddress", ipAddress);
                                                        rechargeParameterPG.put("IMEINumber", imeiNo);
                                                        rechargeParameterPG.put("CustomerName", customerName);
                                                        rechargeParameterPG.put("CustomerMobile", mobile);
                                                        rechargeParameterPG.put("CoupanCodeStr", "");
                                                        rechargeParameterPG.put("CoupanAmount", "0");
                                                        rechargeParameterPG.put("PromoCode", "" + promo);
                                                        rechargeParameterPG.put("PGName", "Atom");

                                                        params = new HashMap<>();
                                                        params.put("Request", rechargeParameterPG.toString());

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        // Leaves the switch on a JSON error, so no gateway
                                                        // request is sent.
                                                        break;
                                                    }

                                                    boolean status = checkConnection();
                                                    if (status) {
                                                        hud.show();
                                                        execute(Request.Method.POST, requestURL, params, "rechargeReqPG");
                                                    }
                                                    break;
                                            }
                                        }
                                    });

                                    AlertDialog dialog = dialogBuilder.create();
                                    dialog.show();

                                }
                            }

                        } else {
                            // Validation snackbars are anchored to the promo_description view.
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), "Select Circle Name", Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }

                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), "Select Operator Name", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }


            }
        });

        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker gets the current service type, and its selection returns under
                // operatorRequestCode.
                Intent i = new Intent(MobileActivity.this, SelectCityLocation.class);
                i.putExtra("ServiceTypeID", serviceTypeID);
                startActivityForResult(i, operatorRequestCode);

            }
        });

    }

    /**
     * Only checks that the amount text is non-empty; any non-blank value passes here.
     */
    private boolean validateAmount() {
        if (!TextUtils.isEmpty(amount)) {
            return true;
        } else {
            editAmt.setError("Amount can't be blank");
            return false;
        }
    }

    /**
     * The number must be non-empty and pass Android's global phone number format check; on failure
     * the error is shown on the field itself.
     */
    private boolean validateMobile() {
        if (!TextUtils.isEmpty(mobileNo) && PhoneNumberUtils.isGlobalPhoneNumber(mobileNo)) {
            return true;
        } else {
            mobileNumber.setError("Not a Valid Mobile Number");
            return false;
        }
    }

    private void initViews() {

        // Initializing Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);

        editAmt = (TextInputEditText) findViewById(R.id.input_amount);
        editPromo = (TextInputEditText) findViewById(R.id.promo_code);
        operator = (TextView) findViewById(R.id.operator_name);
        layout = (LinearLayout) findViewById(R.id.tariffplan);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);
        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioButtonPost = (RadioButton) findViewById(R.id.radioPost);

        countryCode = (TextView) findViewById(R.id.country_code);
        mobileNumber = (CustomEditText) findViewById(R.id.input_mobile_number);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);
        btn_recharge = (FancyButton) findViewById(R.id.mobilerecharge);

        prefManager = new PrefManager(getApplicationContext());
        // Every POST request in this screen goes to this AppController domain.
        requestURL = AppController.domainName;
        // The hud is built once and shown before each POST request, and both response handlers
        // dismiss it.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        // Credentials and device details are loaded once here and reused in every request body.
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
        customerName = userDetails.get("firstName");
        mobile = userDetails.get("mobile");
        ipAddress = userDetails.get("ipAddress");
        imeiNo = userDetails.get("imeiNo");


    }

    /**
     * Builds the GetOperators request for the given service type, shows the inline indicator
     * instead of the hud, and leaves the parsing to the "getOperator" case.
     */
    private void getOperator(int id) {

        try {
            operatorParameter = new JSONObject();
            operatorParameter.put("MethodName", "GetOperators");
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", id);

            params = new HashMap<>();
            params.put("Request", operatorParameter.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean status = checkConnection();
        if (status) {
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperator");

        }
    }

    /**
     * Also shows the offline snackbar through showSnack when there is no connection.
     */
    private boolean checkConnection() {
        boolean isConnect = ConnectivityReceiver.isConnected();
        showSnack(isConnect);
        return isConnect;
    }

    /**
     * Only the offline state shows anything; a connected state is silent.
     */
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();

            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }
    }

    // Method to resume the activity
    @Override
    public void onResume() {
        super.onResume();
        // Registers on every resume so that whichever screen is in front receives the connectivity
        // callbacks.
        AppController.getInstance().setConnectivityListener(this);
    }

    // Callback will be triggered when there is change in network connection
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    /**
     * Handles every request's reply by its tag, after first hiding both the hud and the inline
     * indicator whichever one was shown.
     */
    @Override
    public void onResponseHandler(String response, String requestCode) {

        Log.d("Response String", response);
        hud.dismiss();
        pdialog.setVisibility(View.GONE);

        switch (requestCode) {

            case "getPromoCode":

                try {

                    // The promo reply is an array and each element is handled in turn. For two
                    // elements with Status "0" and then "1", promo is set and then cleared, so the
                    // last element decides.
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {

                            promo = editPromo.getText().toString().trim();

                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_mobile_number), obj.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        } else {

                            promo = "";
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_mobile_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();

                        }
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

                break;

            case "getOperator":
                // Both lists are cleared before parsing, so reloading for the other service type
                // replaces the old entries; entries whose Status is not "0" are skipped.
                operatorList.clear();
                operatorNames.clear();
                try {
                    arr = new JSONArray(response);
                    operatorNames.add("Select Operator");
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            OperatorList list = new OperatorList();
                            list.setOperatorID(obj.getInt("OperatorID"));
                            list.setOperatorCode(obj.getString("OperatorCode"));
                            list.setOperatorName(obj.getString("OperatorName"));
                            list.setOperatorDesc(obj.getString("Description"));
                            operatorList.add(list);
                            operatorNames.add(obj.getString("OperatorName"));
                        }
                    }
                    // Once the list is filled, the operator and circle ids from the launch extras
                    // are applied; a JSON error earlier in the loop skips this step.
                    addCircleOperatorData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "findOpeCir":

                try {
                    // The lookup reply is a single object rather than an array.
                    obj = new JSONObject(response);
                    if (obj.getString("Status").equals("0")) {

                        operatorCode = obj.getString("OperatorCode");
                        circleCode = obj.getInt("CircleCode");
                        Log.d("OperatorCode and Circle", operatorCode + circleCode);

                        // There is no break, so the last matching operator wins; if none matches,
                        // operatorName and operatorId keep their earlier values.
                        for (int i = 0; i < operatorList.size(); i++) {

                            if (operatorCode.equals(operatorList.get(i).getOperatorCode())) {
                                operator.setText(operatorList.get(i).getOperatorName());
                                operatorName = operatorList.get(i).getOperatorName();
                                operatorId = operatorList.get(i).getOperatorID();
                            }

                        }

                        // Compares the looked-up circle code with each circle's ID and stores the
                        // matching code as circleId.
                        for (int i = 0; i < AppController.circleListClass.size(); i++) {

                            if (circleCode == AppController.circleListClass.get(i).getCircleID()) {

                                circleName = AppController.circleListClass.get(i).getCircleName();
                                circleId = circleCode;
                            }

                        }

                        operator.setText(operatorName + " / " + circleName);

                        // Getting Radio Button Type Id
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        radioButton = (RadioButton) findViewById(selectedId);

                        // Uses the "plan" extra rather than the checked radio button to decide
                        // whether the tariff plan entry is shown.
                        if (type.equals("pre")) {
                            layout.setVisibility(View.VISIBLE);
                        } else {
                            layout.setVisibility(View.GONE);
                        }

                    } else {

                        Snackbar snackbar = Snackbar.make(findViewById(R.id.input_mobile_number), obj.getString("ErrorDescription"), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // A wallet recharge reply with Status "0" shows its description and closes the screen.
            case "rechargeReq":

                try {

                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {

                            Toast.makeText(this, obj.getString("Description"), Toast.LENGTH_SHORT).show();

                            finish();

                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_mobile_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case "rechargeReqPG":

                try {

                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {

                            // This local amount shadows the field and holds the server's
                            // NetAmount, which is passed to the gateway together with the
                            // TransactionID and the selected names.
                            String amount = obj.getString("NetAmount");
                            String tranId = obj.getString("TransactionID");

                            Toast.makeText(this, amount, Toast.LENGTH_SHORT).show();

                            PaymentGateway paymentGateway = new PaymentGateway(this, amount, tranId, operatorName,
                                    circleName);
                            paymentGateway.sendAtom();

                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_mobile_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
     * Any failed request hides both indicators and shows the given message.
     */
    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.input_mobile_number), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Handles results from three sources, told apart by request code: the tariff plan screen, the
     * contact picker and the operator picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TariffPlanActivity.PLAN_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {
                // The chosen plan's price arrives in the "Recharge Amount" extra.
                String amt = data.getStringExtra("Recharge Amount");
                editAmt.setText(amt);
            }

        } else if (requestCode == PICK_CONTACT) {

            if (resultCode == RESULT_OK) {
                contactData = data.getData();

                // Without READ_CONTACTS the query is put off: permission is requested, and
                // onRequestPermissionsResult reads the stored contactData later.
                if (ContextCompat.checkSelfPermission(MobileActivity.this, Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MobileActivity.this, new String[]{
                                    Manifest.permission.READ_CONTACTS},
                            PERMISSIONS_REQUEST_READ_CONTACT);
                } else {
                    getContact(contactData);
                }

            }

        } else if (requestCode == operatorRequestCode) {
            if (resultCode == RESULT_OK) {

                Log.d("Selected Operator", data.getStringExtra("Location_Code"));
                Log.d("Selected Operator", data.getStringExtra("Location_Name"));
                Log.d("Selected Operator", data.getStringExtra("Operator_Code"));
                Log.d("Selected Operator", data.getStringExtra("Operator_Name"));
                Log.d("Selected Operator", data.getStringExtra("Operator_Des"));
                Log.d("Selected Operator", String.valueOf(data.getIntExtra("Operator_ID", 0)));

                // Both ids default to 0 when missing, which leaves the recharge blocked at the
                // operator or circle check.
                operatorId = data.getIntExtra("Operator_ID", 0);
                circleId = data.getIntExtra("Circle_id", 0);
                operatorCode = data.getStringExtra("Operator_Code");
                // Location_Code must be a numeric string, because Integer.parseInt throws on
                // anything else.
                circleCode = Integer.parseInt(data.getStringExtra("Location_Code"));
                operatorName = data.getStringExtra("Operator_Name");
                circleName = data.getStringExtra("Location_Name");

                // The tariff plan entry is shown only when both the operator and the circle ids
                // are non-zero.
                if (operatorId != 0 && circleId != 0) {
                    operator.setText(data.getStringExtra("Operator_Name") + " / " + data.getStringExtra("Location_Name"));
                    layout.setVisibility(View.VISIBLE);

                } else {
                    layout.setVisibility(View.GONE);

                }

                String des = data.getStringExtra("Operator_Des");
                // Surcharge detection splits the description on ":". "Surcharge : 2%" gives
                // "Surcharge " with its trailing space, which matches and shows the surcharge row,
                // while "Surcharge: 2%" does not.
                String[] items = des.split(":");
                Log.d("Surcharge", items[0]);
                if (items[0].equals("Surcharge ")) {
                    surchargeLayout.setVisibility(View.VISIBLE);
                    surchargeCommission.setText(des);
                } else {
                    surchargeLayout.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first grant result is checked, since a single permission was requested.
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContact(contactData);
            }
        }

    }

    /**
     * Reads the picked contact and, if it has a phone, takes the first number, which fires the
     * number watcher and may start a lookup.
     */
    private void getContact(Uri contactData) {

        Cursor c = getContentResolver().query(contactData, null, null, null, null);
        if (c.moveToFirst()) {

            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

            String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

            if (hasPhone.equalsIgnoreCase("1")) {
                // Phone rows are filtered by the contact's _ID from the first query.
                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                phones.moveToFirst();
                // Strips "+91", hyphens and spaces. For example, "+91 98765-43210" becomes
                // "9876543210", which then meets the watcher's 10-character rule.
                String cNumber = phones.getString(phones.getColumnIndex("data1")).replace("+91", "").replace("-", "")
                        .replace(" ", "");
                phones.close();

                mobileNumber.setText(cNumber);

            }

        }
        c.close();

    }

    /**
     * Applies the launch-extra ids once the operator list is loaded; the first match in each list
     * wins, and with no match the current selection stays as it was.
     */
    public void addCircleOperatorData() {

        for (int i = 0; i < AppController.circleListClass.size(); i++) {

            if (cirId == AppController.circleListClass.get(i).getCircleID()) {
                // circleCode is parsed from the circle's code string, while circleId keeps the id
                // from the extras.
                circleCode = Integer.parseInt(AppController.circleListClass.get(i).getCircleCode());
                circleName = AppController.circleListClass.get(i).getCircleName();
                circleId = cirId;
                break;
            }
        }

        for (int i = 0; i < operatorList.size(); i++) {

            if (operId == operatorList.get(i).getOperatorID()) {
                operator.setText(operatorList.get(i).getOperatorName());
                operatorCode = operatorList.get(i).getOperatorCode();
                operatorName = operatorList.get(i).getOperatorName();
                operatorId = operId;
                break;
            }
        }
    }
}
