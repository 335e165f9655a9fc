/*
 * Lists the user's dispute summaries for a date range, fetched with MyDisputeSummarry requests and
 * shown in a RecyclerView that loads page by page. onCreate first requests today's disputes. The
 * history button reads the two date fields, clears the list, and sends a new request only when
 * both dates are set and the range spans 0 to 30 days. Scrolling triggers loadNextDataFromApi,
 * which sends the same range with the page number in NoOfRecord. onResponseHandler appends each
 * row whose Status is "0" to disputeSummaryLists, and the fields fromDate, toDate and pageNo carry
 * state between these calls.
 */
package com.tortetia.live.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tortetia.live.Adapter.RaiseDisputeSummaryAdapter;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.Models.RaiseDisputeSummaryList;
import com.tortetia.live.R;
import com.tortetia.live.Services.ConnectivityReceiver;
import com.tortetia.live.Utils.BaseActivity;
import com.tortetia.live.Utils.EndlessRecyclerOnScrollListener;
import com.tortetia.live.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaiseDisputeSummary extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener
        ,View.OnClickListener, DatePickerDialog.OnDateSetListener{
    public static final String DATEPICKER_TAG = "datepicker";
    private PrefManager prefManager;
    private String requestURL;
    private HashMap<String, String> params;
    private JSONObject obj, raiseDisputeParam;
    private JSONArray arr;
    /**
     * Set for each row in onResponseHandler, so after the loop it reflects only the last row's
     * status.
     */
    private boolean flag;
    private String UserID, Password;
    private KProgressHUD hud;
    private FancyButton btnHistory;
    private AVLoadingIndicatorView pdialog;
    private Toolbar toolbar;
    private TextView titleView;
    private RecyclerView recyclerView;
    private RaiseDisputeSummaryAdapter disputeSummaryAdapter;
    private TextInputEditText fromDateEtxt, toDateEtxt;
    private SimpleDateFormat dateFormatter;
    private String fromDate, toDate;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Zero until onLoadMore sets it; onResponseHandler uses it to choose between creating the
     * adapter and refreshing it.
     */
    private int pageNo;
    /**
     * Collects rows across pages; only the history button clears it.
     */
    public ArrayList<RaiseDisputeSummaryList> disputeSummaryLists = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_history);
        bindViews();
        // The initial request and calculateDays both use the dd/MM/yyyy form.
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar cal = Calendar.getInstance();
        String currentDate = dateFormatter.format(cal.getTime());
        // The first request covers a single day, from today to today.
        fromDate = currentDate;
        toDate = currentDate;
        setDateTimeField();
        try {
            raiseDisputeParam =new JSONObject();
            raiseDisputeParam.put("MethodName","MyDisputeSummarry");
            raiseDisputeParam.put("UserID",UserID);
            raiseDisputeParam.put("Password",Password);
            raiseDisputeParam.put("DateFrom",fromDate);
            raiseDisputeParam.put("DateTo",toDate);
            // Sends 0 here; loadNextDataFromApi puts the page number from onLoadMore under the
            // same key.
            raiseDisputeParam.put("NoOfRecord",0);
            params = new HashMap<>();
            params.put("Request", raiseDisputeParam.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
       // This layout manager is replaced a few lines below by linearLayoutManager, which the
       // scroll listener must share with the RecyclerView.
       RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), OrientationHelper.VERTICAL, false);
       recyclerView.setLayoutManager(mLayoutManager);
        // The first request is sent only when online; otherwise only the offline snackbar appears.
        boolean status = checkConnection();
        if (status){
            hud.show();
            execute(Request.Method.POST, requestURL,params,"disputeSummary");
        }
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is emptied before validation, so an invalid range leaves the screen
                // blank.
                disputeSummaryLists.clear();
                if (disputeSummaryAdapter != null) disputeSummaryAdapter.notifyDataSetChanged();
                // The fields hold text written by onDateSet; the request below is built from them
                // even if validation later blocks it.
                fromDate = fromDateEtxt.getText().toString();
                toDate = toDateEtxt.getText().toString();
                boolean status = checkConnection();
                try {
                    raiseDisputeParam =new JSONObject();
                    raiseDisputeParam.put("MethodName","MyDisputeSummarry");
                    raiseDisputeParam.put("UserID",UserID);
                    raiseDisputeParam.put("Password",Password);
                    raiseDisputeParam.put("DateFrom",fromDate);
                    raiseDisputeParam.put("DateTo",toDate);
                    raiseDisputeParam.put("NoOfRecord",0);
                    params = new HashMap<>();
                    params.put("Request", raiseDisputeParam.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Date validation and the listener reset run only when the device is online.
                if (status) {
                    Log.d("length",""+fromDate.trim().length()+toDate.trim().length());
                    if (fromDate.trim().length()==0){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.from_date) ,"Please Select From Date", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }else if (toDate.trim().length()==0){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.from_date) ,"Please Select To Date", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }else{
                        // For example, day 1 to day 31 of the same month gives 30 and is accepted;
                        // one more day gives 31 and is rejected, as is any negative value from a
                        // reversed range.
                        long i = calculateDays(fromDate,toDate);
                        if (i>=0 && i<=30){
                            hud.show();
                            execute(Request.Method.POST, requestURL,params,"disputeSummary");
                        }else{
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.from_date) ,"Please Select Date difference 30 days ", Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }

                    }
                    // A fresh layout manager and listener replace the old ones, and
                    // clearOnScrollListeners removes the listener tied to the previous layout
                    // manager so it no longer fires.
                    linearLayoutManager = new LinearLayoutManager(RaiseDisputeSummary.this);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.clearOnScrollListeners();
                    recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                        @Override
                        public void onLoadMore(int current_page) {
                            pageNo = current_page;
                            pdialog.setVisibility(View.VISIBLE);
                            loadNextDataFromApi(current_page);
                        }
                    });
                }

            }
        });
        // The scroll listener must be given the same layout manager that the RecyclerView uses.
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                pageNo = current_page;
                pdialog.setVisibility(View.VISIBLE);
                loadNextDataFromApi(current_page);
            }
        });
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RaiseDisputeSummary.this.finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("Raise Dispute Summarry");
        fromDateEtxt = (TextInputEditText) findViewById(R.id.from_date);
        toDateEtxt = (TextInputEditText) findViewById(R.id.to_date);
        recyclerView = (RecyclerView) findViewById(R.id.recharge_history_list);
        recyclerView.setHasFixedSize(true);
        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbPaginationProgress);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        prefManager = new PrefManager(getApplicationContext());
        btnHistory = (FancyButton) findViewById(R.id.done);
        requestURL = AppController.domainName;
        HashMap<String,String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
    }
    /**
     * Rebuilds the request from the current fromDate and toDate with the given page, so later
     * pages follow the range last chosen with the button.
     */
    private void loadNextDataFromApi(int page) {
        try {
            raiseDisputeParam =new JSONObject();
            raiseDisputeParam.put("MethodName","MyDisputeSummarry");
            raiseDisputeParam.put("UserID",UserID);
            raiseDisputeParam.put("Password",Password);
            raiseDisputeParam.put("DateFrom",fromDate);
            raiseDisputeParam.put("DateTo",toDate);
            raiseDisputeParam.put("NoOfRecord",page);
            params = new HashMap<>();
            params.put("Request", raiseDisputeParam.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean status = checkConnection();
        if (status){
            hud.show();
            execute(Request.Method.POST, requestURL,params,"disputeSummary");
        }else {
            // When offline, no response will arrive to hide the pagination indicator, so it is
            // hidden here.
            pdialog.setVisibility(View.GONE);
        }

    }

    /**
     * Returns whole days from dateEarly to dateLater, negative when dateLater is earlier.
     * TimeUnit.convert truncates toward zero, so a partial day is dropped. If either string fails
     * to parse, the method returns 0.
     */
    public long calculateDays(String dateEarly, String dateLater) {
        // Parsing ignores the digit count, so the unpadded "7/3/…" text that onDateSet writes is
        // also accepted.
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
        long days = 0;
        try {
            Date date1 = myFormat.parse(dateEarly);
            Date date2 = myFormat.parse(dateLater);
            long diff = date2.getTime() - date1.getTime();
            days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            Log.d("Days: " ,""+ days);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return days;
    }



    /**
     * Both pickers open on today's date, and this activity handles both the date-field clicks and
     * the pickers' onDateSet callbacks.
     */
    public void setDateTimeField() {
        fromDateEtxt.setOnClickListener(this);
        toDateEtxt.setOnClickListener(this);
        Calendar now = Calendar.getInstance();
        fromDatePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }
    /**
     * Returns the connection state and shows the offline snackbar when it is false.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    private void showSnack(boolean isConnected) {
        String message;
        int color;
        // The snackbar appears only when offline; RETRY rechecks the connection but resends
        // nothing.
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;
            Snackbar snackbar = Snackbar.make(findViewById(R.id.from_date), message, Snackbar.LENGTH_LONG);
            TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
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
    public void onNetworkConnectionChanged(boolean isConnect) {
        showSnack(isConnect);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registers on each resume so connectivity changes reach onNetworkConnectionChanged.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both pickers share one fragment tag; onDateSet tells them apart by dialog instance, not
        // by tag.
        if (v == fromDateEtxt) {
            fromDatePickerDialog.setYearRange(1985, 2028);
            fromDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        } else if (v == toDateEtxt) {
            toDatePickerDialog.setYearRange(1985, 2028);
            toDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        }
    }

    /**
     * Handles both the first page and later pages; the HUD and pagination indicator are hidden at
     * the end whether or not parsing succeeds.
     */
    @Override
    public void onResponseHandler(String response, String requestCode) {
        Log.d("response",response);
        try{
            arr = new JSONArray(response);
            for (int i =0;i<arr.length();i++) {
                obj = arr.getJSONObject(i);
                // Status is compared as a string here, so only the exact text "0" counts as a
                // valid row.
                if (obj.getString("Status").equals("0")) {
                    flag = true;
                    RaiseDisputeSummaryList parseDisputeList = new RaiseDisputeSummaryList();
                    parseDisputeList.setMessage(obj.getString("Message"));
                    parseDisputeList.setDisputeRemark(obj.getString("Remark"));
                    parseDisputeList.setTransID(obj.getString("TransactionID"));
                    parseDisputeList.setDisputeStatus(obj.getString("DisputeStatus"));
                    parseDisputeList.setDateTime(obj.getString("DateTime"));
                    disputeSummaryLists.add(parseDisputeList);

                }else {
                    flag = false;
                }
            }
            // Row data is added to the list before this check, but the adapter is created or
            // refreshed only when the last row had Status "0".
            if (flag && pageNo == 0) {
                disputeSummaryAdapter = new RaiseDisputeSummaryAdapter(disputeSummaryLists, recyclerView);
                recyclerView.setAdapter(disputeSummaryAdapter);
            }else if (flag && pageNo!=0){
                // Relies on the adapter created for page 0, which still wraps the same list
                // object.
                disputeSummaryAdapter.notifyDataSetChanged();
            }
            else if (arr.length() > 0){
                Snackbar snackbar = Snackbar.make(findViewById(R.id.from_date) ,obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                snackbar.show();
            }

        } catch (JSONException e) {
            // A parse error stops reading at that row; rows already added stay in the list.
            e.printStackTrace();
        }
        pdialog.setVisibility(View.GONE);
        hud.dismiss();
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        pdialog.setVisibility(View.GONE);
        // Clears both indicators so the screen is usable after a failed first or later page.
        hud.dismiss();
        Snackbar snackbar = Snackbar.make(findViewById(R.id.from_date) ,message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Log.d("View Type",view.toString());
        // monthOfYear is zero-based, so day 7 with monthOfYear 2 gives "7/3/" followed by the
        // year, without zero padding.
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        // Compared by instance, because both pickers report back to this same listener.
        if (view == fromDatePickerDialog){
            fromDateEtxt.setText(date);
        }else if (view == toDatePickerDialog){
            toDateEtxt.setText(date);
        }

    }
}
