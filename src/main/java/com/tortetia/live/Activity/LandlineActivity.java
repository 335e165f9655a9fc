/*
 * Runs a landline bill payment screen. onCreate binds the views, reads optional prefill extras,
 * wires the listeners and posts a GetOperators request. Each request goes through the inherited
 * execute with a string tag, and onResponseHandler switches on that tag to fill the spinners,
 * accept a promo code, confirm a wallet payment or start a payment-gateway payment. The recharge
 * button checks the form, then opens a dialog where the user picks the wallet or the gateway, and
 * that choice decides which request is sent. A separate path lets the user pick a contact, asks
 * for contact permission if needed, and copies the contact's first phone number into the number
 * field.
 */
package com.tortetia.live.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import com.tortetia.live.Utils.CustomEditText;
import com.tortetia.live.Utils.DrawableClickListener;
import com.tortetia.live.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so that network changes reported while the screen is
 * resumed show the offline snackbar.
 */
public class LandlineActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private MaterialSpinner operator;
    private MaterialSpinner circle;
    private CustomEditText editLandlineNo;
    private TextInputEditText editCusAccountNo;
    private TextInputEditText editBillAmount;
    private TextInputEditText editPromo;
    private FancyButton btn_promoApply;
    private TextView surchargeCommission;
    private LinearLayout surchargeLayout;
    private TextInputEditText editConsumerName;
    private TextInputEditText editConsumerMobile;
    private FancyButton btn_recharge;
    private ImageView img;
    private LinearLayout infoLayout;
    private LinearLayout moreLayout;
    private Toolbar toolbar;
    private AVLoadingIndicatorView pdialog;

    private String accountNo, cusName, cusMobile, rechargeNumber, rechargeAmt;
    /**
     * cirId and operId hold IDs passed in the launching intent and are used only to preselect
     * spinner entries once operators load. operatorId and circleId are the IDs chosen when
     * recharge is pressed.
     */
    private int operatorId, circleId, cirId, operId;
    /**
     * The permission request code and PICK_CONTACT share the value 1, but they are matched in
     * different callbacks, so they do not clash.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACT = 1;
    public static final int PICK_CONTACT = 1;
    public static final String DATEPICKER_TAG = "datepicker";
    private SimpleDateFormat dateFormatter;
    private PrefManager prefManager;
    /**
     * The promo field starts as an empty string and changes only when the server accepts a code.
     * Both recharge requests send this field, so a code that was typed but never accepted is not
     * sent.
     */
    private String UserID, Password, customerName, mobile, promo = "", ipAddress, imeiNo, operatorName, circleName, uniqueID;
    /**
     * These JSON bodies are built fresh before each request and turned into a string under the
     * single "Request" key in params.
     */
    private JSONObject operatorParameter, landlineParams, promoParams;
    private KProgressHUD hud;
    /**
     * One shared map is reassigned before every execute call, so each request carries only the
     * body built just before it.
     */
    private HashMap<String, String> params;
    /**
     * operatorNames has a "Select Operator" placeholder at index 0 that operatorList does not
     * have. Spinner index n therefore maps to operatorList entry n - 1.
     */
    public ArrayList<String> operatorNames = new ArrayList<>();
    public ArrayList<OperatorList> operatorList = new ArrayList<OperatorList>();
    private JSONArray arr;
    private JSONObject obj;
    private boolean operatorFetch;
    /**
     * Kept as a field so that the picked contact is still available in onRequestPermissionsResult
     * after the permission prompt returns.
     */
    private Uri contactData;
    private String landlineNo, billAmount, requestURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // bindViews must run before the extras are applied and before any request is built,
        // because it creates the edit fields and loads UserID, Password and requestURL.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landline_layout);
        bindViews();
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            if (b.containsKey("number")) {
                rechargeNumber = b.getString("number");
                editLandlineNo.setText(rechargeNumber);
                // Moves the cursor to the end of the prefilled text.
                editLandlineNo.setSelection(rechargeNumber.length());
            }
            if (b.containsKey("circle")) {
                // The circle and operator extras must be numeric strings, because parseInt throws
                // NumberFormatException otherwise. If they are absent, the IDs stay 0.
                cirId = Integer.parseInt(b.getString("circle"));
            }
            if (b.containsKey("operator")) {
                operId = Integer.parseInt(b.getString("operator"));
            }
            if (b.containsKey("amount")) {
                rechargeAmt = b.getString("amount");
                editBillAmount.setText(rechargeAmt);
                editBillAmount.setSelection(rechargeAmt.length());
            }
        }

        operator.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Position 0 is the placeholder, so it has no operator entry and leaves the
                // surcharge row as it is.
                if (position != 0) {
                    String des = operatorList.get(position - 1).getOperatorDesc();
                    // For example, the description "Surcharge : 2%" splits into "Surcharge " (with
                    // a trailing space) and " 2%". The first part then equals the compared string
                    // exactly, so the whole description is shown in the surcharge row.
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

        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local value shadows the promo field and is only sent for checking. The
                // field is set later, in the getPromoCode response, and only if the server accepts
                // the code.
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
                // checkConnection also shows the offline snackbar when there is no network. In
                // that case no request is sent and the HUD is not shown.
                boolean status = checkConnection();
                if (status == true) {
                    hud.show(); // Progress hud show
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }
            }
        });

        editLandlineNo.setDrawableClickListener(new DrawableClickListener() {

            @Override
            public void onClick(DrawablePosition target) {
                // Only a tap on the right-hand drawable opens the contact picker, and the result
                // comes back in onActivityResult under PICK_CONTACT.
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


        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the optional customer-details section and swaps the arrow icon to match
                // its new state.
                if (infoLayout.getVisibility() == View.GONE) {
                    img.setImageResource(R.drawable.ic_up_arrow);
                    infoLayout.setVisibility(View.VISIBLE);
                } else {
                    img.setImageResource(R.drawable.ic_down_arrow);
                    infoLayout.setVisibility(View.GONE);
                }
            }
        });


        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form values are stored in fields rather than locals, because the dialog's
                // Done handler reads them later.
                landlineNo = editLandlineNo.getText().toString().trim();
                billAmount = editBillAmount.getText().toString().trim();
                accountNo = editCusAccountNo.getText().toString().trim();
                cusName = editConsumerName.getText().toString().trim();
                cusMobile = editConsumerMobile.getText().toString().trim();
                int operator_pos = operator.getSelectedIndex();
                int circle_pos = circle.getSelectedIndex();
                // The checks run in order (operator, number length from 1 to 20, account, circle,
                // amount), and only the first failing check shows its error. For example, an empty
                // number with no circle selected shows only the number error.
                if (operator_pos != 0) {
                    if (landlineNo.length() > 0 && landlineNo.length() <= 20) {
                        if (accountNo.length() > 0) {
                            if (circle_pos != 0) {
                                if (validateAmount()) {

                                    // The index is shifted by one to skip the placeholder. For
                                    // example, operator spinner index 3 reads operatorList entry
                                    // 2, and circleListClass is indexed the same way.
                                    operatorId = operatorList.get(operator_pos - 1).getOperatorID();
                                    circleId = AppController.circleListClass.get(circle_pos - 1).getCircleID();
                                    operatorName = operatorList.get(operator_pos - 1).getOperatorName();
                                    circleName = AppController.circleListClass.get(circle_pos - 1).getCircleName();

                                    // A new random GUID is made for each confirmation dialog and
                                    // is sent only with the wallet request.
                                    uniqueID = UUID.randomUUID().toString();

                                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LandlineActivity.this);
                                    LayoutInflater inflater = getLayoutInflater();
                                    View dialogView = inflater.inflate(R.layout.dialog_box_layout, null);
                                    dialogBuilder.setView(dialogView);
                                    TextView amt = (TextView) dialogView.findViewById(R.id.walletAmount);
                                    amt.setText("(Your balance Rs. " + AppController.walletAmount + ")");
                                    final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);

                                    dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // If no radio button is checked, the ID is -1, so
                                            // neither case matches and the dialog closes without
                                            // sending anything.
                                            int selected = radioGroup.getCheckedRadioButtonId();
                                            switch (selected) {
                                                case R.id.radioCreditBalance:
                                                    // Pays from the wallet only when it can cover the
                                                    // bill. For example, a bill of 500 against a wallet
                                                    // balance of 300 shows the toast and sends nothing.
                                                    // billAmount has already passed validateAmount.
                                                    if(Double.parseDouble(billAmount) > AppController.walletAmount){
                                                        Toast.makeText(LandlineActivity.this,"Recharge Amount "+billAmount+" is greater than account balance amount "+String.valueOf(AppController.walletAmount),Toast.LENGTH_LONG).show();
                                                    }
                                                    else {
                                                        try {
                                                            landlineParams = new JSONObject();
                                                            landlineParams.put("MethodName", "RechargeRequest");
                                                            landlineParams.put("UserID", UserID);
                                                            landlineParams.put("Password", Password);
                                                            landlineParams.put("Number", landlineNo);
                                                            landlineParams.put("Amount", billAmount);
                                                            landlineParams.put("Operator", operatorId);
                                                            landlineParams.put("Circle", circleId);
                                                            // The CANumber, Cycle and DueDate fields and the
                                                            // coupon fields are sent empty or zero, because this
                                                            // screen does not collect them.
                                                            landlineParams.put("CANumber", "");
                                                            landlineParams.put("Cycle", "");
                                                            landlineParams.put("DueDate", "");
                                                            landlineParams.put("Account", accountNo);
                                                            landlineParams.put("IPAddress", ipAddress);
                                                            landlineParams.put("IMEINumber", imeiNo);
                                                            landlineParams.put("CustomerName", cusName);
                                                            landlineParams.put("CustomerMobile", cusMobile);
                                                            landlineParams.put("CoupanCodeStr", "");
                                                            landlineParams.put("CoupanAmount", "0");
                                                            landlineParams.put("PromoCode", "" + promo);
                                                            landlineParams.put("GUID", uniqueID);

                                                            params = new HashMap<String, String>();
                                                            params.put("Request", landlineParams.toString());
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        // The connection check runs after the try block, so
                                                        // the request is still sent if the JSON building
                                                        // throws, using whatever params then holds.
                                                        boolean status = checkConnection();
                                                        if (status == true) {
                                                            hud.show(); // Progress hud show
                                                            execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                                        }
                                                    }
                                                    break;
                                                case R.id.radioMakePayment:
                                                    try {
                                                        landlineParams = new JSONObject();
                                                        // The gateway variant uses a different method name
                                                        // and carries a gateway name instead of a GUID. Its
                                                        // success response leads to the payment hand-off in
                                                        // onResponseHandler.
                                                        landlineParams.put("MethodName", "RechargeRequestViaPG");
                                                        landlineParams.put("UserID", UserID);
                                                        landlineParams.put("Password", Password);
                                                        landlineParams.put("Number", landlineNo);
                                                        landlineParams.put("Amount", billAmount);
                                                        landlineParams.put("Operator", operatorId);
                                                        landlineParams.put("Circle", circleId);
                                                        landlineParams.put("CANumber", "");
                                                        landlineParams.put("Cycle", "");
                                                        landlineParams.put("DueDate", "");
                                                        landlineParams.put("Account", accountNo);
                                                        landlineParams.put("IPAddress", ipAddress);
                                                        landlineParams.put("IMEINumber", imeiNo);
                                                        landlineParams.put("CustomerName", cusName);
                                                        landlineParams.put("CustomerMobile", cusMobile);
                                                        landlineParams.put("CoupanCodeStr", "");
                                                        landlineParams.put("CoupanAmount", "0");
                                                        landlineParams.put("PromoCode", "" + promo);
                                                        landlineParams.put("PGName", "Atom");


                                                        params = new HashMap<String, String>();
                                                        params.put("Request", landlineParams.toString());

                                                        // Here the connection check and the send sit inside
                                                        // the try block, so a JSON failure skips the
                                                        // request.
                                                        boolean status = checkConnection();
                                                        if (status == true) {
                                                            hud.show(); // Progress hud show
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
                                // The snackbar is anchored on the number field's view, as are all
                                // the other messages on this screen.
                                final Snackbar snackbar = Snackbar
                                        .make(findViewById(R.id.input_landline_number),
                                                "Select Circle Name", Snackbar.LENGTH_LONG);
                                snackbar.show();
                            }

                        } else {
                            editCusAccountNo.setError("Enter Valid Account number");
                        }
                    } else {
                        editLandlineNo.setError("Enter Valid Landline number with code");
                    }
                } else {
                    final Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.input_landline_number),
                                    "Select Operator Name", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });

        try {
            // Loads the operators for service type 6. The response fills both spinners under the
            // "getOperator" tag.
            operatorParameter = new JSONObject();
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", 6);
            operatorParameter.put("MethodName", "GetOperators");

            params = new HashMap<String, String>();
            params.put("Request", operatorParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean status = checkConnection();
        if (status == true) {
            // The inline progress indicator is used for the first load instead of the modal HUD.
            // onResponseHandler and onErrorHandler hide both.
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperator");
        }
    }

    /**
     * Rejects an empty amount and a lone ".", so "12.5" passes and "." fails. It does not check
     * the number format beyond that.
     */
    private boolean validateAmount() {
        boolean valid = true;
        if (!TextUtils.isEmpty(billAmount) && !billAmount.equals(".")) {
            valid = true;
        } else {
            editBillAmount.setError("Amount can't be blank");
            valid = false;
        }
        return valid;
    }


    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LandlineActivity.this.finish();
            }
        });
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);

        // A modal spinner shown while promo and recharge requests are running. The progress values
        // do not affect its indeterminate style.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        operator = (MaterialSpinner) findViewById(R.id.landline_operator);
        circle = (MaterialSpinner) findViewById(R.id.circule_name);
        editLandlineNo = (CustomEditText) findViewById(R.id.input_landline_number);
        editCusAccountNo = (TextInputEditText) findViewById(R.id.input_customer_number);
        editBillAmount = (TextInputEditText) findViewById(R.id.input_bill_amount);
        editPromo = (TextInputEditText) findViewById(R.id.promo_code);
        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);
        editConsumerName = (TextInputEditText) findViewById(R.id.input_cus_name);
        editConsumerMobile = (TextInputEditText) findViewById(R.id.input_cus_mobile);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);
        btn_recharge = (FancyButton) findViewById(R.id.landline_recharge);
        img = (ImageView) findViewById(R.id.arrow_layout);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        moreLayout = (LinearLayout) findViewById(R.id.mor_option);
        prefManager = new PrefManager(getApplicationContext());
        // All requests on this screen post to this single endpoint and differ only in MethodName.
        requestURL = AppController.domainName;

        // Login details stored in preferences are copied into fields once and reused in every
        // request body.
        HashMap<String, String> user = prefManager.getUserDetails();
        UserID = user.get("userId");
        Password = user.get("password");
        customerName = user.get("firstName");
        mobile = user.get("mobile");
        ipAddress = user.get("ipAddress");
        imeiNo = user.get("imeiNo");
    }

    /**
     * Shows the payment-choice layout as a plain untitled dialog with no buttons and no listeners
     * attached.
     */
    public void openDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_layout);
        dialog.setCancelable(true);
        dialog.show();
    }

    private boolean checkConnection() {
        // Returns the current state and, when offline, also shows the snackbar, so callers only
        // need to test the returned value.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    private void showSnack(boolean isConnected) {
        String message;
        int color;
        // Nothing is shown when connected. The offline snackbar's RETRY action only checks the
        // connection again and does not resend the pending request.
        if (!isConnected) {
            message = "Device Nowt! Connected to Internet";
            color = Color.WHITE;
            final Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.input_landline_number), message, Snackbar.LENGTH_LONG);

            // Changing message text color
            View sbView = snackbar.getView();
            // Finds the snackbar's own text view by the design library's resource ID in order to
            // recolour the message.
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);

            // SnackBar with action button
            snackbar.show();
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
        // Registers this activity every time it resumes, so network changes reach
        // onNetworkConnectionChanged.
        AppController.getInstance().setConnectivityListener(this);

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        // Both progress indicators are hidden whatever the tag, because each request shows only
        // one of them and hiding the other has no effect.
        Log.d("Response String", response);
        hud.dismiss();
        pdialog.setVisibility(View.GONE);

        // The tag here is the string passed to execute, so each case handles the response to one
        // request type.
        switch (requestCode) {
            case "getOperator":
                try {
                    arr = new JSONArray(response);
                    // The placeholder is added before parsing, so it stays at index 0 even if
                    // parsing fails partway through. Entries whose status is not "0" are left out
                    // of both lists, which keeps the offset of one.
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
                        } else {
                            final Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.input_landline_number),
                                            obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                operator.setItems(operatorNames);

                // The circle spinner items come from a shared list that also has a leading
                // placeholder, matching the minus-one indexing used when recharge is pressed.
                circle.setItems(AppController.circleList);
                // Preselects the circle whose ID matches the extra, using i + 1 to skip the
                // placeholder. If there was no extra, cirId is 0 and a circle is selected only if
                // one has that ID.
                for(int i=0; i<AppController.circleListClass.size(); i++){
                    if(cirId == AppController.circleListClass.get(i).getCircleID()) {
                        circle.setSelectedIndex(i+1);
                        circleName = AppController.circleListClass.get(i).getCircleName();
                        break;
                    }
                }
                // Operator preselection works the same way and must run after operatorList has
                // been filled above.
                for(int i=0; i<operatorList.size(); i++){
                    if(operId == operatorList.get(i).getOperatorID()) {
                        operator.setSelectedIndex(i+1);
                        operatorName = operatorList.get(i).getOperatorName();
                        break;
                    }
                }
                break;
            case "getPromoCode":
                try {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            // The promo field is set from the text box when the response arrives,
                            // which is the only place it changes.
                            promo = editPromo.getText().toString().trim();
                            final Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.input_landline_number),
                                            obj.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        } else {
                            final Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.input_landline_number),
                                            obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
                        // Status "0" means success: the server's description is shown and the
                        // screen closes. An error shows the server's error description and leaves
                        // the screen open for another try.
                        if (obj.getString("Status").equals("0")) {
                            Toast.makeText(this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            final Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.input_landline_number),
                                            obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
                            // The net amount and transaction ID from the server go to the payment
                            // gateway together with the operator and circle names chosen at
                            // recharge time or preselected from the extras.
                            String amount = obj.getString("NetAmount");
                            String tranId = obj.getString("TransactionID");
                            // The net amount is shown as a short toast before the gateway flow
                            // starts.
                            Toast.makeText(this, amount, Toast.LENGTH_SHORT).show();
                            PaymentGateway payment = new PaymentGateway(LandlineActivity.this, amount, tranId, operatorName, circleName);
                            payment.sendAtom();
                        } else {
                            final Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.input_landline_number),
                                            obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
        // Any failed request clears both progress indicators and shows the message passed with the
        // error.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        final Snackbar snackbar = Snackbar
                .make(findViewById(R.id.input_landline_number), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        Log.e("Volley Error", message);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {

                    // The contact URI is saved first so that it is still available if a permission
                    // prompt has to run. When permission is already granted, the contact is read
                    // at once.
                    contactData = data.getData();
                    // checking contact read permission
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACT);
                    else
                        getContact(contactData);

                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String permissions[], int[] grantResults) {
        // The contact is read only when the first grant result is a grant. If it is denied,
        // nothing happens and the field is left unchanged.
        if (reqCode == PERMISSIONS_REQUEST_READ_CONTACT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                getContact(contactData);
        }
    }


    /**
     * Takes the first phone number of the picked contact. For example, "+91 22-1234 5678" becomes
     * "2212345678" once the country prefix, dashes and spaces are removed.
     */
    private void getContact(Uri contactData) {
        Cursor cursor = getContentResolver().query(contactData, null, null, null, null);

        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            // HAS_PHONE_NUMBER is read as a string, and only "1" goes on to the phone lookup. A
            // contact with no number leaves the field unchanged.
            if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1")) {
                // Phone rows are stored separately from contacts, so a second query by CONTACT_ID
                // is needed to get the actual number.
                Cursor phones = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                phones.moveToFirst();
                String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phones.close();
                cNumber = cNumber.replace("+91", "").replace("-", "").replace(" ", "");
                editLandlineNo.setText(cNumber.trim());
            }
        }
        // The outer cursor is closed whether or not a number was found.
        cursor.close();
    }
}
