/*
 * Runs a two-step picker: an operator list loaded from the server for the given service type, then
 * a circle list, with the chosen pair returned to the caller through setResult. The string field
 * step, "operator" or "circle", decides what a list tap and Back do, and the adapter on the shared
 * list view is swapped to match. Operators arrive through execute and onResponseHandler. Circles
 * come from AppController.circleListClass with no request. A CitySearchTextWatcher on the search
 * box filters whichever adapter is current.
 */
package com.tortetia.live.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tortetia.live.Adapter.SelectCircleAdapter;
import com.tortetia.live.Adapter.SelectOperatorAdapter;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.Models.CircleList;
import com.tortetia.live.Models.OperatorList;
import com.tortetia.live.R;
import com.tortetia.live.Services.ConnectivityReceiver;
import com.tortetia.live.Utils.BaseActivity;
import com.tortetia.live.Utils.CitySearchTextWatcher;
import com.tortetia.live.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Select Operator Activity

@SuppressWarnings("ALL")
public class SelectCityLocation extends BaseActivity
{
    /**
     * Held between the two taps; the operator values are set in step one and sent back with the
     * circle in step two.
     */
    String operatorCode, operatorName, circleCode, circleName;
    private JSONObject operatorParameter, obj;
    private HashMap<String, String> params;
    TextView message_text;
    ProgressBar progressBar;
    int circleId;
    private PrefManager prefManager;
    private KProgressHUD hud;
    private String requestURL, UserID, Password, mobile, customerName, des;
    /**
     * operatorNames starts with a "Select Operator" placeholder that operatorList lacks, so
     * operator i sits at index i+1 in operatorNames.
     */
    public ArrayList<String> operatorNames = new ArrayList<>();
    public ArrayList<OperatorList> operatorList = new ArrayList<>();
    ListView list;
    private LinearLayout coordinatorLayout;
    /**
     * Starts at "operator"; item clicks move it to "circle", and Back moves it back.
     */
    String step = "operator";
    private JSONArray arr;
    private static String city_search_url = null;
    private static String location_search_url = null;
    private HashMap<String, String> location;
    AutoCompleteTextView searchView;
    SelectOperatorAdapter selectOperatorAdapter;
    SelectCircleAdapter selectCircleAdapter;
    ListView search_list;
    int operId;
    boolean isInternetPresent;
    private AVLoadingIndicatorView pdialog;
    private MobileActivity ctx;
    Toolbar toolbar;
    /**
     * Defaults to 0 when the caller passes no "ServiceTypeID" extra; sent as ServiceTypeID in
     * GetOperators.
     */
    private int serviceTypeID=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city_location);

        toolbar = findViewById(R.id.toolbar);
        serviceTypeID = getIntent().getIntExtra("ServiceTypeID",0);
        // Made with its constructor rather than started; used only for the addCircleOperatorData
        // call after operators load.
        ctx = new MobileActivity();
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, since the search box may hold focus.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                // Goes through this class's onBackPressed, so in the circle step the toolbar arrow
                // returns to the operator list instead of closing.
                SelectCityLocation.this.onBackPressed();
            }
        });
        requestURL = AppController.domainName;

        progressBar =  findViewById(R.id.progressBar);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);
        prefManager = new PrefManager(getApplicationContext());
        // Stored credentials are sent with the operator request.
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
        customerName = userDetails.get("firstName");
        mobile = userDetails.get("mobile");

        searchView = findViewById(R.id.search);
        message_text = findViewById(R.id.message);
        search_list = findViewById(R.id.city_list);

        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // First pick an operator, then a circle; the circle pick returns both to the caller
                if (step.equals("operator")) {
                    // In this step the list's adapter is the operator adapter, so items are
                    // OperatorList objects.
                    OperatorList operator = (OperatorList) adapterView.getItemAtPosition(position);
                    searchView.setText("");
                    searchView.setHint("Select Circle");
                    // Switched before the circle adapter is set, so the next tap is treated as a
                    // circle pick.
                    step = "circle";
                    operatorCode = operator.getOperatorCode();
                    operatorName = operator.getOperatorName();
                    operId = operator.getOperatorID();
                    Log.d("operatorCode",operatorCode);
                    Log.d("operatorName",operatorName);
                    Log.d("oper_id",String.valueOf(operId));
                    des=operator.getOperatorDesc();
                    // Logs the text before the first ':' of the description, or all of it if there
                    // is none; the full description goes back as "Operator_Des".
                    Log.d("Surcharge",des.split(":")[0]);

                    selectLocations();
                } else {
                    CircleList circle = (CircleList) adapterView.getItemAtPosition(position);
                    circleCode = circle.getCircleCode();
                    circleName = circle.getCircleName();
                    circleId = circle.getCircleID();
                    Log.d("circleCode",circleCode);
                    Log.d("circleName",circleName);
                    Log.d("circleId",String.valueOf(circleId));

                    location = new HashMap<>();
                    Intent intent = new Intent();
                    intent.putExtra("Location_Code", circleCode);
                    intent.putExtra("Location_Name", circleName);
                    intent.putExtra("Circle_id", circleId);
                    intent.putExtra("Operator_Code", operatorCode);
                    intent.putExtra("Operator_Name", operatorName);
                    intent.putExtra("Operator_Des",des);
                    intent.putExtra("Operator_ID",operId);
                    // The caller reads these extra keys from the RESULT_OK intent.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        getOperator(serviceTypeID);
    }

    /**
     * Builds the GetOperators request for the given service type and posts it only when connected;
     * the reply lands under "getOperator".
     */
    private void getOperator(int id)
    {
        try
        {
            operatorParameter = new JSONObject();
            operatorParameter.put("MethodName", "GetOperators");
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", id);

            params = new HashMap<>();
            params.put("Request", operatorParameter.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        boolean status = checkConnection();
        if (status)
        {
            // The inline indicator is hidden again in both onResponseHandler and onErrorHandler.
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperator");
        }

    }

    /**
     * Hides the keyboard, then calls the base back handling, skipping the step logic in
     * onBackPressed.
     */
    private void onBack() {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        super.onBackPressed();
    }


    @Override
    public void onBackPressed() {
        // In the operator step an empty search box closes the screen; with text typed, Back clears
        // it first.
        if (searchView.getText().toString().equals("") && step.equals("operator")) {
            super.onBackPressed();
        } else if (step.equals("circle")) {
            // Back from the circle list shows the operator list again
            searchView.setText("");
            // Rebuilds the operator adapter from the cached operatorList, so no new server request
            // is made.
            searchView.setHint("Select Operator");
            search_list.setVisibility(View.VISIBLE);
            message_text.setVisibility(View.GONE);
            selectOperatorAdapter = new SelectOperatorAdapter(SelectCityLocation.this, operatorList);
            search_list.setAdapter(selectOperatorAdapter);
            searchView.addTextChangedListener(new CitySearchTextWatcher(selectOperatorAdapter, "operator"));
            step = "operator";
        } else {
            searchView.setText("");
        }
    }


    /**
     * Circles come from AppController.circleListClass, which this screen does not load itself.
     */
    private void selectLocations() {
        selectCircleAdapter = new SelectCircleAdapter(this, AppController.circleListClass);
        search_list.setAdapter(selectCircleAdapter);

        searchView.addTextChangedListener(new CitySearchTextWatcher(selectCircleAdapter, "circle"));
    }

    /**
     * Shows the offline snackbar as a side effect and returns the state so the caller can skip the
     * post.
     */
    private boolean checkConnection() {
        boolean isConnect = ConnectivityReceiver.isConnected();
        showSnack(isConnect);
        return isConnect;
    }

    private void showSnack(boolean isConnected)
    {
        if (!isConnected)
        {
            String message = "Device Not ! Connected to Internet";
            int color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public void onResponseHandler(String response, String requestCode)
    {
        Log.d("Response String",response);
        hud.dismiss();
        // Both indicators are cleared before the reply is parsed.
        pdialog.setVisibility(View.GONE);
        switch (requestCode)
        {
            case "getOperator":
                // Cleared before refilling so a second load does not duplicate entries.
                operatorList.clear();
                operatorNames.clear();
                try
                {
                    arr = new JSONArray(response);

                    operatorNames.add("Select Operator");
                    for (int i = 0; i < arr.length(); i++)
                    {
                        obj = arr.getJSONObject(i);
                        // Each array element carries its own Status; a failed element shows its
                        // error and the loop goes on with the rest.
                        if (obj.getString("Status").equals("0"))
                        {
                            OperatorList list = new OperatorList();
                            list.setOperatorID(obj.getInt("OperatorID"));
                            list.setOperatorCode(obj.getString("OperatorCode"));
                            list.setOperatorName(obj.getString("OperatorName"));
                            list.setOperatorDesc(obj.getString("Description"));
                            operatorList.add(list);
                            operatorNames.add(obj.getString("OperatorName"));
                        }
                        else
                        {
                            Snackbar snackbar = Snackbar.make(coordinatorLayout, obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }

                    // The list is shown and the message hidden even when no element had Status
                    // "0", leaving an empty list.
                    search_list.setVisibility(View.VISIBLE);
                    message_text.setVisibility(View.GONE);
                    selectOperatorAdapter = new SelectOperatorAdapter(SelectCityLocation.this, operatorList);
                    search_list.setAdapter(selectOperatorAdapter);
                    searchView.addTextChangedListener(new CitySearchTextWatcher(selectOperatorAdapter, "operator"));
                    // Called after every successful parse of the operator reply.
                    ctx.addCircleOperatorData();

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        hud.dismiss();
        // A failed request clears both indicators so the screen does not stay busy.
        pdialog.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.search), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

}
