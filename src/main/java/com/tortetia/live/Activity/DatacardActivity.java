/*
 * Runs a data card recharge screen. The number and amount can arrive prefilled from launch extras,
 * and the operator and circle come back from a picker screen through onActivityResult. A recharge
 * click checks the inputs, then opens a dialog where the user chooses gateway payment or wallet
 * balance. Every server call goes through execute as a POST to AppController.domainName with one
 * "Request" field holding JSON, plus a tag that onResponseHandler switches on. Credentials are
 * loaded in bindViews, the ids are set by extras or the picker, and promo changes only after a
 * successful promo check.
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

public class DatacardActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    private TextInputEditText editDataCardNo, editRechargeAmt, editPromo;
    private String rechargeNumber, rechargeAmt;
    private FancyButton btn_recharge, btn_promoApply;
    private Toolbar toolbar;
    /**
     * promo starts as an empty string, so recharge requests send "" as PromoCode until a promo
     * check returns status "0".
     */
    private String dataCardNo, rechargeAmount, promo = "";
    private String requestURL, uniqueID, UserID, Password, customerName, mobile, ipAddress,
            imeiNo;
    private PrefManager prefManager;
    private JSONObject datacardParams, obj, promoParams;
    private JSONArray arr;
    private HashMap<String, String> params;
    private TextView operator, surchargeCommission;
    private LinearLayout layout, surchargeLayout;
    private KProgressHUD hud;
    public ArrayList<String> operatorNames = new ArrayList<String>();
    public ArrayList<OperatorList> operatorList = new ArrayList<OperatorList>();
    /**
     * Result code for the operator and circle picker, which onActivityResult tells apart from
     * TariffPlanActivity.PLAN_REQUEST_CODE.
     */
    public int operatorRequestCode = 111;
    /**
     * operatorId and circleId stay 0 until extras or the picker set them, and the recharge click
     * treats 0 as not selected.
     */
    private int operatorId, circleId, circleCode;
    private String operatorCode, operatorName, circleName;
    /**
     * Both flags are set together, and only when the picker returns nonzero operator and circle
     * ids; browserplan shows the tariff link only when both are true.
     */
    private boolean circleFlag, operatorFlag;
    private static Boolean operatorFetch = true;
    private JSONObject operatorParameter;
    private AVLoadingIndicatorView pdialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datacard_layout);
        // bindViews has to run first, because the extras below write into the edit fields and the
        // listeners use hud, requestURL and the stored credentials.
        bindViews();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Circle and operator extras arrive as strings and go through Integer.parseInt, so a
        // non-numeric value throws NumberFormatException. Prefilled ids let the recharge checks
        // pass without the picker, but operatorName and circleName stay null and the tariff link
        // stays hidden.
        if (bundle != null) {
            if (bundle.containsKey("number")) {
                rechargeNumber = bundle.getString("number");
                editDataCardNo.setText(rechargeNumber);
                // Moves the cursor to the end of the prefilled number.
                editDataCardNo.setSelection(rechargeNumber.length());
            }
            if (bundle.containsKey("circle")) {
                circleId = Integer.parseInt(bundle.getString("circle"));
            }
            if (bundle.containsKey("operator"))
                operatorId = Integer.parseInt(bundle.getString("operator"));
            if (bundle.containsKey("amount")) {
                rechargeAmt = bundle.getString("amount");
                editRechargeAmt.setText(rechargeAmt);
                editRechargeAmt.setSelection(rechargeAmt.length());
            }
        }


        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local promo hides the field of the same name: the typed code is what gets
                // checked, while the field is only updated from the response.
                String promo = editPromo.getText().toString().trim();

                try {
                    promoParams = new JSONObject();
                    promoParams.put("MethodName", "GetPromoCode");
                    promoParams.put("UserID", UserID);
                    promoParams.put("Password", Password);
                    promoParams.put("PromoCode", promo);

                    params = new HashMap<String, String>();
                    params.put("Request", promoParams.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // When offline, checkConnection shows a snackbar and returns false, so no request
                // is sent and the HUD is never shown.
                boolean status = checkConnection();

                if (status) {
                    hud.show();
                    // The "getPromoCode" tag routes the reply to the matching case in
                    // onResponseHandler.
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }
            }
        });
        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed values are stored in fields because the dialog's Done callback runs
                // later and reads them from there.
                dataCardNo = editDataCardNo.getText().toString().trim();
                rechargeAmount = editRechargeAmt.getText().toString().trim();

                // The checks run in order: non-empty number, then chosen operator, then chosen
                // circle, then a non-blank amount. The first one that fails shows its own message
                // and nothing is sent.
                if (editDataCardNo.length() > 0) {
                    if (operatorId != 0) {
                        if (circleId != 0) {
                            if (validateAmount()) {
                                // A new GUID is made on each click, but it is only sent on the
                                // wallet path.
                                uniqueID = UUID.randomUUID().toString();
                                datacardParams = new JSONObject();
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DatacardActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                final View dialogView = inflater.inflate(R.layout.dialog_box_layout, null);
                                dialogBuilder.setView(dialogView);
                                final TextView amt = ((TextView) dialogView.findViewById(R.id.walletAmount));
                                // Shows the current AppController.walletAmount so the user can
                                // judge whether the wallet path will pass.
                                amt.setText("(Your balance Rs. " + AppController.walletAmount + ")");
                                final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);
                                dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // With no radio button checked, getCheckedRadioButtonId
                                        // returns -1, which matches no case, so Done just closes
                                        // the dialog.
                                        int selected = radioGroup.getCheckedRadioButtonId();
                                        switch (selected) {
                                            case R.id.radioMakePayment:
                                                try {
                                                    // The gateway path builds a fresh object with PGName
                                                    // and no GUID. A successful reply carries NetAmount
                                                    // and TransactionID, which are handed to
                                                    // PaymentGateway.
                                                    datacardParams = new JSONObject();
                                                    datacardParams.put("MethodName", "RechargeRequestViaPG");
                                                    datacardParams.put("UserID", UserID);
                                                    datacardParams.put("Password", Password);
                                                    datacardParams.put("Number", dataCardNo);
                                                    datacardParams.put("Amount", rechargeAmount);
                                                    datacardParams.put("Operator", operatorId);
                                                    datacardParams.put("Circle", circleId);
                                                    datacardParams.put("CANumber", "");
                                                    datacardParams.put("Cycle", "");
                                                    datacardParams.put("DueDate", "");
                                                    datacardParams.put("Account", "");
                                                    datacardParams.put("IPAddress", ipAddress);
                                                    datacardParams.put("IMEINumber", imeiNo);
                                                    datacardParams.put("CustomerName", customerName);
                                                    datacardParams.put("CustomerMobile", mobile);
                                                    datacardParams.put("CoupanCodeStr", "");
                                                    datacardParams.put("CoupanAmount", "0");
                                                    datacardParams.put("PromoCode", "" + promo);
                                                    datacardParams.put("PGName", "Atom");

                                                    params = new HashMap<String, String>();
                                                    params.put("Request", datacardParams.toString());

                                                    boolean status = checkConnection();

                                                    if (status) {
                                                        hud.show();
                                                        execute(Request.Method.POST, requestURL, params, "rechargeReqPG");
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            case R.id.radioCreditBalance:
                                                // The amount goes through Double.parseDouble before
                                                // the comparison. For example, "250" against a
                                                // wallet of 200.0 shows the toast and sends nothing,
                                                // while "150" goes on to the request. A non-numeric
                                                // amount throws NumberFormatException.
                                                if (Double.parseDouble(rechargeAmount) > AppController.walletAmount) {
                                                    Toast.makeText(DatacardActivity.this, "Recharge Amount " + rechargeAmount + " is greater than account balance amount " + String.valueOf(AppController.walletAmount), Toast.LENGTH_LONG).show();
                                                } else {
                                                    try {
                                                        datacardParams.put("MethodName", "RechargeRequest");
                                                        datacardParams.put("UserID", UserID);
                                                        datacardParams.put("Password", Password);
                                                        datacardParams.put("Number", dataCardNo);
                                                        datacardParams.put("Amount", rechargeAmount);
                                                        datacardParams.put("Operator", operatorId);
                                                        datacardParams.put("Circle", circleId);
                                                        datacardParams.put("CANumber", "");
                                                        datacardParams.put("Cycle", "");
                                                        datacardParams.put("DueDate", "");
                                                        datacardParams.put("Account", "");
                                                        datacardParams.put("IPAddress", ipAddress);
                                                        datacardParams.put("IMEINumber", imeiNo);
                                                        datacardParams.put("CustomerName", customerName);
                                                        datacardParams.put("CustomerMobile", mobile);
                                                        datacardParams.put("CoupanCodeStr", "");
                                                        datacardParams.put("CoupanAmount", "0");
                                                        datacardParams.put("PromoCode", "" + promo);
                                                        datacardParams.put("GUID", uniqueID);
                                                        params = new HashMap<String, String>();
                                                        params.put("Request", datacardParams.toString());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    boolean status = checkConnection();

                                                    if (status) {
                                                        hud.show();
                                                        execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                                    }
                                                }
                                                break;

                                        }
                                    }
                                });
                                AlertDialog dialog = dialogBuilder.create();
                                dialog.show();
                            }
                            } else {
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), "Select Circle Name", Snackbar.LENGTH_LONG);
                                snackbar.show();
                            }

                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), "Select Operator Name", Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    } else {
                        editDataCardNo.setError("Enter Valid Data Card number");
                    }
                }
        });

        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean status = checkConnection();
                if (status) {
                    // Opens the picker with ServiceTypeID 3, and its result comes back to
                    // onActivityResult under operatorRequestCode.
                    Intent i = new Intent(DatacardActivity.this, SelectCityLocation.class);
                    i.putExtra("ServiceTypeID", 3);
                    startActivityForResult(i, operatorRequestCode);
                }
            }
        });
    }

    /**
     * Only checks that the amount is not empty, so "0" passes. It reads the rechargeAmount field,
     * so it must be called after the click handler sets that field.
     */
    private boolean validateAmount() {
        if (!TextUtils.isEmpty(rechargeAmount)) {
            return true;
        } else {
            editRechargeAmt.setError("Amount can't be blank");
        }
        return false;
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Installs the toolbar as the action bar, so the getSupportActionBar calls below have one
        // to configure.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        pdialog = (AVLoadingIndicatorView)findViewById(R.id.pbMainProgresss);

        // One shared HUD serves every request; it is shown before execute and dismissed in both
        // response handlers.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        surchargeCommission = (TextView)findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout)findViewById(R.id.surcharge_layout);
        layout = (LinearLayout)findViewById(R.id.tariffplan);
        operator = (TextView)findViewById(R.id.operator_name);
        editDataCardNo = (TextInputEditText) findViewById(R.id.input_datacard_no);
        editRechargeAmt = (TextInputEditText) findViewById(R.id.input_amount);
        editPromo = (TextInputEditText) findViewById(R.id.promo_code);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);
        btn_recharge = (FancyButton) findViewById(R.id.datacardrecharge);

        prefManager = new PrefManager(getApplicationContext());
        // Every request in this screen is posted to this single endpoint, and the "MethodName" key
        // chooses the server operation.
        requestURL = AppController.domainName;
        // Credentials and device details are read once here and reused in every request this
        // screen builds.
        HashMap<String, String> userDetails = prefManager.getUserDetails();

        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
        customerName = userDetails.get("firstName");
        mobile = userDetails.get("mobile");
        ipAddress = userDetails.get("ipAddress");
        imeiNo = userDetails.get("imeiNo");
    }

    /**
     * Returns the connectivity state and, as a side effect, shows the offline snackbar when there
     * is no connection.
     */
    private boolean checkConnection() {
        boolean isConnect = ConnectivityReceiver.isConnected();
        showSnack(isConnect);
        return isConnect;
    }

    /**
     * Does something only when disconnected; a true value shows nothing, so reconnecting shows no
     * message.
     */
    private void showSnack(boolean isConnected) {
        String message = null;
        int color = Color.WHITE;
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";

            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();

            // The RETRY action runs checkConnection again, which shows a new snackbar if the
            // device is still offline.
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkConnection();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this activity on every resume so that onNetworkConnectionChanged gets
        // connectivity changes while it is in front.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    /**
     * Receives the tag that was passed to execute and hides both progress indicators first. Each
     * reply is parsed as a JSON array, and every element's "Status" is checked, with "0" meaning
     * success. JSON errors are only printed, so the user sees nothing.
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
                        if (obj.getString("Status").equals("0")) {
                            // Stores whatever is in the promo field when the reply arrives, and
                            // later recharge requests send that value.
                            promo = editPromo.getText().toString();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_amount), obj.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
                        if (obj.getString("Status").equals("0")) {
                            Toast.makeText(this,obj.getString("Description"),Toast.LENGTH_SHORT).show();
                            // On success the screen closes, though the loop still goes through any
                            // remaining array elements.
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
                            String amount = obj.getString("NetAmount");
                            String tranId = obj.getString("TransactionID");
                            Toast.makeText(this, amount, Toast.LENGTH_SHORT).show();
                            // Passes the server's NetAmount and TransactionID, plus the operator
                            // and circle names from the picker, to PaymentGateway; sendAtom then
                            // starts the payment.
                            PaymentGateway paymentGateway = new PaymentGateway(this, amount, tranId,operatorName,circleName);
                            paymentGateway.sendAtom();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_datacard_no), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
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
        pdialog.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        Log.e("Volley Error", message);
    }

    /**
     * The tariff plan link appears only when both flags are set. Its click passes operatorCode,
     * circleCode, the current number and "DATA" to TariffPlanActivity, and the chosen plan comes
     * back under PLAN_REQUEST_CODE.
     */
    public void browserplan() {
        if (operatorFlag && circleFlag) {
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TariffPlanActivity.open(DatacardActivity.this, operatorCode, circleCode, editDataCardNo.getText().toString().trim(), "DATA");
                }
            });
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen plan only fills the amount field; the user still has to press recharge.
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

                // The ids are overwritten even when the check below fails; a missing extra
                // defaults to 0, which the recharge click rejects.
                operatorId = data.getIntExtra("Operator_ID", 0);
                circleId = data.getIntExtra("Circle_id", 0);
                operatorCode = data.getStringExtra("Operator_Code");
                // Location_Code must be a numeric string, because Integer.parseInt throws on
                // anything else.
                circleCode = Integer.parseInt(data.getStringExtra("Location_Code"));
                operatorName = data.getStringExtra("Operator_Name");
                circleName = data.getStringExtra("Location_Name");

                // If either id is 0, the flags, the label and the tariff link are left as they
                // were.
                if (operatorId != 0 && circleId!=0) {
                    circleFlag = true;
                    operatorFlag = true;

                    operator.setText(data.getStringExtra("Operator_Name") + " / " + data.getStringExtra("Location_Name"));
                    browserplan();
                }
                String des = data.getStringExtra("Operator_Des");
                // The description is split on ":" and the first part must equal "Surcharge "
                // exactly, trailing space included. For example, "Surcharge : 2" gives "Surcharge
                // ", so the row shows the full text, while "Commission: 1" gives "Commission" and
                // hides the row.
                String[] items = des.split(":");
                Log.d("Surcharge", items[0]);
                if (items[0].equals("Surcharge ")) {
                    surchargeLayout.setVisibility(View.VISIBLE);
                    surchargeCommission.setText(des);
                } else
                    surchargeLayout.setVisibility(View.GONE);

            }
        }
    }
}
