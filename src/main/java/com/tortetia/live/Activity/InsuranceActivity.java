/*
 * Lets the user pay an insurance premium. On creation it pre-fills fields from intent extras and
 * asks the server for the operator list. It then wires buttons that check the form and post a
 * recharge request, paid either from the wallet balance or through a payment gateway. Every server
 * call goes through the inherited execute method with one "Request" form field holding a JSON
 * string, tagged with a request code; replies arrive in onResponseHandler or onErrorHandler, which
 * switch on that code. Shared fields (params, operatorList, promo, operatorName) carry state
 * between the click handlers and the reply handler, so operators must load before one can be
 * chosen.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.Models.OperatorList;
import com.tortetia.live.PaymentGateway.PaymentGateway;
import com.tortetia.live.R;
import com.tortetia.live.Services.ConnectivityReceiver;
import com.tortetia.live.Utils.BaseActivity;
import com.tortetia.live.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for connectivity changes, for clicks on the date-of-birth field, and for the date picked
 * in the date picker dialog; the proceed, promo and toggle buttons use their own anonymous
 * listeners.
 */
public class InsuranceActivity extends BaseActivity
        implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {


    /**
     * Rebuilt from scratch whenever a payment option is confirmed, so the wallet and gateway
     * requests never share keys.
     */
    private JSONObject insuranceParams;
    /**
     * One map reused for every outgoing request; each caller replaces it just before calling
     * execute, so it always holds the latest request only.
     */
    private HashMap<String, String> params;

    private Toolbar toolbar;

    private MaterialSpinner insuranceOperator;

    /**
     * Pre-filled policy number from the "number" extra, copied into the policy number field.
     */
    private String rechargeNumber;
    private TextInputEditText editPromo;
    private TextInputEditText editPolicyNo;
    private TextInputEditText editPolicyAmount;
    private TextInputEditText editDOB;
    private TextInputEditText editConsumerName;
    private TextInputEditText editConsumerMobile;
    private String rechargeAmt;
    private LinearLayout surchargeLayout;

    private FancyButton btn_proceed;
    private AVLoadingIndicatorView pdialog;
    private KProgressHUD hud;
    private LinearLayout moreLayout;
    private ImageView img;
    private LinearLayout infoLayout;
    private String uniqueID;

    private String Password;
    private String UserID;
    private PrefManager prefManager;
    private String requestURL;
    private JSONObject obj;
    public ArrayList<String> operatorNames = new ArrayList<>();


    /**
     * Server operator ID of the spinner entry chosen when proceed is pressed.
     */
    private int operatorId;
    /**
     * Operator ID from the "operator" extra, used only to preselect the spinner once operators
     * arrive; it stays 0 when the extra is absent.
     */
    private int operId;
    /**
     * Entry i here matches spinner position i + 1, because spinner position 0 holds the "Select
     * Operator" placeholder.
     */
    public ArrayList<OperatorList> operatorList = new ArrayList<>();
    private String policyNo;
    private String policyAmount;
    private String cusName;
    private String cusMobile;
    private String operatorName;
    private String dob;

    private DatePickerDialog datePickerDialog;
    public static final String DATEPICKER_TAG = "datepicker";
    private String customerName;
    private String mobile;
    private String ipAddress;
    private String imeiNo;
    private JSONArray arr;

    private TextView surchargeCommission;
    /**
     * Stays empty until a promo reply reports Status "0"; whatever it holds is sent as PromoCode
     * with either payment request.
     */
    private String promo = "";
    private FancyButton btn_promoApply;
    private JSONObject promoParams;
    private boolean operatorFetch;
    private JSONObject operatorParameter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_layout);
        bindViews();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Extras are optional; without them the form starts empty and no operator is preselected.
        if (bundle != null) {
            if (bundle.containsKey("number")) {
                rechargeNumber = bundle.getString("number");
                editPolicyNo.setText(rechargeNumber);
                // Puts the cursor after the pre-filled text.
                editPolicyNo.setSelection(rechargeNumber.length());
            }

            if (bundle.containsKey("operator")) {
                // Integer.parseInt throws NumberFormatException if the extra is not a whole
                // number, which would stop onCreate.
                operId = Integer.parseInt(bundle.getString("operator"));
            }
            if (bundle.containsKey("amount")) {
                rechargeAmt = bundle.getString("amount");
                editPolicyAmount.setText(rechargeAmt);
                editPolicyAmount.setSelection(rechargeAmt.length());
            }
        }

        // The picker must exist before the DOB field is tapped, because onClick shows this dialog.
        setDateTimeField();

        //insurance recharge proceed button
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                policyNo = editPolicyNo.getText().toString().trim();
                policyAmount = editPolicyAmount.getText().toString().trim();
                dob = editDOB.getText().toString().trim();
                cusName = editConsumerName.getText().toString().trim();
                cusMobile = editConsumerMobile.getText().toString().trim();
                // Index 0 is the placeholder entry, so 0 means no operator has been chosen yet.
                int operator_pos = insuranceOperator.getSelectedIndex();
                if (operator_pos != 0) {
                    if (policyNo.length() > 0) {
                        // A lone "." is rejected here; the wallet path later runs the amount
                        // through Double.parseDouble.
                        if (policyAmount.length() > 0 && !policyAmount.equals(".")) {

                            if (dob.length() > 0) {

                                // Shifts by one past the placeholder: spinner position 3 reads
                                // operatorList.get(2).
                                operatorId = operatorList.get(operator_pos - 1).getOperatorID();
                                operatorName = operatorList.get(operator_pos - 1).getOperatorName();

                                // A fresh ID is made on every proceed click, so each confirmed
                                // wallet request carries its own GUID.
                                uniqueID = UUID.randomUUID().toString();

                                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(InsuranceActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                final View dialogView = inflater.inflate(R.layout.dialog_box_layout, null);
                                dialogBuilder.setView(dialogView);

                                TextView amt = (TextView) dialogView.findViewById(R.id.walletAmount);
                                // Shows the shared wallet balance kept on AppController.
                                amt.setText("(Your balance Rs. " + AppController.walletAmount + ")");

                                final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);

                                dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // If no option is checked, the ID is -1, no case matches,
                                        // and the dialog closes without sending anything.
                                        int selected = radioGroup.getCheckedRadioButtonId();
                                        switch (selected) {
                                            case R.id.radioCreditBalance:
                                                // Wallet payments must be covered by the balance:
                                                // amount "500" with balance 300.0 shows the toast
                                                // and sends nothing.
                                                if (Double.parseDouble(policyAmount) > AppController.walletAmount) {
                                                    Toast.makeText(InsuranceActivity.this, "Recharge Amount " + policyAmount + " is greater than account balance amount " + String.valueOf(AppController.walletAmount), Toast.LENGTH_LONG).show();
                                                } else {
                                                    try {
                                                        // Field names are the server's own; the date of
                                                        // birth goes in "Account", Circle is fixed at "1",
                                                        // and the coupon fields are sent blank or zero.
                                                        insuranceParams = new JSONObject();
                                                        insuranceParams.put("MethodName", "RechargeRequest");
                                                        insuranceParams.put("UserID", UserID);
                                                        insuranceParams.put("Password", Password);
                                                        insuranceParams.put("Number", policyNo);
                                                        insuranceParams.put("Amount", policyAmount);
                                                        insuranceParams.put("Operator", operatorId);
                                                        insuranceParams.put("Circle", "1");
                                                        insuranceParams.put("CANumber", "");
                                                        insuranceParams.put("Cycle", "");
                                                        insuranceParams.put("DueDate", "");
                                                        insuranceParams.put("Account", dob);
                                                        insuranceParams.put("IPAddress", ipAddress);
                                                        insuranceParams.put("IMEINumber", imeiNo);
                                                        insuranceParams.put("CustomerName", cusName);
                                                        insuranceParams.put("CustomerMobile", cusMobile);
                                                        insuranceParams.put("CoupanCodeStr", "");
                                                        insuranceParams.put("CoupanAmount", "0");
                                                        insuranceParams.put("PromoCode", "" + promo);
                                                        insuranceParams.put("GUID", uniqueID);

                                                        params = new HashMap<>();
                                                        // The whole JSON object travels as one string in the
                                                        // single "Request" form field.
                                                        params.put("Request", insuranceParams.toString());

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    // When offline, checkConnection shows a snackbar and
                                                    // the request is skipped, leaving the form as it
                                                    // was.
                                                    boolean status = checkConnection();
                                                    if (status) {
                                                        hud.show();
                                                        // The progress overlay shown here is dismissed by
                                                        // onResponseHandler or onErrorHandler.
                                                        execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                                    }
                                                }
                                                break;

                                            case R.id.radioMakePayment:
                                                // Same body as the wallet request, but with the
                                                // gateway method name, a PGName entry and no GUID;
                                                // no balance check applies here.
                                                try {
                                                    insuranceParams = new JSONObject();
                                                    insuranceParams.put("MethodName", "RechargeRequestViaPG");
                                                    insuranceParams.put("UserID", UserID);
                                                    insuranceParams.put("Password", Password);
                                                    insuranceParams.put("Number", policyNo);
                                                    insuranceParams.put("Amount", policyAmount);
                                                    insuranceParams.put("Operator", operatorId);
                                                    insuranceParams.put("Circle", "1");
                                                    insuranceParams.put("CANumber", "");
                                                    insuranceParams.put("Cycle", "");
                                                    insuranceParams.put("DueDate", "");
                                                    insuranceParams.put("Account", dob);
                                                    insuranceParams.put("IPAddress", ipAddress);
                                                    insuranceParams.put("IMEINumber", imeiNo);
                                                    insuranceParams.put("CustomerName", cusName);
                                                    insuranceParams.put("CustomerMobile", cusMobile);
                                                    insuranceParams.put("CoupanCodeStr", "");
                                                    insuranceParams.put("CoupanAmount", "0");
                                                    insuranceParams.put("PromoCode", "" + promo);
                                                    insuranceParams.put("PGName", "Atom");

                                                    params = new HashMap<>();
                                                    params.put("Request", insuranceParams.toString());

                                                    boolean status = checkConnection();
                                                    if (status) {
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
                                // A new dialog is inflated for each proceed click, so the radio
                                // choice never carries over.
                                dialogBuilder.create().show();
                            } else {
                                // The checks run in order (operator, number, amount, DOB), and
                                // only the first failing one is reported.
                                editDOB.setError("Enter DOB");
                            }
                        } else {
                            editPolicyAmount.setError("Enter Policy Amount");
                        }
                    } else {
                        editPolicyNo.setError("Enter Valid Policy Number");
                    }
                } else {
                    // Snackbars here anchor to the promo_description view of the layout.
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), "Select Insurance Operator", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });


        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local variable hides the promo field; the field is filled only later, from
                // the edit text, when a success reply arrives.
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

                boolean status = checkConnection();
                if (status) {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }

            }
        });

        //click to show or hide more info
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the extra-info section and flips the arrow icon to match.
                if (infoLayout.getVisibility() == View.GONE) {
                    img.setImageResource(R.drawable.ic_up_arrow);
                    infoLayout.setVisibility(View.VISIBLE);
                } else {
                    img.setImageResource(R.drawable.ic_down_arrow);
                    infoLayout.setVisibility(View.GONE);
                }
            }
        });
        // Runs after bindViews, which loaded the UserID, Password and requestURL this request
        // needs.
        try {
            operatorParameter = new JSONObject();
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", 9);
            operatorParameter.put("MethodName", "GetOperators");

            params = new HashMap<>();
            params.put("Request", operatorParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean status = checkConnection();
        if (status) {
            // The operator load uses the inline indicator rather than the overlay; the reply
            // handler hides both.
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperator");
        }
    }

    /**
     * Must run first in onCreate: besides finding the views, it loads the credentials and server
     * URL that every request uses.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsuranceActivity.this.finish();
            }
        });

        // setSupportActionBar has just installed the toolbar, so the action bar is available here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);
        // Full-screen overlay shown during promo and payment requests.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        editPromo = (TextInputEditText) findViewById(R.id.promo_code);
        editPolicyNo = (TextInputEditText) findViewById(R.id.input_consumer_number);
        editPolicyAmount = (TextInputEditText) findViewById(R.id.input_policy_amount);
        editDOB = (TextInputEditText) findViewById(R.id.input_dob);
        editConsumerName = (TextInputEditText) findViewById(R.id.input_cus_name);
        editConsumerMobile = (TextInputEditText) findViewById(R.id.input_cus_mobile);
        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);
        insuranceOperator = (MaterialSpinner) findViewById(R.id.insurance_provider);
        btn_proceed = (FancyButton) findViewById(R.id.btn_insurance);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);
        img = (ImageView) findViewById(R.id.arrow_layout);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        moreLayout = (LinearLayout) findViewById(R.id.more_option);

        // Every request posts to this one URL; the JSON MethodName picks the server operation.
        requestURL = AppController.domainName;

        prefManager = new PrefManager(getApplicationContext());
        // Reads the stored user details by key; the IP address and IMEI are forwarded with payment
        // requests.
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
        customerName = userDetails.get("firstName");
        mobile = userDetails.get("mobile");
        ipAddress = userDetails.get("ipAddress");
        imeiNo = userDetails.get("imeiNo");
    }

    /**
     * Returns the current state and shows the offline snackbar as a side effect when there is no
     * connection.
     */
    private boolean checkConnection() {
        boolean isConnect = ConnectivityReceiver.isConnected();
        showSnack(isConnect);
        return isConnect;
    }

    /**
     * Shows a snackbar only when disconnected; a connected state shows nothing.
     */
    private void showSnack(boolean isConnected) {
        String message;
        int color = Color.WHITE;
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();

            // RETRY checks again, which shows a new snackbar if the device is still offline.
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
        // Registered on every resume so that connectivity changes reach this activity while it is
        // in front.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnect) {

        // Called by the connectivity receiver after the listener is registered in onResume.
        showSnack(isConnect);
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        Log.d("response", response);
        // Both indicators are hidden for every reply, whichever request started them.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);

        switch (requestCode) {
            case "getOperator":
                try {
                    // Every reply is a JSON array of objects, each with a Status field where "0"
                    // is treated as success.
                    arr = new JSONArray(response);
                    // The placeholder goes in first, which creates the one-slot offset between
                    // spinner positions and operatorList.
                    operatorNames.add("Select Operator");
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        // Entries with a non-"0" status are skipped and their error description is
                        // shown.
                        if (obj.getString("Status").equals("0")) {
                            OperatorList list = new OperatorList();
                            list.setOperatorID(obj.getInt("OperatorID"));
                            list.setOperatorCode(obj.getString("OperatorCode"));
                            list.setOperatorName(obj.getString("OperatorName"));
                            list.setOperatorDesc(obj.getString("Description"));
                            operatorList.add(list);
                            operatorNames.add(obj.getString("OperatorName"));
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Preselects the operator passed in the extras: if operId is 12 and
                // operatorList.get(2) has ID 12, position 3 is selected and its name stored.
                insuranceOperator.setItems(operatorNames);
                for (int i = 0; i < operatorList.size(); i++) {
                    if (operId == operatorList.get(i).getOperatorID()) {
                        insuranceOperator.setSelectedIndex(i + 1);
                        operatorName = operatorList.get(i).getOperatorName();
                        break;
                    }
                }
                // The listener is attached only after the items are set, so it is absent until
                // operators have loaded.
                insuranceOperator.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                        if (position != 0) {
                            String des = operatorList.get(position - 1).getOperatorDesc();
                            // Shows the surcharge row only when the text before the first colon is
                            // exactly "Surcharge " with its trailing space; for "Surcharge : 2%"
                            // items[0] matches. Picking position 0 leaves the row as it was.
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
                });
                break;

            case "getPromoCode":
                try {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            // The applied code is read from the field at reply time and sent with
                            // later payment requests.
                            promo = editPromo.getText().toString().trim();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.mor_btn), obj.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.mor_btn), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
                        // A successful wallet recharge shows the server's description and closes
                        // the activity.
                        if (obj.getString("Status").equals("0")) {
                            Toast.makeText(this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.mor_btn), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
                            // The server's net amount and transaction ID, with the chosen operator
                            // name, are handed to the payment gateway.
                            String amount = obj.getString("NetAmount");
                            String tranId = obj.getString("TransactionID");
                            Toast.makeText(this, "" + amount, Toast.LENGTH_SHORT).show();

                            PaymentGateway paymentGateway = new PaymentGateway(InsuranceActivity.this, amount, tranId, operatorName, "");
                            // The gateway flow starts straight from this reply; this activity
                            // stays open behind it.
                            paymentGateway.sendAtom();

                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_consumer_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
        // On a network error both indicators are cleared and the message is shown and logged; the
        // form keeps its input.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);

        Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        Log.e("Volley Error", message);
    }

    /**
     * Registers this activity as the DOB field's click listener and makes a picker that opens on
     * today's date.
     */
    public void setDateTimeField() {
        editDOB.setOnClickListener(this);
        Calendar now = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View view) {
        if (view == editDOB) {

            // The latest allowed date is reset to the current moment on each open, so a future
            // birth date cannot be picked.
            datePickerDialog.setMaxDate(Calendar.getInstance());
            datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Builds day-month-year with no zero padding; monthOfYear counts from zero, so 5 March
        // 1990 becomes "5-3-1990".
        String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        // Only dates from this activity's own picker are written into the DOB field.
        if (view == datePickerDialog) {
            editDOB.setText(date);
        }
    }
}
