/*
 * Lets a logged-in user request funds by entering an amount, a date, a payment mode, two banks, a
 * reference and a remark, and posts the request to the server as a JSON string. On creation it
 * reads the stored credentials, fills the payment-mode spinner from a fixed list and sends two
 * POSTs that fetch the user's banks and the company banks. Their replies reach onResponseHandler,
 * told apart by the tag given to execute, and fill the bank spinners. Spinner choices are kept in
 * payMode, fromBankName and toBankName, which validate and check read before requestFund builds
 * the addfundrequest body.
 */
package com.tortetia.live.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.Models.BankDetailPojo;
import com.tortetia.live.R;
import com.tortetia.live.Services.ConnectivityReceiver;
import com.tortetia.live.Utils.BaseActivity;
import com.tortetia.live.Utils.PrefManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundRequestActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, MaterialSpinner.OnItemSelectedListener {

    private Toolbar toolbar;
    /**
     * Holds the most recently parsed response array; each branch of onResponseHandler overwrites
     * it.
     */
    private JSONArray arr;
    private KProgressHUD hud;
    private PrefManager prefManager;
    private SimpleDateFormat dateFormatter;
    private Calendar calendar;
    private DatePickerDialog datePicker;

    /**
     * Form map handed to execute with the single key "Request"; it is rebuilt before every call,
     * so it carries only that call's JSON.
     */
    private HashMap<String, String> params;

    private LinearLayout ll_pay_mode, ll_from_bank, ll_to_bank;
    private MaterialSpinner from_bank, to_bank, payment_mode;
    private FancyButton fund_request;
    public static final String DATEPICKER_TAG = "datepicker";
    private TextInputEditText tie_input_amount, tie_date, tie_transaction_no, tie_remark;
    /**
     * Copied once from PrefManager's user details in initialize; UserID and Password go into every
     * request body.
     */
    private String UserID, Password, customerName, mobile, ipAddress, imeiNo;
    private JSONObject fundParameter;

    private String amount, date, referenceNo, remark;
    private String requestURL;

    /**
     * Index 0 is a prompt, and onItemSelected maps a spinner position straight into this list. Its
     * order must therefore match the spinner items, and the hard-coded index 1 in
     * onResponseHandler relies on "Cash" being second.
     */
    private List<String> paymentModeList;

    /**
     * Each list gets a placeholder at index 0 before the server rows, so a spinner position is the
     * same index here; entries are only ever appended.
     */
    private ArrayList<BankDetailPojo> fromBankDetail, toBankDetail;

    /**
     * An empty string means nothing is chosen: validate and check test for length zero, and
     * picking a placeholder resets these to "".
     */
    String payMode = "";
    String fromBankName = "";
    String toBankName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request);

        // initialize must run first because setListener attaches listeners to views found there.
        initialize();
        setListener();
    }

    private void setListener() {
        fund_request.setOnClickListener(this);
        tie_date.setOnClickListener(this);
    }

    private void initialize() {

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

        calendar = Calendar.getInstance();
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        dateFormatter.format(calendar.getTime());
        Calendar now = Calendar.getInstance();
        // The picker opens on today's date; the chosen date comes back through onDateSet.
        datePicker = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));


        prefManager = new PrefManager(getApplicationContext());
        // Every request goes to this one endpoint, and the server picks the action from the
        // MethodName inside the JSON.
        requestURL = AppController.domainName;

        // One shared progress dialog: it is shown before each request and dismissed in both
        // onResponseHandler and onErrorHandler.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
        customerName = userDetails.get("firstName");
        mobile = userDetails.get("mobile");
        ipAddress = userDetails.get("ipAddress");
        imeiNo = userDetails.get("imeiNo");

        tie_input_amount = (TextInputEditText) findViewById(R.id.tie_input_amount);
        tie_date = (TextInputEditText) findViewById(R.id.tie_date);
        tie_transaction_no = (TextInputEditText) findViewById(R.id.tie_transaction_no);
        tie_remark = (TextInputEditText) findViewById(R.id.tie_remark);

        to_bank = (MaterialSpinner) findViewById(R.id.to_bank);
        from_bank = (MaterialSpinner) findViewById(R.id.from_bank);
        payment_mode = (MaterialSpinner) findViewById(R.id.payment_mode);
        fund_request = (FancyButton) findViewById(R.id.fund_request);
        ll_pay_mode = (LinearLayout) findViewById(R.id.ll_pay_mode);
        ll_from_bank = (LinearLayout) findViewById(R.id.ll_from_bank);
        ll_to_bank = (LinearLayout) findViewById(R.id.ll_to_bank);

        fromBankDetail = new ArrayList<>();
        toBankDetail = new ArrayList<>();
        paymentModeList = new ArrayList<>();

        paymentModeList.add("Select Payment Mode");
        paymentModeList.add("Cash");
        paymentModeList.add("Cheque");
        paymentModeList.add("Demand Draft(DD)");
        paymentModeList.add("Net Banking");
        paymentModeList.add("Online");

        // The spinner shows the same strings as paymentModeList, so onItemSelected can read the
        // selection back by position.
        payment_mode.setItems(paymentModeList);
        payment_mode.setOnItemSelectedListener(this);


        // Both lookups start here, one after the other. Their replies are matched by tag rather
        // than by arrival order, and each fills only its own spinner.
        getToBankName();
        getFromBankName();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fund_request:
                requestFund();
                break;

            case R.id.tie_date:
                // Limits the years the picker will offer to 1985 through 2028.
                datePicker.setYearRange(1985, 2028);
                datePicker.show(getFragmentManager(), DATEPICKER_TAG);
                break;

            default:
                break;
        }
    }

    /**
     * Builds the getbanknames request from the credentials and returns without sending anything
     * when offline; checkConnection has already shown the warning snackbar in that case.
     */
    private void getFromBankName()
    {

        boolean status = checkConnection();

        if (status) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("MethodName", "getbanknames");
                obj.put("UserID", UserID);
                obj.put("Password", Password);

                params = new HashMap<>();
                params.put("Request", obj.toString());

                if (checkConnection()) {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getbanknames");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same flow as getFromBankName, with method getparentbankdetails; the reply fills the
     * company-bank spinner and can force the payment mode to Cash.
     */
    private void getToBankName()
    {

        boolean status = checkConnection();

        if (status) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("MethodName", "getparentbankdetails");
                obj.put("UserID", UserID);
                obj.put("Password", Password);

                params = new HashMap<>();
                params.put("Request", obj.toString());

                if (checkConnection()) {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getparentbankdetails");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads the four text fields, then builds and sends the addfundrequest body only if validate
     * passes and the device is online. The bank names and the payment mode come from the fields
     * set by onItemSelected, not from the views.
     */
    private void requestFund() {

        // Trimming makes input that is only whitespace count as blank in validate.
        amount = tie_input_amount.getText().toString().trim();
        date = tie_date.getText().toString().trim();
        referenceNo = tie_transaction_no.getText().toString().trim();
        remark = tie_remark.getText().toString().trim();

        if (validate()) {

            boolean status = checkConnection();

            if (status) {

                fundParameter = new JSONObject();
                try {
                    fundParameter.put("MethodName", "addfundrequest");
                    fundParameter.put("UserID", UserID);
                    fundParameter.put("Password", Password);
                    fundParameter.put("Amount", amount);
                    fundParameter.put("FromBankName", fromBankName);
                    fundParameter.put("ToBankName", toBankName);
                    fundParameter.put("PaymentMode", payMode);
                    fundParameter.put("ChequeOrDDNumber", referenceNo);
                    fundParameter.put("ChequeDate", date);
                    fundParameter.put("Remark", remark);
                    // Both keys are always sent as empty strings; this screen has no input for
                    // them.
                    fundParameter.put("PaymentProof", "");
                    fundParameter.put("Rcode", "");


                    params = new HashMap<>();
                    params.put("Request", fundParameter.toString());

                    if (checkConnection()) {
                        hud.show();
                        execute(Request.Method.POST, requestURL, params, "fundrequest");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both reports connectivity and, when offline, warns the user; callers rely on the snackbar
     * instead of showing their own message.
     */
    private boolean checkConnection() {
        boolean isConnect = ConnectivityReceiver.isConnected();
        showSnack(isConnect);
        return isConnect;
    }

    private void showSnack(boolean isConnected) {
        String message;
        int color;
        // Nothing is shown when connected, so the repeated checks in the request methods stay
        // silent on a working connection.
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;

            // The snackbar anchors to the promo_description view, and its text colour is set
            // through the support library's snackbar_text id.
            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    /**
     * Checks rules in a fixed order and reports only the first failure. For example, an empty
     * amount sets the error on the amount field and returns false without looking at the date.
     * Cash returns true without calling check, so bank names and reference are required only for
     * other modes.
     */
    private boolean validate() {

        boolean result = false;

        if (TextUtils.isEmpty(amount)) {
            tie_input_amount.setError("Amount can't be blank");
        } else if (TextUtils.isEmpty(date)) {
            tie_date.setError("Date can't be blank");
        } else if (payMode.length() == 0) {
            showToast("Select Payment Mode");
        } else if (TextUtils.isEmpty(remark)) {
            showToast("Remark can't be blank");
        } else {
            if (!payMode.equals("Cash")) {
                result = check();
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Runs only for non-cash modes and requires both bank names and a reference number, again
     * stopping at the first missing one.
     */
    private boolean check() {

        boolean result = false;

        if (fromBankName.length() == 0) {
            showToast("Select from Bank Name");
        } else if (toBankName.length() == 0) {
            showToast("Select to Bank Name");
        } else if (TextUtils.isEmpty(referenceNo)) {
            showToast("Reference No. can't be blank");
        }
        else {
            result = true;
        }
        return result;
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        Log.d("Response String", response);
        hud.dismiss();

        switch (requestCode) {
            case "fundrequest":
                try {
                    // The reply is parsed as an array whose first object carries Status. "0" means
                    // success: the Description text is shown and the screen closes. Any other
                    // value shows "Error Description". Unparseable JSON falls through to a generic
                    // toast.
                    arr = new JSONArray(response);
                    JSONObject obj = arr.getJSONObject(0);

                    if (obj.getString("Status").equals("0")) {
                        Toast.makeText(FundRequestActivity.this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else {
                        Toast.makeText(FundRequestActivity.this, obj.getString("Error Description"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("Something went wrong");
                }

                break;

            case "getbanknames":
                try {

                    arr = new JSONArray(response);

                    // An empty array leaves the spinner without server items; no placeholder is
                    // added in that case either.
                    if (arr.length() != 0) {
                        List<String> fromBankList = new ArrayList<>();

                        // Placeholder entry with ID "0" that keeps position 0 of the spinner and
                        // of fromBankDetail in step.
                        BankDetailPojo bd = new BankDetailPojo();
                        bd.setBankerMasterID("0");
                        bd.setBankerMasterName("Select Your Bank Name");
                        fromBankList.add("Select Your Bank Name");
                        fromBankDetail.add(bd);

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);

                            // Rows whose Status is not "0" are left out of both lists together, so
                            // the indexes stay aligned.
                            if (obj.optString("Status").equals("0")) {
                                BankDetailPojo bdp = new BankDetailPojo();
                                bdp.setBankerMasterID(obj.optString("BankerMasterID"));
                                bdp.setBankerMasterName(obj.optString("BankerMasterName"));
                                fromBankDetail.add(bdp);
                                fromBankList.add(obj.optString("BankerMasterName"));
                            }
                        }

                        from_bank.setItems(fromBankList);
                        from_bank.setOnItemSelectedListener(this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case "getparentbankdetails":
                try {

                    arr = new JSONArray(response);

                    if (arr.length() != 0) {
                        List<String> toBankList = new ArrayList<>();

                        // Same placeholder scheme as the user's banks, so onItemSelected can index
                        // toBankDetail by spinner position.
                        BankDetailPojo bd = new BankDetailPojo();
                        bd.setBankerMasterID("0");
                        bd.setBankerMasterName("Select Company Bank Name");
                        toBankList.add("Select Company Bank Name");
                        toBankDetail.add(bd);

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);

                            if (obj.optString("Status").equals("0")) {
                                BankDetailPojo bdp = new BankDetailPojo();
                                // Company rows carry BankName, and only the name is stored;
                                // onItemSelected reads nothing else from toBankDetail.
                                bdp.setBankerMasterName(obj.optString("BankName"));
                                toBankDetail.add(bdp);
                                toBankList.add(obj.optString("BankName"));
                            }
                            else {
                                // No company bank available: only cash payment is allowed
                                payment_mode.setSelectedIndex(1);
                                // Index 1 of the spinner is "Cash". payMode is also set directly
                                // so that validate sees Cash whether or not the programmatic
                                // selection calls onItemSelected.
                                payMode = "Cash";
                                hideViews();
                                // Disabling the spinner keeps the user on Cash. This branch runs
                                // for each row whose Status is not "0", so a single such row is
                                // enough to lock it.
                                payment_mode.setEnabled(false);
                            }
                            }

                        to_bank.setItems(toBankList);
                        to_bank.setOnItemSelectedListener(this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        // Network failures also end the wait: the dialog is dismissed and the message passed in is
        // shown, whichever request failed.
        hud.dismiss();
        Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Log.d("View Type", view.toString());
        // monthOfYear is zero-based and no padding is added, so day 5 of the first month becomes
        // "5/1/" followed by the year. The text is sent as ChequeDate exactly as written.
        String date = (dayOfMonth) + "/" + (monthOfYear + 1) + "/" + year;
        tie_date.setText(date);

    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
        switch (view.getId()) {
            case R.id.payment_mode:
                if (position != 0) {
                    payMode = paymentModeList.get(position);

                    if (payMode.equals("Cash")) {
                        hideViews();
                    } else {
                        // Any non-cash mode makes the bank and reference inputs visible again
                        // after hideViews may have hidden them.
                        from_bank.setVisibility(View.VISIBLE);
                        to_bank.setVisibility(View.VISIBLE);
                        tie_transaction_no.setVisibility(View.VISIBLE);
                        ll_from_bank.setVisibility(View.VISIBLE);
                        ll_to_bank.setVisibility(View.VISIBLE);
                    }
                } else {
                    payMode = "";
                }
                break;

            case R.id.from_bank:
                if (position != 0) {
                    // The spinner position indexes fromBankDetail directly, which works because
                    // both start with the same placeholder and received the same rows.
                    fromBankName = fromBankDetail.get(position).getBankerMasterName();
                } else {
                    fromBankName = "";
                }
                break;

            case R.id.to_bank:
                if (position != 0) {
                    toBankName = toBankDetail.get(position).getBankerMasterName();
                } else {
                    toBankName = "";
                }
                break;
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the non-cash inputs and also clears their stored values and the reference text.
     * Otherwise a user who picked banks and then switched to Cash would still send those bank
     * names and reference number in the request.
     */
    private void hideViews() {
        from_bank.setVisibility(View.GONE);
        to_bank.setVisibility(View.GONE);
        tie_transaction_no.setVisibility(View.GONE);
        ll_from_bank.setVisibility(View.GONE);
        ll_to_bank.setVisibility(View.GONE);
        fromBankName = "";
        toBankName = "";
        tie_transaction_no.setText("");
        referenceNo = "";
    }

}
