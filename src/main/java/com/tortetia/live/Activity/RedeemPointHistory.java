/*
 * Shows the signed-in user's redeem-point history for a date range, fetched page by page from one
 * backend endpoint. On start it requests today's records. The button re-reads both date fields,
 * checks that they are filled and no more than 30 days apart, and sends a new request. Scrolling
 * near the end of the list asks for further pages with the same range. Every request carries the
 * same tag and lands in onResponseHandler, which adds rows to historyList and either builds the
 * adapter (page 0) or refreshes it. The shared fields fromDate, toDate, params and pageNo tie
 * these paths together.
 */
package com.tortetia.live.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tortetia.live.Adapter.RedeemPointHistoryAdapter;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.Models.RedeemPointHistoryModel;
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

/**
 * Acts as listener for three things at once: connectivity changes, clicks on the two date fields,
 * and dates picked in either picker dialog.
 */
public class RedeemPointHistory extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener , DatePickerDialog.OnDateSetListener {


    /* Date Picker Initilization*/
    public static final String DATEPICKER_TAG = "datepicker";


    private Toolbar toolbar;
    private TextView titleView;
    private TextInputEditText toDateEtxt, fromDateEtxt;
    private FancyButton btnHistory;
    /**
     * Used only to seed the default from and to dates; calculateDays parses with its own formatter
     * of the same pattern.
     */
    private SimpleDateFormat dateFormatter;
    private JSONObject redeemHistoryParameter, obj;
    /**
     * fromDate and toDate hold the range of the last search, so later pages loaded by
     * loadNextDataFromApi always reuse that range rather than whatever is typed in the fields now.
     */
    private String UserID, Password, requestURL, fromDate, toDate;
    private PrefManager prefManager;
    private JSONArray arr;
    private HashMap<String, String> params;
    private RecyclerView redeemPointHistoryList;
    private DatePickerDialog fromDatePickerDialog, toDatePickerDialog;
    private KProgressHUD hud;
    /**
     * Each response row overwrites these, so after the loop they reflect only the last row of the
     * array.
     */
    private boolean flag, status;
    private RedeemPointHistoryAdapter historyAdapter;
    /**
     * Zero means the response belongs to a fresh first page and a new adapter is built; any other
     * value means rows are appended to the existing adapter.
     */
    private int pageNo = 0;
    /**
     * Collects rows from every successful response; a new search clears it, later pages add to it.
     */
    public ArrayList<RedeemPointHistoryModel> historyList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private AVLoadingIndicatorView pdialog;






    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_history);
        bindViews();

        // Both ends default to today, so the first request covers only today's records.
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar cal = Calendar.getInstance();
        String currentDate = dateFormatter.format(cal.getTime());
        fromDate = currentDate;
        toDate = currentDate;


        // Needs the date fields, so it must run after bindViews.
        setDateTimeField();


        try {

            redeemHistoryParameter = new JSONObject();
            redeemHistoryParameter.put("MethodName", "GetRedeemHistory");
            redeemHistoryParameter.put("UserID", UserID);
            redeemHistoryParameter.put("Password", Password);
            redeemHistoryParameter.put("DateFrom", fromDate);
            redeemHistoryParameter.put("DateTo", toDate);
            // NoOfRecord carries the page number, with 0 meaning the first page;
            // loadNextDataFromApi sends the scroll listener's page here instead.
            redeemHistoryParameter.put("NoOfRecord", 0);

            params = new HashMap<>();
            // The backend receives the whole JSON object as one string under the single form key
            // "Request".
            params.put("Request", redeemHistoryParameter.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        redeemPointHistoryList.setLayoutManager(mLayoutManager);


        // checkConnection also shows the offline snackbar; when offline, no request is sent and
        // the progress overlay is never shown.
        boolean status = checkConnection();

        if (status) {

            // The overlay is dismissed in both onResponseHandler and onErrorHandler, so every
            // request that shows it must end in one of them.
            hud.show();
            execute(Request.Method.POST, requestURL, params, "redeemHistory");
        }



        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyList.clear();
                if (historyAdapter != null) historyAdapter.notifyDataSetChanged();

                // The field text replaces the default dates, so a field the user never picked is
                // empty here and fails the checks below.
                fromDate = fromDateEtxt.getText().toString();
                toDate = toDateEtxt.getText().toString();
                boolean status = checkConnection();

                // Parameters are built before validation and are used only if every check below
                // passes.
                try {

                    redeemHistoryParameter = new JSONObject();
                    redeemHistoryParameter.put("MethodName", "GetRedeemHistory");
                    redeemHistoryParameter.put("UserID", UserID);
                    redeemHistoryParameter.put("Password", Password);
                    redeemHistoryParameter.put("DateFrom", fromDate);
                    redeemHistoryParameter.put("DateTo", toDate);
                    redeemHistoryParameter.put("NoOfRecord", 0);

                    params = new HashMap<>();
                    params.put("Request", redeemHistoryParameter.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (status) {

                    Log.d("length", "" + fromDate.trim().length() + toDate.trim().length());
                    // From date is checked first, then to date, then the span; only the first
                    // failing check shows a message, and each one is anchored to the from-date
                    // field.
                    if (fromDate.trim().length() == 0) {

                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.from_date), "Please Select From Date", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    } else if (toDate.trim().length() == 0) {

                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.from_date), "Please Select To Date", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    } else {
                        // For example, from 01/03 to 31/03 of the same year gives 30 and is sent,
                        // while 01/03 to 01/04 gives 31 and is refused.
                        long totalDays = calculateDays(fromDate, toDate);
                        // A zero result from a parse failure passes this check; a to date earlier
                        // than the from date is refused.
                        if (totalDays >= 0 && totalDays <= 30) {


                            hud.show();
                            Log.d("Request URL", requestURL);
                            execute(Request.Method.POST, requestURL, params, "redeemHistory");

                        } else {

                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.from_date), "Please Select Date difference 30 days ", Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                    // The earlier pagination listener goes, so a new search is paged only once.
                    linearLayoutManager = new LinearLayoutManager(RedeemPointHistory.this);
                    redeemPointHistoryList.setLayoutManager(linearLayoutManager);
                    redeemPointHistoryList.clearOnScrollListeners();
                    redeemPointHistoryList.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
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



        // Sets up pagination for the first list; this local manager hides the field of the same
        // name.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        redeemPointHistoryList.setLayoutManager(linearLayoutManager);
        redeemPointHistoryList.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                pageNo = current_page;
                pdialog.setVisibility(View.VISIBLE);
                loadNextDataFromApi(current_page);
            }
        });


    }
    /**
     * Rebuilds the request with the stored range and the given page and sends it under the same
     * tag as a first-page request. No overlay is shown here; onLoadMore makes the small pagination
     * spinner visible instead, and onResponseHandler or onErrorHandler hides it, or this method
     * when offline.
     */
    private void loadNextDataFromApi(int page) {
        try {

            redeemHistoryParameter = new JSONObject();
            redeemHistoryParameter.put("MethodName", "GetRedeemHistory");
            redeemHistoryParameter.put("UserID", UserID);
            redeemHistoryParameter.put("Password", Password);
            redeemHistoryParameter.put("DateFrom", fromDate);
            redeemHistoryParameter.put("DateTo", toDate);
            redeemHistoryParameter.put("NoOfRecord", page);

            params = new HashMap<>();
            params.put("Request", redeemHistoryParameter.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean status = checkConnection();
        if (status) {

            execute(Request.Method.POST, requestURL, params, "redeemHistory");
        } else {
            pdialog.setVisibility(View.GONE);
        }
    }
    /**
     * Returns the whole days from dateEarly to dateLater in dd/MM/yyyy form. Unpadded text such as
     * 5/3 from onDateSet still parses, because numeric fields are not held to their pattern width
     * when parsing.
     */
    public long calculateDays(String dateEarly,
                              String dateLater){
        long days;
        // No locale is given, so this formatter uses the device default, unlike dateFormatter.
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
        days = 0;

        try {
            Date date1 = myFormat.parse(dateEarly);
            Date date2 = myFormat.parse(dateLater);
            long diff = date2.getTime() - date1.getTime();

            // The conversion truncates toward zero, so any part of a day left over in the
            // millisecond difference is dropped.
            days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

            Log.d("Days: ", "" + days);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Stays 0 when either date fails to parse.
        return days;
    }

    /**
     * Binds views, configures the toolbar and loads the stored credentials and endpoint. onCreate
     * needs all of these before it builds its first request, so this must run first.
     */
    private void bindViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("Redeem Point History");

        fromDateEtxt = (TextInputEditText) findViewById(R.id.from_date);
        toDateEtxt = (TextInputEditText) findViewById(R.id.to_date);
        btnHistory = (FancyButton) findViewById(R.id.done);
        redeemPointHistoryList = (RecyclerView) findViewById(R.id.recharge_history_list);
        redeemPointHistoryList.setHasFixedSize(true);
        pdialog = (AVLoadingIndicatorView)findViewById(R.id.pbPaginationProgress);
        // The overlay is spin-indeterminate, so the fixed progress value set next has no visible
        // effect on its style.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        // SharedPref is used to get the LoginDetails
        prefManager = new PrefManager(getApplicationContext());
        // Every call goes to this one address; the MethodName inside the request picks the
        // operation.
        requestURL = AppController.domainName;
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");

    }

    /**
     * Both dialogs start on today and report to this activity; onDateSet tells them apart by
     * identity, so both must be kept in these fields.
     */
    public void setDateTimeField() {
        fromDateEtxt.setOnClickListener(this);
        toDateEtxt.setOnClickListener(this);

        Calendar now = Calendar.getInstance();
        fromDatePickerDialog = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        toDatePickerDialog = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );


    }

    /**
     * Only one tag is ever used here, so requestCode is not checked.
     */
    @Override
    public void onResponseHandler(String response, String requestCode) {

        Log.d("response", response);

        try {

            // The body is expected to be a JSON array of row objects; a parse error skips the list
            // update but still reaches the indicator cleanup below.
            arr = new JSONArray(response);
            for (int i = 0; i < arr.length(); i++) {

                obj = arr.getJSONObject(i);
                // Status "0" marks a data row; any other value marks a failure row carrying an
                // "Error Description".
                if (obj.getString("Status").equals("0")) {
                    flag = true;

                    RedeemPointHistoryModel parseHistoryList = new RedeemPointHistoryModel();
                    parseHistoryList.setRedeemPoint(obj.getString("RedeemPoints"));
                    parseHistoryList.setAmount(obj.getString("Amount"));
                    parseHistoryList.setDate(obj.getString("DateTime"));


                    historyList.add(parseHistoryList);

                    status = true;
                } else {


                    flag = false;
                    status = false;
                }
            }

            // A successful first page builds a new adapter over the shared list, later pages
            // refresh the existing one, and a failed last row shows that row's error.
            if (flag && pageNo == 0) {
                historyAdapter = new RedeemPointHistoryAdapter(historyList, redeemPointHistoryList,status);
                redeemPointHistoryList.setAdapter(historyAdapter);
            }
            else if (flag && pageNo != 0){

                historyAdapter.notifyDataSetChanged();
            }
            else if (arr.length() > 0) {
                // obj is the last row read, matching the row that set flag to false; an empty
                // answer shows nothing.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.from_date), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                snackbar.show();
            }


        } catch (JSONException e) {
            e.printStackTrace();

        }
        // Both indicators are hidden whatever the outcome, including after a JSON error.
        pdialog.setVisibility(View.GONE);
        hud.dismiss();
    }

    /**
     * Clears both indicators so a failed first load or page load does not leave a spinner running,
     * then shows the message supplied by the base class.
     */
    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        pdialog.setVisibility(View.GONE);
        hud.dismiss();
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.from_date), message, Snackbar.LENGTH_LONG);

        snackbar.show();
    }


    /**
     * Reads the current state and shows the offline snackbar when needed; callers decide from the
     * result whether to send.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }


    /**
     * Does nothing when connected; when offline, shows a long snackbar with white text anchored to
     * the from-date field.
     */
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.from_date), message, Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            // RETRY only checks the connection again and shows another snackbar if still offline;
            // it does not resend any request.
            snackbar.setAction("RETRY", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // call to the check internet Connection method
                    checkConnection();
                }
            });


        }
    }

    /**
     * Only loss of connection produces a message; regaining it is silent and does not reload the
     * list.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnect) {

        showSnack(isConnect);
    }

    /**
     * monthOfYear is zero-based, so day 5 with monthOfYear 2 is written as "5/3/" followed by the
     * year, without zero padding.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        Log.d("View Type", view.toString());
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        if (view == fromDatePickerDialog) {

            fromDateEtxt.setText(date);

        } else if (view == toDatePickerDialog) {
            toDateEtxt.setText(date);

        }
    }

    /**
     * The year range is applied every time before the matching dialog is shown; both dialogs share
     * one fragment tag.
     */
    @Override
    public void onClick(View view) {
        if (view == fromDateEtxt) {
            fromDatePickerDialog.setYearRange(1985, 2028);
            fromDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);

        } else if (view == toDateEtxt) {
            toDatePickerDialog.setYearRange(1985, 2028);
            toDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);

        }
    }
    /**
     * Registers this activity with the application-wide connectivity listener on every resume, so
     * connection changes call onNetworkConnectionChanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
    }
}
