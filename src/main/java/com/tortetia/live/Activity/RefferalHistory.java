/*
 * Shows the user's referral history for a date range in a paged list, fetched with JSON POST
 * requests. onCreate binds the views and stored credentials, then asks for today's records
 * straight away. The button checks the chosen dates, clears the list and asks again, while a
 * scroll listener asks for further pages by sending the page number as NoOfRecord. Every request
 * goes through the inherited execute with the tag "refferalHistory", and the reply arrives in
 * onResponseHandler, which appends to historyList and either builds the adapter (pageNo 0) or
 * refreshes it. fromDate, toDate, params and pageNo are shared fields that later page requests
 * reuse.
 */
package com.tortetia.live.Activity;

import android.graphics.Color;
import android.os.Bundle;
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
import com.tortetia.live.Adapter.ReferralHistoryAdapter;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.Models.ReferralHistoryModel;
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
 * Handles its own date-picker and click callbacks: onClick opens the picker for the tapped field,
 * and onDateSet writes the chosen date back into that field.
 */
public class RefferalHistory extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener,DatePickerDialog.OnDateSetListener, View.OnClickListener{

    private TextInputEditText fromDateEtxt,toDateEtxt;
    private Toolbar toolbar;
    private TextView titleView;
    private FancyButton btnHistory;
    public static final String DATEPICKER_TAG = "datepicker";
    /**
     * Formats the initial dates as day/month/year, the same pattern calculateDays parses.
     */
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog, toDatePickerDialog;
    private PrefManager prefManager;
    /**
     * Filled from PrefManager in bindViews and sent in every request body.
     */
    private String UserID,Password;
    private JSONObject obj,refferalHistoryParameter;
    private JSONArray arr;
    /**
     * fromDate and toDate start as today in onCreate and are replaced from the text fields on each
     * button press; loadNextDataFromApi reuses whatever they hold last.
     */
    private String fromDate, toDate,requestURL;
    private KProgressHUD hud;
    /**
     * Both are overwritten for each element in onResponseHandler, so they reflect the last object
     * of the response array; flag keeps its earlier value when the array is empty.
     */
    private boolean flag,status;
    private HashMap<String, String> params;
    private RecyclerView refferalHistoryList;
    private LinearLayoutManager linearLayoutManager;
    private AVLoadingIndicatorView pdialog;
    /**
     * Zero makes onResponseHandler build a new adapter; any other value makes it refresh the
     * existing one. It is set only from the scroll listener.
     */
    private int pageNo=0;
    private ReferralHistoryAdapter historyAdapter;
    /**
     * Backing list for the adapter: responses append to it and the button clears it before a new
     * search.
     */
    public ArrayList<ReferralHistoryModel> historyList = new ArrayList<>();
    /**
     * bindViews must run first because it fills UserID, Password, requestURL, hud and the list
     * view used below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_history);
        bindViews();
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        final Calendar cal = Calendar.getInstance();

        final String currentDate = dateFormatter.format(cal.getTime());
        fromDate = currentDate;
        toDate = currentDate;

        setDateTimeField();

        try {
            refferalHistoryParameter = new JSONObject();
            refferalHistoryParameter.put("MethodName", "GetRefferalHistory");
            refferalHistoryParameter.put("UserID", UserID);
            refferalHistoryParameter.put("Password", Password);
            refferalHistoryParameter.put("DateFrom", fromDate);
            refferalHistoryParameter.put("DateTo", toDate);
            // NoOfRecord 0 asks for the first page; loadNextDataFromApi sends the page number here
            // instead.
            refferalHistoryParameter.put("NoOfRecord", 0);
            params = new HashMap<>();
            // The whole JSON body travels as one form field named Request.
            params.put("Request", refferalHistoryParameter.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        refferalHistoryList.setLayoutManager(mLayoutManager);

        // checkConnection also shows the offline Snackbar, so when offline neither the HUD nor a
        // request appears.
        boolean status = checkConnection();
        if (status) {
            hud.show();
            execute(Request.Method.POST, requestURL, params, "refferalHistory");
        }


        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the dates are checked, so the next successful response starts a
                // fresh list.
                historyList.clear();
                fromDate = fromDateEtxt.getText().toString();
                toDate = toDateEtxt.getText().toString();
                boolean status = checkConnection();

                try {

                    refferalHistoryParameter = new JSONObject();
                    refferalHistoryParameter.put("MethodName", "GetRefferalHistory");
                    refferalHistoryParameter.put("UserID", UserID);
                    refferalHistoryParameter.put("Password", Password);
                    refferalHistoryParameter.put("DateFrom", fromDate);
                    refferalHistoryParameter.put("DateTo", toDate);
                    refferalHistoryParameter.put("NoOfRecord", 0);
                    params = new HashMap<>();
                    params.put("Request", refferalHistoryParameter.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (status) {
                    Log.d("length", "" + fromDate.trim().length() + toDate.trim().length());
                    if (fromDate.trim().length() == 0) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.from_date), "Please Select From Date", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    } else if (toDate.trim().length() == 0) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.from_date), "Please Select To Date", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                    else {
                        // Only ranges of 0 to 30 whole days are sent; a start date after the end
                        // date gives a negative count and shows the 30-day message.
                        long days = calculateDays(fromDate, toDate);
                        if (days >= 0 && days <= 30) {
                            hud.show();
                            Log.d("Request URL", requestURL);
                            execute(Request.Method.POST, requestURL, params, "refferalHistory");
                        } else {
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.from_date), "Please Select Date difference 30 days ", Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                }

                // Swaps in a new layout manager and drops any earlier scroll listeners for a new
                // one, so paging follows the new search; this runs even when no request was sent
                // above.
                linearLayoutManager = new LinearLayoutManager(RefferalHistory.this);
                refferalHistoryList.setLayoutManager(linearLayoutManager);
                refferalHistoryList.clearOnScrollListeners();
                refferalHistoryList.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int current_page) {
                        pageNo = current_page;
                        pdialog.setVisibility(View.VISIBLE);
                        loadNextDataFromApi(current_page);
                    }
                });

            }
        });

        // Listener for the first load: onLoadMore stores the page so the reply is appended instead
        // of rebuilding the adapter, and shows the small bottom spinner until the response or
        // error handler hides it.
        linearLayoutManager = new LinearLayoutManager(RefferalHistory.this);
        refferalHistoryList.setLayoutManager(linearLayoutManager);
        refferalHistoryList.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                pageNo = current_page;
                pdialog.setVisibility(View.VISIBLE);
                loadNextDataFromApi(current_page);
            }
        });
    }

    /**
     * Same body as the first request, but NoOfRecord carries the page. Only pdialog marks progress
     * here, and it is hidden at once when offline because no reply will come.
     */
    private void loadNextDataFromApi(int page) {
        try {
            refferalHistoryParameter = new JSONObject();
            refferalHistoryParameter.put("MethodName", "GetRefferalHistory");
            refferalHistoryParameter.put("UserID", UserID);
            refferalHistoryParameter.put("Password", Password);
            refferalHistoryParameter.put("DateFrom", fromDate);
            refferalHistoryParameter.put("DateTo", toDate);
            refferalHistoryParameter.put("NoOfRecord", page);
            params = new HashMap<>();
            params.put("Request", refferalHistoryParameter.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean status = checkConnection();
        if (status) {
            execute(Request.Method.POST, requestURL, params, "refferalHistory");
        } else {
            pdialog.setVisibility(View.GONE);
        }
    }


    /**
     * Parses both strings as dd/MM/yyyy and converts the millisecond gap to whole days, dropping
     * any partial day. For example, the 1st to the 31st of one month gives 30 and passes the
     * caller's check, while the 1st to the next month's 1st after a 31-day month gives 31 and
     * fails. If either string fails to parse, the result stays 0.
     */
    public long calculateDays(String dateEarly, String dateLater) {
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
        long differenceDates = 0;
        try {
            Date date1 = myFormat.parse(dateEarly);
            Date date2 = myFormat.parse(dateLater);
            long diff = date2.getTime() - date1.getTime();
            differenceDates = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            Log.d("Days: ", "" + differenceDates);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return differenceDates;
    }


    /**
     * Also loads the stored credentials and the service URL, so it must run before any request is
     * built.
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
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("Referral History");
        fromDateEtxt = (TextInputEditText) findViewById(R.id.from_date);
        toDateEtxt = (TextInputEditText) findViewById(R.id.to_date);
        btnHistory = (FancyButton) findViewById(R.id.done);
        refferalHistoryList = (RecyclerView) findViewById(R.id.recharge_history_list);
        refferalHistoryList.setHasFixedSize(true);
        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbPaginationProgress);
        // Modal spinner shown for the first load and for button searches; both the response and
        // error handlers dismiss it.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        prefManager = new PrefManager(getApplicationContext());
        requestURL = AppController.domainName;
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
    }


    /**
     * Both pickers open on today's date, and tapping each field opens its own picker.
     */
    public void setDateTimeField() {
        fromDateEtxt.setOnClickListener(this);
        toDateEtxt.setOnClickListener(this);

        Calendar now = Calendar.getInstance();
        fromDatePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

    }

    /**
     * Each element whose Status is "0" becomes a ReferralHistoryModel appended to historyList. For
     * example, two success rows with pageNo 0 set a new adapter, while the same rows on a later
     * page only notify the existing adapter. If the last element is not a success, its "Error
     * Description" is shown instead. Both spinners are hidden at the end, even after a JSON parse
     * error.
     */
    @Override
    public void onResponseHandler(String response, String requestCode) {
        Log.d("response", response);
        try {

            arr = new JSONArray(response);

            for (int i = 0; i < arr.length(); i++) {
                obj = arr.getJSONObject(i);

                if (obj.getString("Status").equals("0")) {
                    flag = true;
                    ReferralHistoryModel parseHistoryList = new ReferralHistoryModel();
                    parseHistoryList.setReferralMobile(obj.getString("ReferredMobile"));
                    parseHistoryList.setReferralEmail(obj.getString("ReferredEmail"));
                    parseHistoryList.setReferralPoint(obj.getString("RefferalPoints"));
                    parseHistoryList.setDate(obj.getString("DateTime"));

                    historyList.add(parseHistoryList);
                    status = true;

                } else {
                    flag = false;
                    status = false;
                }
            }
            // Which branch runs depends on flag from the last element, not on whether any rows
            // were added.
            if (flag && pageNo == 0) {
                historyAdapter = new ReferralHistoryAdapter(historyList, refferalHistoryList, status);
                refferalHistoryList.setAdapter(historyAdapter);

            } else if (flag && pageNo != 0) {
                historyAdapter.notifyDataSetChanged();
            } else if (arr.length() > 0) {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.from_date), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pdialog.setVisibility(View.GONE);
        hud.dismiss();


    }

    /**
     * Hides both progress indicators so a failed page load does not leave the spinner showing; the
     * text shown is the message passed in.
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
     * Returns the current state from ConnectivityReceiver and, when offline, also shows a
     * Snackbar.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    private void showSnack(boolean isConnected) {
        String message;
        int color;
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;
            final Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.from_date), message, Snackbar.LENGTH_LONG);

// Changing message text color
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);

            snackbar.show();
            // The action is attached after show(); tapping RETRY only checks again and shows the
            // Snackbar again if still offline, without resending any request.
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnection();

                }
            });
        }


    }

    /**
     * Called through the listener registered in onResume; only the offline case shows anything.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnect) {
        showSnack(isConnect);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Log.d("View Type", view.toString());
        // The picker's month is 0-based and nothing is zero-padded, so monthOfYear 2 with day 5
        // gives "5/3/" followed by the year.
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        // The pickers are compared by identity to tell which field to fill.
        if (view == fromDatePickerDialog) {
            fromDateEtxt.setText(date);
        } else if (view == toDatePickerDialog) {
            toDateEtxt.setText(date);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == fromDateEtxt) {
            // The year range is set on every open, limiting choices to 1985 through 2028.
            fromDatePickerDialog.setYearRange(1985, 2028);
            fromDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        } else if (view == toDateEtxt) {
            toDatePickerDialog.setYearRange(1985, 2028);
            toDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        }
    }

    /**
     * Registers this activity for connectivity changes each time it comes to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
    }
}
