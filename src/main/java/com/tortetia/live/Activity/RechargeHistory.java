/*
 * Lists the user's recharges for a date range, one server page at a time. onCreate loads page 0
 * for today to today. The Done button validates the typed range, empties the list and restarts
 * paging, and the endless scroll listener requests later pages as the user scrolls. Each response
 * adds its successful rows to historyList, which the adapter shows. pageNo records the page of the
 * latest request, so the handler knows whether to show errors and scroll back to the top. The two
 * date pickers write their chosen dates into the from and to fields.
 */
package com.tortetia.live.Activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tortetia.live.Adapter.RechargeHistoryAdapter;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.Models.RechargeHistoryList;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeHistory extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener,
        View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * The fragment tag used when either date picker is shown.
     */
    public static final String DATEPICKER_TAG = "datepicker";

    private TextInputEditText fromDateEtxt, toDateEtxt;
    private RecyclerView rechargeHistoryList;
    private AVLoadingIndicatorView pdialog;
    private KProgressHUD hud;
    private DatePickerDialog fromDatePickerDialog, toDatePickerDialog;
    private String UserID, Password, requestURL, fromDate, toDate;
    /**
     * The page of the latest request. A value of 0 marks a new search, which shows the full-screen
     * HUD, reports server errors and scrolls back to the first row.
     */
    private int pageNo = 0;
    private RechargeHistoryAdapter historyAdapter;
    /**
     * This list is shared with RechargeHistoryAdapter. It is emptied on each new search and grows
     * as each page arrives.
     */
    public ArrayList<RechargeHistoryList> historyList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_history);
        bindViews();

        // The default range is today to today, formatted as dd/MM/yyyy, the same pattern that
        // calculateDays parses.
        fromDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime());
        toDate = fromDate;
        loadPage(0);

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDate = fromDateEtxt.getText().toString();
                toDate = toDateEtxt.getText().toString();
                if (fromDate.trim().length() == 0) {
                    Snackbar.make(fromDateEtxt, "Please Select From Date", Snackbar.LENGTH_LONG).show();
                } else if (toDate.trim().length() == 0) {
                    Snackbar.make(fromDateEtxt, "Please Select To Date", Snackbar.LENGTH_LONG).show();
                } else if (calculateDays(fromDate, toDate) > 30) {
                    Snackbar.make(fromDateEtxt, "Please Select Date difference 30 days ", Snackbar.LENGTH_LONG).show();
                } else {
                    // The order matters. Clearing drops the old rows, replacing the scroll
                    // listener restarts its page counter, and page 0 then starts the new search.
                    historyList.clear();
                    listenForMorePages();
                    loadPage(0);
                }
            }
        });
    }

    private void bindViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Recharge History");

        fromDateEtxt = (TextInputEditText) findViewById(R.id.from_date);
        toDateEtxt = (TextInputEditText) findViewById(R.id.to_date);
        fromDateEtxt.setOnClickListener(this);
        toDateEtxt.setOnClickListener(this);
        Calendar now = Calendar.getInstance();
        // Both pickers open on today's date, and onDateSet tells them apart by object identity.
        fromDatePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbPaginationProgress);
        rechargeHistoryList = (RecyclerView) findViewById(R.id.recharge_history_list);
        rechargeHistoryList.setLayoutManager(new LinearLayoutManager(this));
        listenForMorePages();

        // The HUD covers only first-page loads; later pages use the inline pdialog indicator
        // instead.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        requestURL = AppController.domainName;
        HashMap<String, String> userDetails = new PrefManager(getApplicationContext()).getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
    }

    // A new search pages from its first page again
    private void listenForMorePages() {
        // Removing the previous listener discards its page count, so onLoadMore numbering starts
        // again for the new search.
        rechargeHistoryList.clearOnScrollListeners();
        rechargeHistoryList.addOnScrollListener(new EndlessRecyclerOnScrollListener(
                (LinearLayoutManager) rechargeHistoryList.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                // The inline indicator is shown here and hidden again in both onResponseHandler
                // and onErrorHandler.
                pdialog.setVisibility(View.VISIBLE);
                loadPage(current_page);
            }
        });
    }

    private void loadPage(int page) {
        // Recorded before sending, so the response handler judges the reply by the most recently
        // requested page.
        pageNo = page;
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject historyParameter = new JSONObject();
            historyParameter.put("MethodName", "GetRechargeHistory");
            historyParameter.put("UserID", UserID);
            historyParameter.put("Password", Password);
            historyParameter.put("DateFrom", fromDate);
            historyParameter.put("DateTo", toDate);
            // The page number the scroll listener passes in is sent under the key "NoOfRecord".
            historyParameter.put("NoOfRecord", page);
            params.put("Request", historyParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The parameters are built even when offline, but nothing is sent then, and the HUD stays
        // hidden.
        if (checkConnection(fromDateEtxt)) {
            if (page == 0) {
                hud.show();
            }
            execute(Request.Method.POST, requestURL, params, "rechargeHistory");
        }
    }

    /**
     * Returns the number of whole days from dateEarly to dateLater. TimeUnit.convert truncates
     * toward zero, so a gap of 30 days and 23 hours counts as 30. Text that cannot be parsed
     * returns 0, which passes the 30-day check.
     */
    public long calculateDays(String dateEarly, String dateLater) {
        // The non-lenient-by-default-free dd/MM/yyyy pattern also parses the unpadded day and
        // month that onDateSet writes.
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            long diff = myFormat.parse(dateLater).getTime() - myFormat.parse(dateEarly).getTime();
            return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            return 0;
        }
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        // Both indicators are hidden whichever kind of load produced the reply.
        pdialog.setVisibility(View.GONE);
        hud.dismiss();
        try {
            JSONArray arr = new JSONArray(response);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // Entries whose Status is not "0" are skipped. Their error description is shown
                // only on the first page, so an empty later page during scrolling stays silent.
                if (!obj.getString("Status").equals("0")) {
                    if (pageNo == 0) {
                        Snackbar.make(fromDateEtxt, obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                    }
                    continue;
                }
                // Each successful entry becomes one RechargeHistoryList. A missing key throws
                // JSONException, which ends the loop, but rows already added are kept.
                RechargeHistoryList history = new RechargeHistoryList();
                history.setTransID(obj.getString("TransactionID"));
                history.setOperatorName(obj.getString("OperatorName"));
                history.setRechargeAmount(obj.getString("Amount"));
                history.setRechargeNumber(obj.getString("Number"));
                history.setRechargeStatus(obj.getString("RechargeStatus"));
                history.setDateTime(obj.getString("DateTime"));
                history.setAPITransID(obj.getString("APITransID"));
                history.setOperatorRef(obj.getString("OperatorRef"));
                history.setServiceTypeId(obj.getString("ServiceTypeID"));
                history.setOperatorId(obj.getString("OperatorID"));
                history.setCircleId(obj.getString("CircleID"));
                historyList.add(history);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is created on the first response; after that, changes to historyList are
        // only announced, and a new search also scrolls back to the first row.
        if (historyAdapter == null) {
            historyAdapter = new RechargeHistoryAdapter(historyList, rechargeHistoryList, true, this);
            rechargeHistoryList.setAdapter(historyAdapter);
        } else {
            historyAdapter.notifyDataSetChanged();
            if (pageNo == 0) {
                rechargeHistoryList.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        pdialog.setVisibility(View.GONE);
        hud.dismiss();
        Snackbar.make(fromDateEtxt, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        checkConnection(fromDateEtxt);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, hence the +1. Day and month are written without leading
        // zeros.
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        if (view == fromDatePickerDialog) {
            fromDateEtxt.setText(date);
        } else if (view == toDatePickerDialog) {
            toDateEtxt.setText(date);
        }
    }

    @Override
    public void onClick(View view) {
        // Any click not coming from the from-date field opens the to-date picker.
        DatePickerDialog picker = view == fromDateEtxt ? fromDatePickerDialog : toDatePickerDialog;
        picker.show(getFragmentManager(), DATEPICKER_TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on each resume routes connectivity changes to this screen while it is in
        // front.
        AppController.getInstance().setConnectivityListener(this);
    }
}
