/*
 * Screen for recharging a DTH card from a card number, an operator and circle, and an amount, paid
 * either from the wallet balance or through a payment gateway. onCreate prefills fields from
 * intent extras and wires the click listeners. Each listener builds a JSON request, wraps it as
 * the single "Request" entry of params, checks connectivity, shows the hud and calls execute with
 * a request-code string. Replies come back in onResponseHandler or onErrorHandler, which branch on
 * that code. Operator and circle come back from SelectCityLocation in onActivityResult, which
 * stores the ids, codes and names that the recharge request and browserplan later read from
 * fields.
 */
package com.tortetia.live.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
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
 * Implements the connectivity listener so that onNetworkConnectionChanged is called once onResume
 * has registered this activity with AppController.
 */
public class DTHActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener{

    private  TextView surchargeCommission;
    private LinearLayout surchargeLayout;
    private JSONArray arr;
    private Toolbar toolbar;
    private JSONObject obj;
    private LinearLayout layout;
    private TextInputEditText editDthNo, editPromo;
    private TextView operator;
    private TextInputEditText editRechargeAmt;
    /**
     * Each of these objects is rebuilt for every request, and nothing reuses it after its string
     * form goes into params.
     */
    private JSONObject dthRechParams, operatorParameter, promoParams;
    private String requestURL;
    /**
     * Replaced on every request and always holds one "Request" key whose value is the JSON request
     * as a string.
     */
    private HashMap<String, String> params;
    private String rechargeNumber;
    private  String rechargeAmt;
    private String UserID, Password, uniqueID;
    private FancyButton btn_promoApply, btn_recharge;
    private AVLoadingIndicatorView pdialog;
    private String dthNo, rechargeAmount, customerName, ipAddress, imeiNo, mobile;
    /**
     * Zero means no selection; the recharge click refuses to continue while either one is zero.
     * They are set from intent extras or from the operator picker result.
     */
    private int circleId, operatorId;
    private PrefManager prefManager;
    private KProgressHUD hud;
    public ArrayList<String> operatorNames = new ArrayList<>();
    /**
     * Set together with circleFlag in onActivityResult only when both ids are non-zero;
     * browserplan shows the tariff link only when both are true.
     */
    private boolean operatorFlag;
    private boolean circleFlag;
    public ArrayList<OperatorList> operatorList = new ArrayList<>();
    /**
     * Request code for SelectCityLocation, matched in onActivityResult.
     */
    public int operatorRequestCode = 111;
    /**
     * promo starts as "" so PromoCode is sent empty until the server accepts a code. operatorName
     * and circleName are filled only by the operator picker result.
     */
    private String  operatorCode, promo = "", operatorName, circleName;
    private int circleCode;
    private static Boolean operatorFetch = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dth_layout);

        // Must run before the extras are read, because it assigns editDthNo and editRechargeAmt,
        // which the prefill below writes into.
        bindViews();

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {

            // Prefills the number and puts the cursor after the last character so typing continues
            // at the end.
            if (b.containsKey("number")) {
                rechargeNumber = b.getString("number");
                editDthNo.setText(rechargeNumber);
                editDthNo.setSelection(rechargeNumber.length());
            }

            if (b.containsKey("circle")) {
                // Extras are read as strings and parsed, so a non-numeric value throws
                // NumberFormatException here.
                circleId = Integer.parseInt(b.getString("circle"));
            }
            if(b.containsKey("operator")){
                operatorId = Integer.parseInt(b.getString("operator"));
            }
            if (b.containsKey("amount")) {
                rechargeAmt = b.getString("amount");
                editRechargeAmt.setText(rechargeAmt);
                editRechargeAmt.setSelection(rechargeAmt.length());
            }
        }
        // Sends the typed code for checking only; the promo field is updated in onResponseHandler
        // after a Status of "0".
        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the promo field, so tapping apply does not change what a
                // later recharge sends.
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
                // If offline, checkConnection shows a snackbar and no request is sent.
                boolean status = checkConnection();
                if (status == true) {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }
            }
        });



        // Checks are made in order: number, operator, circle, then amount. The first one that
        // fails shows its message and nothing else runs.
        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dthNo = editDthNo.getText().toString().trim();
                rechargeAmount = editRechargeAmt.getText().toString().trim();
                if (!(editDthNo.length() > 0)) {
                    editDthNo.setError("Enter Valid DTH Card number");
                } else  if(!(operatorId !=0)){
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.promo_description), "Select Operator Name", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                else if(!(circleId !=0)){
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.promo_description), "Select Circle Name", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }

                else if (validateAmount() == true) {
                    dthRechParams = new JSONObject();
                    // A new GUID is made on each tap that passes validation, but only the wallet
                    // branch puts it into the request.
                    uniqueID = UUID.randomUUID().toString();

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DTHActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_box_layout, null);
                    dialogBuilder.setView(dialogView);

                    TextView amt = (TextView)dialogView.findViewById(R.id.walletAmount);
                    // Shows the cached wallet balance so the user can choose between balance and
                    // online payment.
                    amt.setText("(Your balance Rs. "+AppController.walletAmount+")");
                    final RadioGroup radioGroup = (RadioGroup)dialogView.findViewById(R.id.radioGroup);

                    dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Returns -1 when no option is checked; no case matches it, so tapping
                            // Done sends nothing.
                            int selected = radioGroup.getCheckedRadioButtonId();
                            switch (selected){
                                case R.id.radioCreditBalance:
                                    // Example: an amount of "500" against a balance of 300.0 shows
                                    // the toast, and no request is made.
                                    if (Double.parseDouble(rechargeAmount) > AppController.walletAmount){
                                        Toast.makeText(DTHActivity.this, "Recharge Amount "+rechargeAmount+ " is greater than account balance amount " + String.valueOf(AppController.walletAmount), Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        try {
                                            dthRechParams.put("MethodName", "RechargeRequest");
                                            dthRechParams.put("UserID", UserID);
                                            dthRechParams.put("Password", Password);
                                            dthRechParams.put("Number", dthNo);
                                            dthRechParams.put("Amount", rechargeAmount);
                                            dthRechParams.put("Operator", operatorId);
                                            dthRechParams.put("Circle", circleId);
                                            // CANumber, Cycle, DueDate, Account and the coupon
                                            // fields do not apply to DTH, so they are sent empty,
                                            // with CoupanAmount set to "0".
                                            dthRechParams.put("CANumber", "");
                                            dthRechParams.put("Cycle", "");
                                            dthRechParams.put("DueDate", "");
                                            dthRechParams.put("Account", "");
                                            dthRechParams.put("IPAddress", ipAddress);
                                            dthRechParams.put("IMEINumber", imeiNo);
                                            dthRechParams.put("CustomerName", customerName);
                                            dthRechParams.put("CustomerMobile", mobile);
                                            dthRechParams.put("CoupanCodeStr", "");
                                            dthRechParams.put("CoupanAmount", "0");
                                            // Uses the promo field, which holds the last code the
                                            // server accepted, or "".
                                            dthRechParams.put("PromoCode", "" + promo);
                                            dthRechParams.put("GUID", uniqueID);


                                            params = new HashMap<>();
                                            params.put("Request", dthRechParams.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        boolean status = checkConnection();
                                        if (status == true) {
                                            hud.show();
                                            execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                        }

                                    }
                                    break;




                                // Builds a fresh object with "RechargeRequestViaPG", no GUID and a
                                // PGName. The server's reply in onResponseHandler carries the
                                // amount and transaction id passed to the gateway.
                                case R.id.radioMakePayment:
                                    try {
                                        dthRechParams = new JSONObject();
                                        dthRechParams.put("MethodName", "RechargeRequestViaPG");
                                        dthRechParams.put("UserID", UserID);
                                        dthRechParams.put("Password", Password);
                                        dthRechParams.put("Number", dthNo);
                                        dthRechParams.put("Amount", rechargeAmount);
                                        dthRechParams.put("Operator", operatorId);
                                        dthRechParams.put("Circle", circleId);
                                        dthRechParams.put("CANumber", "");
                                        dthRechParams.put("Cycle", "");
                                        dthRechParams.put("DueDate", "");
                                        dthRechParams.put("Account", "");
                                        dthRechParams.put("IPAddress", ipAddress);
                                        dthRechParams.put("IMEINumber", imeiNo);
                                        dthRechParams.put("CustomerName", customerName);
                                        dthRechParams.put("CustomerMobile", mobile);
                                        dthRechParams.put("CoupanCodeStr", "");
                                        dthRechParams.put("CoupanAmount", "0");
                                        dthRechParams.put("PromoCode", "" + promo);
                                        dthRechParams.put("PGName", "Atom");



                                        params = new HashMap<>();
                                        params.put("Request", dthRechParams.toString());
                                        // Unlike the wallet branch, the check and send sit inside
                                        // the try, so a JSONException here skips the request.
                                        boolean status = checkConnection();
                                        if (status == true) {
                                            hud.show();
                                            execute(Request.Method.POST, requestURL, params, "rechargeReqPG");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    });

                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();



                }
            }
        });

        // Opens the operator and circle picker for service type 5; its result arrives in
        // onActivityResult under operatorRequestCode.
        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean status = checkConnection();
                if (status == true) {
                    Intent i = new Intent(DTHActivity.this, SelectCityLocation.class);
                    i.putExtra("ServiceTypeID", 5);
                    startActivityForResult(i, operatorRequestCode);
                }
            }
        });

        // Starts as an empty listener; browserplan replaces it once an operator and a circle are
        // chosen.
        this.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Reads the rechargeAmount field, which the recharge click sets just before calling this. It
     * only checks that the text is not empty, so any non-blank text passes.
     */
    private boolean validateAmount() {
        boolean status = false;
        if (!TextUtils.isEmpty(rechargeAmount)) {
            status = true;
        } else {
            editRechargeAmt.setError("Amount can't be blank");
        }
        return status;
    }


    /**
     * Finds the views, builds the toolbar and hud, and loads the stored user details. onCreate
     * calls it before anything touches these fields.
     */
    private void bindViews() {
        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's back arrow closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Every request goes to this one URL; the server tells them apart by the MethodName inside
        // the JSON.
        requestURL = AppController.domainName;
        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);
        // Shared spinner shown before each execute call and dismissed in both response handlers.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);
        operator = (TextView) findViewById(R.id.operator_name);
        editDthNo =  findViewById(R.id.input_dth_number);
        editRechargeAmt =  findViewById(R.id.input_amount);
        editPromo =  findViewById(R.id.promo_code);
        layout = (LinearLayout)  findViewById(R.id.tariffplan);
        btn_recharge =findViewById(R.id.dthrecharge);
        btn_promoApply =findViewById(R.id.promo_check);

        // Credentials and device details sent with every request come from the stored user map; a
        // key that is absent leaves its field null.
        prefManager = new PrefManager(getApplicationContext());
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
        customerName = userDetails.get("firstName");
        mobile = userDetails.get("mobile");
        ipAddress =userDetails.get("ipAddress");
        imeiNo = userDetails.get("imeiNo");



    }

    /**
     * Callers send a request only when this returns true; when offline it also shows the snackbar.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    private void showSnack(boolean isConnected) {
        String message;
        int color;
        // Only the offline state shows anything; when connected this method does nothing visible.
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            // RETRY runs the check again, which shows another snackbar if the device is still
            // offline.
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnection();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on every resume so connectivity changes reach onNetworkConnectionChanged while
        // the screen is in front.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }


    /**
     * Every reply is a JSON array of objects, each with a Status where "0" means success. The hud
     * and loader are hidden before branching on the request code given to execute.
     */
    @Override
    public void onResponseHandler(String response, String requestCode) {
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        switch (requestCode) {
            case "getPromoCode":
                try {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        // On success the code now in the promo box is stored in the promo field,
                        // so later recharges send it.
                        if (obj.getString("Status").equals("0")) {
                            promo = editPromo.getText().toString().trim();
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.input_amount), obj.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        } else {
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.input_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "rechargeReq":
                try {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        // finish only schedules closing, so the loop still runs over any later
                        // entries in the array.
                        if (obj.getString("Status").equals("0")) {
                            Toast.makeText(this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.input_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.input_amount), "Something went wrong", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                break;

            case "rechargeReqPG":
                try {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            // The server's net amount and transaction id go to the payment gateway
                            // with the stored operator and circle names. Those names stay null
                            // when the ids came from intent extras rather than the picker.
                            String amount = obj.getString("NetAmount");
                            String tranId = obj.getString("TransactionID");
                            Toast.makeText(this, amount, Toast.LENGTH_SHORT).show();
                            PaymentGateway paymentGateway = new PaymentGateway(this, amount, tranId, operatorName, circleName);
                            paymentGateway.sendAtom();
                        } else {
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.input_dth_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
     * Network failures hide the spinners and show the message passed in, whatever the request was.
     */
    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        Log.e("Volley Error", message);
    }

    /**
     * Shows the tariff plan link only when both flags are set, and then gives it a click that
     * opens TariffPlanActivity with the operator code, circle code, number and "DTH". The chosen
     * plan comes back under PLAN_REQUEST_CODE.
     */
    public void browserplan() {
        if (this.operatorFlag == true && this.circleFlag == true) {
            this.layout.setVisibility(View.VISIBLE);
            this.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TariffPlanActivity.open(DTHActivity.this, operatorCode, circleCode, editDthNo.getText().toString().trim(), "DTH");
                }
            });
        } else {
            this.layout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen tariff plan returns its amount as the "Recharge Amount" extra, which replaces
        // the amount field.
        if (requestCode == TariffPlanActivity.PLAN_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String amt = data.getStringExtra("Recharge Amount");
                editRechargeAmt.setText(amt);
            }
        } else if (requestCode == operatorRequestCode) {
            if (resultCode == RESULT_OK) {
                Log.d("Selected Operator", data.getStringExtra("Location_Code"));
                Log.d("Selected Operator", data.getStringExtra("Location_Name"));
                Log.d("Selected Operator", data.getStringExtra("Operator_Code"));
                Log.d("Selected Operator", data.getStringExtra("Operator_Name"));
                Log.d("Selected Operator", data.getStringExtra("Operator_Des"));
                Log.d("Selected Operator", String.valueOf(data.getIntExtra("Operator_ID", 0)));
                // A missing extra gives 0, which leaves the recharge click asking for an operator.
                operatorId = data.getIntExtra("Operator_ID", 0);
                circleId = data.getIntExtra("Circle_id", 0);
                operatorCode = data.getStringExtra("Operator_Code");
                // Location_Code arrives as a string and is parsed into circleCode for the tariff
                // plan request; a non-numeric value throws here.
                circleCode = Integer.parseInt(data.getStringExtra("Location_Code"));
                operatorName = data.getStringExtra("Operator_Name");
                circleName = data.getStringExtra("Location_Name");

                // Only a result with both ids non-zero sets the flags and the "operator / circle"
                // label; otherwise the earlier flags and label stay as they were.
                if(operatorId != 0 && circleId != 0){
                    this.circleFlag = true;
                    this.operatorFlag = true;
                    operator.setText(data.getStringExtra("Operator_Name") + " / " + data.getStringExtra("Location_Name"));
                    browserplan();
                }

                String des = data.getStringExtra("Operator_Des");
                // Example: "Surcharge : 2%" splits into "Surcharge " and " 2%". The first part
                // matches, including its trailing space, so the surcharge row shows the full text;
                // any other prefix hides the row.
                String[] items = des.split(":");
                Log.d("Surcharge", items[0]);
                if (items[0].equals("Surcharge ")){
                    surchargeLayout.setVisibility(View.VISIBLE);
                    surchargeCommission.setText(des);
                }
                else {
                    surchargeLayout.setVisibility(View.GONE);
                }

            }
        }
    }
}
