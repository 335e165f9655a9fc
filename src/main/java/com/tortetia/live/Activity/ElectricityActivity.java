/*
 * Collects an electricity bill payment form, loads the electricity operator list from the server
 * when the screen opens, and submits the bill either against the wallet balance or through a
 * payment gateway. Every server call builds a JSON body, stores it as a string under the single
 * "Request" entry of params, and sends it with execute plus a request code. The overridden
 * onResponseHandler and onErrorHandler receive the reply and use that code to decide how to handle
 * it. The operator fetch must complete before proceed can work, because the spinner's selected
 * index maps onto operatorList shifted by one for the placeholder entry. bindViews must run first,
 * since it sets requestURL and the credentials that every request body copies.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so a lost connection raises the offline snackbar. Also
 * implements the click-listener interface, but its onClick is empty because each button gets its
 * own anonymous listener.
 */
public class ElectricityActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener {

    public static final String DATEPICKER_TAG = "datepicker";
    private Toolbar toolbar;
    private MaterialSpinner electricityOperator;

    private TextInputEditText editPromo, editCANo, editBillAmount;
    private CustomEditText editProcessingCycle;
    private TextInputEditText editCycleUnitNo, editConsumerName, editConsumerMobile;
    private FancyButton btn_proceed, btn_promoApply;

    //android prog dialog
    private AVLoadingIndicatorView pdialog;
    //Progress Dialog
    private KProgressHUD hud;

    /**
     * Shared request map. Each request builder replaces it with a fresh map holding one "Request"
     * entry, so a send uses the map built just before it.
     */
    private HashMap<String, String> params;
    /**
     * promo is set only when a getPromoCode reply reports success. Until then it stays empty, and
     * "" + promo in the recharge bodies sends an empty string.
     */
    private String promo = "", rechargeNumber, rechargeAmt, operatorName;
    /**
     * Index 0 is always the "Select Operator" placeholder, so spinner position n corresponds to
     * operatorList index n - 1.
     */
    public ArrayList<String> operatorNames = new ArrayList<>();
    public ArrayList<OperatorList> operatorList = new ArrayList<>();
    private PrefManager prefManager;
    /**
     * Filled once from PrefManager in bindViews and copied into request bodies.
     */
    private String UserID, Password, customerName, mobile, ipAddress, imeiNo;
    private JSONObject operatorParameter, promoParams, electricityParams;
    /**
     * operatorId is the operator chosen when proceed is tapped. operId comes from the launching
     * intent and is used only to preselect the spinner after operators load. Without that extra it
     * stays 0 and matches no entry unless the server returns an operator with ID 0.
     */
    private int operatorId, operId;
    private String requestURL;
    private boolean operatorFetch;
    /**
     * Snapshot of the form taken when proceed is tapped. The dialog's Done handler reads these
     * fields, not the views, so edits made while the dialog is open are not sent.
     */
    private String billUnitNo, billAmount, processCycle, CANo, cusName, cusMobile, uniqueID;
    private TextView surchargeCommission;
    private LinearLayout surchargeLayout;
    private ImageView img;
    private LinearLayout infoLayout;
    private LinearLayout moreLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electricity_layout);
        // Must precede the extras handling below, which writes into edit fields that bindViews
        // looks up.
        bindViews();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Prefills the CA number from the intent and puts the cursor at the end of the text.
            if (bundle.containsKey("number")) {
                rechargeNumber = bundle.getString("number");
                editCANo.setText(rechargeNumber);
                editCANo.setSelection(rechargeNumber.length());
            }
            if (bundle.containsKey("operator")) {
                // The extra must be a decimal integer string; parseInt throws
                // NumberFormatException on anything else, including null.
                operId = Integer.parseInt(bundle.getString("operator"));
            }
            if (bundle.containsKey("amount")) {
                rechargeAmt = bundle.getString("amount");
                editBillAmount.setText(rechargeAmt);
                editBillAmount.setSelection(rechargeAmt.length());
            }

        }

        // Only a tap on the right-hand drawable opens the info popup; taps on other drawable
        // positions do nothing.
        editProcessingCycle.setDrawableClickListener(new DrawableClickListener() {

            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        initiatePopupWindow();
                        break;

                    default:
                        break;
                }
            }

        });

        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billUnitNo = editCycleUnitNo.getText().toString().trim();
                billAmount = editBillAmount.getText().toString().trim();
                processCycle = editProcessingCycle.getText().toString().trim();
                CANo = editCANo.getText().toString().trim();
                cusName = editConsumerName.getText().toString().trim();
                cusMobile = editConsumerMobile.getText().toString().trim();
                int operatorPos = electricityOperator.getSelectedIndex();
                // Checks run in order: operator, then CA number, then amount. The first failure
                // shows its own message and nothing is sent.
                if (operatorPos != 0) {
                    if (CANo.length() > 0) {
                        if (validateAmount()) {
                            // Shifts the spinner position past the placeholder, so position 3
                            // reads operatorList.get(2).
                            operatorId = operatorList.get(operatorPos - 1).getOperatorID();
                            operatorName = operatorList.get(operatorPos - 1).getOperatorName();
                            // A fresh random GUID is made on each proceed tap. Only the wallet
                            // request sends it; the gateway body has no GUID key.
                            uniqueID = UUID.randomUUID().toString();
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ElectricityActivity.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.dialog_box_layout, null);
                            dialogBuilder.setView(dialogView);

                            TextView amt = (TextView) dialogView.findViewById(R.id.walletAmount);
                            // Shows AppController.walletAmount as it is currently stored. This
                            // screen never refreshes it.
                            amt.setText("(Your balance Rs. " + AppController.walletAmount + ")");

                            final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);
                            dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // If no radio button is checked, this returns -1 and matches
                                    // neither case, so Done closes the dialog without sending
                                    // anything.
                                    int selected = radioGroup.getCheckedRadioButtonId();
                                    switch (selected) {
                                        case R.id.radioCreditBalance:
                                            // Example: bill "250.50" with a wallet of 200.0 shows
                                            // the toast and sends nothing. validateAmount rejects
                                            // only blank text or a lone ".", so parseDouble throws
                                            // NumberFormatException on any other text it cannot
                                            // read.
                                            if (Double.parseDouble(billAmount) > AppController.walletAmount) {
                                                Toast.makeText(ElectricityActivity.this, "Recharge Amount " + billAmount + " is greater than account balance amount " + String.valueOf(AppController.walletAmount), Toast.LENGTH_LONG).show();
                                            } else {
                                                try {
                                                    // Wallet-payment body. The server picks the
                                                    // operation from MethodName, because every request
                                                    // goes to the same requestURL.
                                                    electricityParams = new JSONObject();
                                                    electricityParams.put("MethodName", "RechargeRequest");
                                                    electricityParams.put("UserID", UserID);
                                                    electricityParams.put("Password", Password);
                                                    electricityParams.put("Number", CANo);
                                                    electricityParams.put("Amount", billAmount);
                                                    electricityParams.put("Operator", operatorId);
                                                    electricityParams.put("Circle", "1");
                                                    electricityParams.put("caNumber", "");
                                                    electricityParams.put("Cycle", billUnitNo);
                                                    electricityParams.put("DueDate", processCycle);
                                                    electricityParams.put("Account", "");
                                                    electricityParams.put("IPAddress", ipAddress);
                                                    electricityParams.put("IMEINumber", imeiNo);
                                                    electricityParams.put("CustomerName", cusName);
                                                    electricityParams.put("CustomerMobile", cusMobile);
                                                    electricityParams.put("CoupanCodeStr", "");
                                                    electricityParams.put("CoupanAmount", "0");
                                                    electricityParams.put("PromoCode", "" + promo);
                                                    electricityParams.put("GUID", uniqueID);
                                                    params = new HashMap<>();
                                                    params.put("Request", electricityParams.toString());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // checkConnection shows the offline snackbar itself.
                                                // When it returns false, the request is skipped and
                                                // the HUD stays hidden.
                                                boolean status = checkConnection();
                                                if (status) {
                                                    hud.show();
                                                    // The HUD is hidden again in onResponseHandler or
                                                    // onErrorHandler, whichever runs for this request.
                                                    execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                                }
                                            }
                                            break;
                                        case R.id.radioMakePayment:

                                            try {
                                                electricityParams = new JSONObject();
                                                // Gateway body. It uses a different MethodName, adds
                                                // PGName and omits GUID. Its reply supplies the
                                                // NetAmount and TransactionID that start the gateway
                                                // payment in onResponseHandler.
                                                electricityParams.put("MethodName", "RechargeRequestViaPG");
                                                electricityParams.put("UserID", UserID);
                                                electricityParams.put("Password", Password);
                                                electricityParams.put("Number", CANo);
                                                electricityParams.put("Amount", billAmount);
                                                electricityParams.put("Operator", operatorId);
                                                electricityParams.put("Circle", "1");
                                                electricityParams.put("CANumber", "");
                                                electricityParams.put("Cycle", billUnitNo);
                                                electricityParams.put("DueDate", processCycle);
                                                electricityParams.put("Account", "");
                                                electricityParams.put("IPAddress", ipAddress);
                                                electricityParams.put("IMEINumber", imeiNo);
                                                electricityParams.put("CustomerName", cusName);
                                                electricityParams.put("CustomerMobile", cusMobile);
                                                electricityParams.put("CoupanCodeStr", "");
                                                electricityParams.put("CoupanAmount", "0");
                                                electricityParams.put("PromoCode", "" + promo);
                                                electricityParams.put("PGName", "Atom");
                                                params = new HashMap<>();
                                                params.put("Request", electricityParams.toString());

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


                            // A new dialog is built on each valid proceed tap, with a fresh GUID,
                            // so tapping twice opens two dialogs.
                            AlertDialog dialog = dialogBuilder.create();
                            dialog.show();

                        }
                    } else {
                        // Marks the CA field itself, so the error appears next to the empty input.
                        editCANo.setError("Enter Consumer Account (CA) Number");
                    }
                } else {
                    // The snackbar is anchored to the promo_description view, like most messages
                    // on this screen.
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), "Select Electricity Operator", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }

            }
        });

        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local variable shadows the promo field. The field is set only in the
                // getPromoCode reply, which reads editPromo again at that moment. If the user
                // edits the code before the reply arrives, the edited text is what gets stored.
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
                    // The request code "getPromoCode" sends the reply to the promo branch of
                    // onResponseHandler.
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }

            }
        });

        img = (ImageView) findViewById(R.id.arrow_layout);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        moreLayout = (LinearLayout) findViewById(R.id.mor_option);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the extra-info section and swaps the arrow icon to match, so the icon
                // always reflects the current visibility.
                if(infoLayout.getVisibility() == View.GONE){
                    img.setImageResource(R.drawable.ic_up_arrow);
                    infoLayout.setVisibility(View.VISIBLE);
                }
                else{
                    img.setImageResource(R.drawable.ic_down_arrow);
                    infoLayout.setVisibility(View.GONE);
                }

            }
        });

        // get electricity operators detail
        try {
            // Requests the operator list as soon as the screen is created, filtered by the service
            // type ID sent here. The reply fills the spinner and operatorList.
            operatorParameter = new JSONObject();
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", 7);
            operatorParameter.put("MethodName", "GetOperators");
            params = new HashMap<>();
            params.put("Request", operatorParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses the inline pdialog indicator instead of the HUD. Both indicators are hidden in the
        // response and error handlers.
        boolean status = checkConnection();
        if (status) {
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperators");
        }

    }

    /**
     * Shows the popup layout centred over mainLayout at its content size. Any exception, for
     * example from showAtLocation, is only printed, so the drawable tap then does nothing.
     */
    private void initiatePopupWindow() {
        try {
            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);


            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup, null);

            final boolean focusable = true; // let taps outside close the popup
            final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, focusable);


            popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);

            // Any touch inside the popup also dismisses it; returning true consumes the event.
            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    popupWindow.dismiss(); // Dismiss the popup window
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the billAmount field captured by the proceed handler, so that handler must set it
     * first. Returns false and marks the amount field only for empty text or a lone ".". Any other
     * text passes, including "0".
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


    /**
     * Besides looking up the views, this sets requestURL and loads the user's stored details. Both
     * must be ready before onCreate builds the operator request.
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
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        requestURL = AppController.domainName;

        //progress dialog
        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);
        // One HUD instance is reused for every request on this screen, shown before a send and
        // dismissed by the handlers.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        electricityOperator = (MaterialSpinner) findViewById(R.id.electricity_provider);
        editPromo = (TextInputEditText) findViewById(R.id.promo_code);
        editCANo = (TextInputEditText) findViewById(R.id.input_consumer_number);
        editBillAmount = (TextInputEditText) findViewById(R.id.input_bill_amount);
        editProcessingCycle = (CustomEditText) findViewById(R.id.input_processing_cycle);
        editCycleUnitNo = (TextInputEditText) findViewById(R.id.input_unitno);
        editConsumerName = (TextInputEditText) findViewById(R.id.input_cus_name);
        editConsumerMobile = (TextInputEditText) findViewById(R.id.input_cus_mobile);
        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);
        btn_proceed = (FancyButton) findViewById(R.id.electricityrecharge);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);
        prefManager = new PrefManager(getApplicationContext());
        // Keys missing from the preference map give null. org.json's put with a null value drops
        // the key, so that field is left out of the request body.
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
        customerName = userDetails.get("firstName");
        mobile = userDetails.get("mobile");
        ipAddress = userDetails.get("ipAddress");
        imeiNo = userDetails.get("imeiNo");

    }

    /**
     * Method to check network connection availability
     */
    private boolean checkConnection() {
        // check internet connection
        boolean isConnect = ConnectivityReceiver.isConnected();
        // show snack bar if not available
        showSnack(isConnect);
        // The result lets each caller skip its request when the device is offline.
        return isConnect;
    }

    /**
     * Method to show snackbar with message
     */
    private void showSnack(boolean isConnected) {
        String message;
        int color;

        // When connected, nothing is shown, so this is safe to call on every connectivity change.
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;

            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            // Reaches into the design library's snackbar_text view to make the message white.
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            // The action is added after show but still appears on the bar. RETRY only re-runs the
            // check, showing the snackbar again if still offline; it does not resend any request.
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
        // Re-registers on each resume so connectivity changes are delivered to this screen while
        // it is in front.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnect) {
        // Called when connectivity changes; showSnack acts only when the connection is lost.
        showSnack(isConnect);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        // Hides both indicators whichever one was shown, then logs the raw reply.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Log.d("Response String", response);
        // The request code is the string passed to execute with the request.
        switch (requestCode) {
            case "getOperators":
                try {
                    // Each reply handled here is a JSON array of objects whose "Status" is "0" on
                    // success. A reply that is not such an array throws before the placeholder is
                    // added, so the spinner then gets an empty list.
                    JSONArray arr = new JSONArray(response);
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
                            // Failed entries are added to neither list, so operatorNames and
                            // operatorList stay aligned apart from the placeholder.
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Preselects the operator passed in the intent. List index i becomes spinner
                // position i + 1, and operatorName is set so the gateway path has a name even
                // before proceed.
                electricityOperator.setItems(operatorNames);
                for (int i = 0; i < operatorList.size(); i++) {
                    if (operId == operatorList.get(i).getOperatorID()) {
                        electricityOperator.setSelectedIndex(i + 1);
                        operatorName = operatorList.get(i).getOperatorName();
                        break;
                    }
                }

                electricityOperator.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                        // Position 0 is the placeholder and is ignored. For an operator, the
                        // description's text before the first ":" must equal "Surcharge " with the
                        // trailing space: "Surcharge : 1%" shows the surcharge panel, while
                        // "Surcharge: 1%" hides it.
                        if (position != 0) {
                            String des = operatorList.get(position - 1).getOperatorDesc();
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
                    JSONArray arr = new JSONArray(response);
                    // Every element shows its own snackbar, so a multi-element reply shows them
                    // one after another.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            // Stores the code only on success, reading the field as it is now.
                            // Later recharge bodies then send it as PromoCode.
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
                        // On success the screen closes after a short toast; a failure keeps the
                        // form so the user can retry.
                        if (obj.getString("Status").equals("0")) {
                            Toast.makeText(this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_consumer_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "rechargeReqPG":
                try {
                    JSONArray arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            // The gateway is given the server's NetAmount, not the typed
                            // billAmount. The toast shows that amount before the gateway starts.
                            String amount = obj.getString("NetAmount");
                            String tranId = obj.getString("TransactionID");
                            Toast.makeText(this, amount, Toast.LENGTH_SHORT).show();
                            // operatorName holds the operator chosen at proceed time, because the
                            // proceed handler overwrote any intent preselection.
                            PaymentGateway paymentGateway = new PaymentGateway(this, amount, tranId, operatorName, "");
                            paymentGateway.sendAtom();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_bill_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
        // Clears both indicators like a normal reply, then shows the message supplied by the
        // caller of this handler.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        Log.e("Volley Error", message);
    }

}
