/*
 * Collects a gas bill payment for a chosen operator and sends it to the server as a JSON "Request"
 * string, paid either from the wallet balance or through a payment gateway. onCreate binds views
 * and stored credentials, fills the form from intent extras, then posts a GetOperators call whose
 * reply fills the operator spinner. Each network action builds a JSON object, wraps it in the
 * shared params map and calls execute with a request code. onResponseHandler switches on that same
 * code to parse the returned JSON array. A successful promo check stores the code in a field that
 * later recharge requests include.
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
 * As a ConnectivityReceiverListener it hears of network changes once onResume registers it; as
 * OnClickListener and OnDateSetListener it serves the due date field and its picker.
 */
public class GASActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Fragment tag under which the due date picker dialog is shown.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    private Toolbar toolbar;
    /**
     * JSON bodies for the promo, operator and recharge calls; each is rebuilt fresh just before
     * its request is sent, so no values carry over between calls.
     */
    private JSONObject promoParams, operatorParameter, gasParams;
    /**
     * promo starts empty and is set only when the server accepts a promo code, so recharges sent
     * without a successful check carry an empty PromoCode. UserID, Password, ipAddress and imeiNo
     * come from stored user details and are put into every request body.
     */
    private String promo = "", caNo, billNo, cusName, cusMobile, requestURL, uniqueID, UserID, Password, dueDate, rechargeNumber, rechargeAmt, ipAddress, imeiNo, mobile, billAmount, customerName, operatorName;
    private TextInputEditText editPromo, editCANo, editBillNo, editBillAmount, editConsumerName, editConsumerMobile, editDueDate;
    private FancyButton btn_proceed, btn_promoApply;
    private AVLoadingIndicatorView pdialog;
    private KProgressHUD hud;
    private PrefManager prefManager;
    private TextView surchargeCommission;
    private MaterialSpinner gasOperator;
    /**
     * operatorId is the server ID of the operator picked at submit time; operId is the ID passed
     * in by the launching intent, used once operators arrive to preselect the spinner.
     */
    private int operatorId, operId;
    private boolean operatorFetch;
    private DatePickerDialog datePickerDialog;
    private LinearLayout surchargeLayout, moreLayout, infoLayout;
    private ImageView img;
    /**
     * Spinner labels; index 0 is the "Select Operator" placeholder, so label i belongs to
     * operatorList entry i - 1.
     */
    public ArrayList<String> operatorNames = new ArrayList<>();
    /**
     * Operators parsed from the GetOperators reply in server order, keeping only entries whose
     * Status is "0", the same entries that get labels.
     */
    public ArrayList<OperatorList> operatorList = new ArrayList<>();
    /**
     * One form map shared by every call, replaced by a new map holding a single "Request" key
     * before each execute.
     */
    private HashMap<String, String> params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gas_layout);

        // Views and credentials must be bound first, because the extras below write into the edit
        // fields and the operator request later in onCreate reads UserID and Password.
        bindViews();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Each extra is optional; a missing "operator" leaves operId at 0, and prefilled text gets
        // its cursor placed at the end.
        if (bundle != null) {
            if (bundle.containsKey("number")) {
                rechargeNumber = bundle.getString("number");
                editCANo.setText(rechargeNumber);
                editCANo.setSelection(rechargeNumber.length());
            }
            if (bundle.containsKey("operator")) {
                // The operator extra arrives as a string and is parsed to an int so it can be
                // compared with OperatorID values when the operator list arrives.
                operId = Integer.parseInt(bundle.getString("operator"));
            }
            if (bundle.containsKey("amount")) {
                rechargeAmt = bundle.getString("amount");
                editBillAmount.setText(rechargeAmt);
                editBillAmount.setSelection(rechargeAmt.length());
            }


        }


        // Shows the surcharge row only when the operator description's text before its first colon
        // is exactly "Surcharge " with a trailing space; e.g. "Surcharge : 2%" splits into
        // "Surcharge " and " 2%", so the row appears showing the whole description.
        gasOperator.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Position 0 is the placeholder label, so choosing it leaves the surcharge row as
                // it was.
                if (position != 0) {
                    String[] items;
                    String des = operatorList.get(position - 1).getOperatorDesc();
                    items = des.split(":");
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

        // Checks run in a fixed order: operator, CA number, bill number, then amount; the first
        // failure shows its own error and stops, so one message appears per tap and the dialog
        // opens only when all pass.
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billNo = editBillNo.getText().toString().trim();
                billAmount = editBillAmount.getText().toString().trim();
                caNo = editCANo.getText().toString().trim();
                cusName = editConsumerName.getText().toString().trim();
                cusMobile = editConsumerMobile.getText().toString().trim();
                int gasOperatorPos = gasOperator.getSelectedIndex();
                if (gasOperatorPos != 0) {
                    if (caNo.length() > 0) {
                        if (billNo.length() > 0) {
                            if (validateAmount()) {
                                // Spinner index minus one gives the operatorList entry because of
                                // the placeholder at index 0; e.g. spinner index 3 reads
                                // operatorList entry 2.
                                operatorId = operatorList.get(gasOperatorPos - 1).getOperatorID();
                                operatorName = operatorList.get(gasOperatorPos - 1).getOperatorName();
                                // A new GUID is made on every proceed tap; only the wallet balance
                                // request sends it.
                                uniqueID = UUID.randomUUID().toString();
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GASActivity.this);
                                View dialogView = getLayoutInflater().inflate(R.layout.dialog_box_layout, null);
                                dialogBuilder.setView(dialogView);
                                TextView amt = (TextView) dialogView.findViewById(R.id.walletAmount);
                                // Shows the cached wallet balance so the user can choose the
                                // payment source in the dialog.
                                amt.setText("(Your balance Rs. " + AppController.walletAmount + ")");

                                final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);


                                dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // If neither radio button is checked, no case matches and
                                        // the dialog closes without sending anything.
                                        int selected = radioGroup.getCheckedRadioButtonId();
                                        switch (selected) {
                                            case R.id.radioCreditBalance:
                                                // The wallet path is blocked when the bill exceeds
                                                // the balance; e.g. bill 500 against balance 300
                                                // shows the toast and sends nothing, while a bill
                                                // equal to the balance goes through.
                                                if (Double.parseDouble(billAmount) > AppController.walletAmount) {
                                                    Toast.makeText(GASActivity.this, "Recharge Amount " + billAmount + " is greater than account balance amount " + String.valueOf(AppController.walletAmount), Toast.LENGTH_LONG).show();
                                                } else {
                                                    try {
                                                        gasParams = new JSONObject();
                                                        gasParams.put("MethodName", "RechargeRequest");
                                                        gasParams.put("UserID", UserID);
                                                        gasParams.put("Password", Password);
                                                        gasParams.put("Number", caNo);
                                                        gasParams.put("Amount", billAmount);
                                                        gasParams.put("Operator", operatorId);
                                                        // Circle is fixed to "1" and Cycle and DueDate are
                                                        // sent empty; CANumber repeats the same value as
                                                        // Number.
                                                        gasParams.put("Circle", "1");
                                                        gasParams.put("CANumber", caNo);
                                                        gasParams.put("Cycle", "");
                                                        gasParams.put("DueDate", "");
                                                        gasParams.put("Account", billNo);
                                                        gasParams.put("IPAddress", ipAddress);
                                                        gasParams.put("IMEINumber", imeiNo);
                                                        gasParams.put("CustomerName", cusName);
                                                        gasParams.put("CustomerMobile", cusMobile);
                                                        gasParams.put("CoupanCodeStr", "");
                                                        gasParams.put("CoupanAmount", "0");
                                                        gasParams.put("PromoCode", "" + promo);
                                                        gasParams.put("GUID", uniqueID);
                                                        // The server receives the whole JSON body as one
                                                        // string under the "Request" form key.
                                                        params = new HashMap<>();
                                                        params.put("Request", gasParams.toString());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // checkConnection also shows the offline snackbar,
                                                    // so when offline the request is skipped with a
                                                    // visible message.
                                                    boolean status = checkConnection();
                                                    if (status) {
                                                        hud.show();
                                                        execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                                    }
                                                }
                                                break;
                                            case R.id.radioMakePayment:
                                                try {
                                                    gasParams = new JSONObject();
                                                    // The gateway path has no balance check and sends a
                                                    // fixed gateway name instead of a GUID; its reply,
                                                    // tagged "rechargeReqPG", hands the net amount and
                                                    // transaction ID to PaymentGateway.
                                                    gasParams.put("MethodName", "RechargeRequestViaPG");
                                                    gasParams.put("UserID", UserID);
                                                    gasParams.put("Password", Password);
                                                    gasParams.put("Number", caNo);
                                                    gasParams.put("Amount", billAmount);
                                                    gasParams.put("Operator", operatorId);
                                                    gasParams.put("Circle", "1");
                                                    gasParams.put("CANumber", caNo);
                                                    gasParams.put("Cycle", "");
                                                    gasParams.put("DueDate", "");
                                                    gasParams.put("Account", billNo);
                                                    gasParams.put("IPAddress", ipAddress);
                                                    gasParams.put("IMEINumber", imeiNo);
                                                    gasParams.put("CustomerName", cusName);
                                                    gasParams.put("CustomerMobile", cusMobile);
                                                    gasParams.put("CoupanCodeStr", "");
                                                    gasParams.put("CoupanAmount", "0");
                                                    gasParams.put("PromoCode", "" + promo);
                                                    gasParams.put("PGName", "Atom");
                                                    params = new HashMap<>();
                                                    params.put("Request", gasParams.toString());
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

                                AlertDialog dialog = dialogBuilder.create();
                                dialog.show();

                            }
                        } else {
                            editBillNo.setError("Enter Bill Group Number");
                        }
                    } else {
                        editCANo.setError("Enter Consumer Account (CA) Number");
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), "Select Gas Operator", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }


            }
        });

        // The promo text is read into a local variable here; the promo field itself changes only
        // when the server answers with Status "0".
        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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


        // Tapping the more-options row toggles the extra info section and flips the arrow icon to
        // match its new visibility.
        img = (ImageView) findViewById(R.id.arrow_layout);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        moreLayout = (LinearLayout) findViewById(R.id.mor_option);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infoLayout.getVisibility() == View.GONE) {
                    img.setImageResource(R.drawable.ic_up_arrow);
                    infoLayout.setVisibility(View.VISIBLE);

                } else {
                    img.setImageResource(R.drawable.ic_down_arrow);
                    infoLayout.setVisibility(View.GONE);
                }
            }
        });


        // Operator list request, sent once per onCreate with a fixed service type ID; its reply,
        // tagged "getOperators", fills the spinner.
        try {
            operatorParameter = new JSONObject();
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", 8);
            operatorParameter.put("MethodName", "GetOperators");
            params = new HashMap<>();
            params.put("Request", operatorParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean status = checkConnection();
        if (status) {
            // Uses the inline loading indicator rather than the HUD; both are hidden at the start
            // of every response and error handler.
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperators");
        }

    }

    /**
     * Accepts any amount text except an empty string or a lone "."; e.g. "." sets the error on the
     * amount field and returns false, while "250" returns true. No numeric range is checked here.
     */
    private boolean validateAmount() {
        boolean flag = true;
        if (!TextUtils.isEmpty(billAmount) && !billAmount.equals(".")) {
            flag = true;
        } else {
            editBillAmount.setError("Amount can't be blank");
            flag = false;
        }
        return flag;
    }

    /**
     * Called before anything else in onCreate; later code depends on every view, the HUD and the
     * credentials it sets up.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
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

        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);
        // The HUD blocks the screen during promo and recharge calls.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        editPromo = (TextInputEditText) findViewById(R.id.promo_code);
        editCANo = (TextInputEditText) findViewById(R.id.input_consumer_number);
        editBillAmount = (TextInputEditText) findViewById(R.id.input_bill_amount);
        editBillNo = (TextInputEditText) findViewById(R.id.input_bill_no);
        editConsumerName = (TextInputEditText) findViewById(R.id.input_cus_name);
        editConsumerMobile = (TextInputEditText) findViewById(R.id.input_cus_mobile);
        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);
        gasOperator = (MaterialSpinner) findViewById(R.id.gas_provider);
        btn_proceed = (FancyButton) findViewById(R.id.btn_gas);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);
        prefManager = new PrefManager(getApplicationContext());
        // Every call posts to this same base address; the MethodName inside the JSON body selects
        // the server action.
        requestURL = AppController.domainName;
        // Credentials and device details loaded here are read by every request body built
        // afterwards, including the operator request at the end of onCreate.
        HashMap<String, String> user = prefManager.getUserDetails();
        UserID = user.get("userId");
        Password = user.get("password");
        customerName = user.get("firstName");
        mobile = user.get("mobile");
        ipAddress = user.get("ipAddress");
        imeiNo = user.get("imeiNo");

    }

    /**
     * Returns the current connectivity and, when offline, shows a snackbar as a side effect.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    /**
     * Does nothing when connected; when offline it shows a long snackbar with white text whose
     * RETRY action runs checkConnection again, showing the snackbar anew if still offline.
     */
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        if (isConnected) {
        } else {
            message = "Device Now ! Connected to Internet";
            color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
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
        // Registering on each resume makes AppController route connectivity changes to this screen
        // while it is in front.
        super.onResume();
        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection produces a message, because showSnack ignores the connected case.
        showSnack(isConnected);
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        // Both progress indicators are hidden first, whichever request this reply answers. Each
        // reply is a JSON array of objects whose "Status" of "0" means success, while other
        // statuses carry an "Error Description".
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Log.d("Response String", response);
        switch (requestCode) {
            case "getPromoCode":
                try {
                    JSONArray arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            // The promo text is re-read from the field when the reply arrives, so
                            // the stored code is whatever the field holds at that moment.
                            promo = editPromo.getText().toString().trim();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_consumer_number), obj.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();

                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_consumer_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "rechargeReq":
                try {
                    JSONArray arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        // On success the server's description is shown and the screen closes.
                        if (obj.getString("Status").equals("0")) {
                            Toast.makeText(GASActivity.this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            finish();

                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_consumer_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // In this case an unreadable reply also shows a message; the other cases only
                    // log the parse error.
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.input_consumer_number), "Something went wrong", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                break;
            case "getOperators":
                try {
                    JSONArray arr = new JSONArray(response);
                    // The placeholder is added first so each spinner label sits one index ahead of
                    // its operatorList entry.
                    operatorNames.add("Select Operator");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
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
                // Runs even after a parse error, so the spinner shows whatever operators were read
                // before it.
                gasOperator.setItems(operatorNames);
                // Preselects the operator passed in by the intent; e.g. a match at operatorList
                // index 2 selects spinner index 3.
                for (int i = 0; i < operatorList.size(); i++) {
                    if (operId == operatorList.get(i).getOperatorID()) {
                        gasOperator.setSelectedIndex(i + 1);
                        // The matched name is stored in operatorName, which the gateway reply
                        // later passes to PaymentGateway.
                        operatorName = operatorList.get(i).getOperatorName();
                        break;
                    }
                }
                break;
            case "rechargeReqPG":
                try {
                    JSONArray arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            // The server's NetAmount, not the typed bill amount, is what goes to
                            // the payment gateway along with the transaction ID.
                            String amount = obj.getString("NetAmount");
                            String tranId = obj.getString("TransactionID");
                            Toast.makeText(GASActivity.this, amount, Toast.LENGTH_SHORT).show();
                            PaymentGateway paymentGateway = new PaymentGateway(this, amount, tranId, operatorName, "");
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
            default:
                break;
        }
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        // Hides both indicators and shows the message passed in for the failed request.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        Log.e("Volley Error", message);
    }

    public void setDateTimeField() {
        // Makes this activity handle taps on the due date field and prepares a picker that opens
        // on today's date.
        editDueDate.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(this,
                newCalendar.get(Calendar.YEAR),
                newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    @Override
    public void onClick(View view) {
        // Only the due date field is handled here; the buttons and the more-options row use their
        // own listeners.
        if (view == editDueDate) {
            // The year range is applied each time, just before the picker is shown.
            datePickerDialog.setYearRange(1985, 2028);
            datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);

        }
    }

    @Override
    //Set date to edittext view
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so one is added; e.g. dayOfMonth 7 with monthOfYear 0
        // gives "7/1/" followed by the year, with no zero padding.
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        // Callbacks from any other picker instance are ignored.
        if (view == datePickerDialog) {
            editDueDate.setText(date);
        }
    }

}
