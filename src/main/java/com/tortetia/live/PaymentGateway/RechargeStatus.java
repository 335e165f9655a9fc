/*
 * Shows the outcome of a recharge paid through the payment gateway. bindViews reads the amount,
 * the transaction id and a serialized "map" extra holding mobile number, operator, circle and
 * type, and loads the stored credentials. onCreate then posts a "RechargeRequestViaPGStatus" JSON
 * query to AppController.domainName through BaseActivity's execute. The reply goes to
 * onResponseHandler or onErrorHandler, which hide the HUD and fill the screen or show a snackbar.
 * The query is sent as soon as the screen is created; connectivity changes only trigger the
 * warning snackbar, and only between resume and pause.
 */
package com.tortetia.live.PaymentGateway;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.R;
import com.tortetia.live.Services.ConnectivityReceiver;
import com.tortetia.live.Utils.BaseActivity;
import com.tortetia.live.Utils.PrefManager;

import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeStatus extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private Toolbar toolbar;

    private JSONObject paramsValue;

    private TextView transType,mobileNoEdit , netAmountEdit,transStatus;

    private KProgressHUD hud;

    private PrefManager prefManager;

    private FancyButton btnStatus;

    /**
     * Operator and Circle are read from the map extra; Type is shown as the transaction type.
     */
    private String Operator,Circle,Type,transId,netAmount,status,GUID,userId,Password,requestURL;

    /**
     * Deserialized "map" extra; its keys match those PaymentGateway puts into its own map.
     */
    private HashMap<String, String> hashMap;

    private String mobileNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recharge_status);

        bindViews();

        try{
            paramsValue = new JSONObject();
            paramsValue.put("MethodName", "RechargeRequestViaPGStatus");
            paramsValue.put("UserID", userId );
            paramsValue.put("Password",Password);
            paramsValue.put("TransactionID",transId);
            paramsValue.put("GUID", GUID );

            // The server receives a single form field, "Request", holding the serialized JSON
            // object.
            HashMap<String, String> params = new HashMap<>();
            params.put("Request",paramsValue.toString());

            Log.d("RechargeReqViaPGStatus" , "TransactionID " + transId );

            // The HUD is shown before the request and dismissed by either handler.
            hud.show();

            // The handlers below do not read requestCode, since this screen sends a single
            // request.
            execute(Request.Method.POST, requestURL,params,"RechargeRequestViaPGStatus");

        }catch(JSONException e){
            // A JSONException skips the HUD and the send, but the Done button listener below is
            // still attached.
            e.printStackTrace();
        }

        btnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Precondition: extras exist and include "map". Without the map, hashMap is null and the get
     * calls below throw.
     */
    private void bindViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setTitle("Recharge Status");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileNoEdit = (TextView)findViewById(R.id.mobile_number);
        netAmountEdit = (TextView)findViewById(R.id.trans_amount);
        transType = (TextView)findViewById(R.id.trans_type);
        transStatus = (TextView)findViewById(R.id.trans_status);
        btnStatus = (FancyButton)findViewById(R.id.walletStatus);

        prefManager = new PrefManager(getApplicationContext());

        requestURL = AppController.domainName;

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        netAmount = bundle.getString("amount");

        transId = bundle.getString("transid");

        // The cast is unchecked, so a map with other value types fails only where a value is used
        // as a String.
        hashMap = (HashMap<String, String>) bundle.getSerializable("map");


        mobileNo = hashMap.get("mobile");
        Operator = hashMap.get("optr");
        Circle = hashMap.get("circle");
        Type = hashMap.get("type");

        HashMap<String, String> userDetails = prefManager.getUserDetails();
        userId = userDetails.get("userId");
        Password = userDetails.get("password");
        // A new GUID is made on each creation of the activity.
        GUID = UUID.randomUUID().toString();
    }

    /**
     * Reads each object's "Status": "0" takes "Description", and anything else takes "Error
     * Description" and shows it in a snackbar. The last element decides the shown text. For
     * example, [{"Status":"1","Error Description":"Failed"}] shows "Failed" in both the snackbar
     * and the status line.
     */
    @Override
    public void onResponseHandler(String response, String requestCode) {

        hud.dismiss();
        Log.d("Recharge status" , response);

        try {
            JSONArray arr = new JSONArray(response);
            for(int i = 0; i < arr.length(); i++){
                JSONObject obj = arr.getJSONObject(i);

                if(obj.getString("Status").equals("0")) {
                    status = obj.getString("Description");
                }else {
                    status = obj.getString("Error Description");
                    Snackbar.make(findViewById(R.id.trans_type), status, Snackbar.LENGTH_LONG).show();
                }
            }

            // The shown mobile number and type come from the map extra, not the reply; these lines
            // run only if every element parsed.
            mobileNoEdit.setText(mobileNo);
            netAmountEdit.setText(netAmount);
            transType.setText(Type);
            transStatus.setText(status);

        } catch (JSONException e) {
            e.printStackTrace();
            Snackbar.make(findViewById(R.id.trans_type), "Something went wrong", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        // Volley failure: hides the HUD and shows the handler's message on screen and in the error
        // log.
        hud.dismiss();
        Snackbar.make(findViewById(R.id.trans_type),message, Snackbar.LENGTH_LONG).show();
        Log.e("Volley Error", message);
    }

    private boolean checkConnection() {
        boolean isConnect = ConnectivityReceiver.isConnected();
        showSnack(isConnect);
        return isConnect;
    }

    /**
     * Does nothing when connected; when offline, shows a long snackbar with white text, found
     * through the design library's snackbar_text id.
     */
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.trans_type), message, Snackbar.LENGTH_LONG);

            TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and cleared in onPause, so this screen receives connectivity changes
        // only while resumed.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppController.getInstance().setConnectivityListener(null);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }
}
