/*
 * Shows a paged list of mobile recharge plans fetched over HTTP for the operator, circle, mobile
 * number and recharge type given to newInstance. onCreate copies those arguments into fields.
 * onCreateView wires the RecyclerView and an endless-scroll listener and, when online, requests
 * page 0; each later scroll callback requests a further page. Every successful response appends
 * parsed TariffPlanList rows to one shared list, which the adapter built for the first page keeps
 * reading, so later pages only need a change notification. The host activity must implement
 * OnTariffPlanSelectedListener, whose reference is handed to the adapter.
 */
package com.tortetia.live.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tortetia.live.Adapter.TariffPlanAdapter;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.Models.TariffPlanList;
import com.tortetia.live.R;
import com.tortetia.live.Services.ConnectivityReceiver;
import com.tortetia.live.Utils.EndlessRecyclerOnScrollListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullTalktime extends Fragment implements ConnectivityReceiver.ConnectivityReceiverListener {

    private View view;
    private JSONObject obj;
    private JSONArray arr;
    private boolean flag;
    private RecyclerView recyclerView;
    private TariffPlanAdapter tariffPlanAdapter;
    /**
     * Single list instance owned here and given to the adapter on page 0; it is appended to and
     * never replaced, so notifyDataSetChanged is enough for later pages.
     */
    private List<TariffPlanList> tariffPlanList = new ArrayList<>();
    private String operator;
    private int circle;
    private String mobile;
    private String rctype;
    private Context context;
    private AVLoadingIndicatorView pdialog;
    /**
     * Page number the response handler checks: 0 until the scroll listener reports a page, then
     * the last page requested by scrolling; the RETRY action also reuses it.
     */
    private int pageNo = 0;
    private KProgressHUD hud;

    /**
     * Initial socket timeout in milliseconds for each plan request; Volley's default retry count
     * and backoff multiplier apply on top of it.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 1500;

    public FullTalktime() {
    }

    /**
     * Packs the four values under the keys onCreate reads back, so they survive recreation of the
     * fragment by the framework; the key "Rctype" must keep the same capitalisation in both
     * places.
     */
    public static FullTalktime newInstance(String operator, int circle, String mobile, String rctype) {
        FullTalktime plans = new FullTalktime();
        Bundle args = new Bundle();
        args.putString("operator", operator);
        args.putInt("circle", circle);
        args.putString("mobile", mobile);
        args.putString("Rctype", rctype);
        Log.d("start plans:", operator + circle + mobile);
        plans.setArguments(args);
        return plans;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement the interface; the
        // stored reference is later given to the adapter so a chosen plan reaches the activity.
        onTariffPlanSelectedListener = (OnTariffPlanSelectedListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to an empty string or circle 0, and these go into the request URL
        // unchanged.
        operator = getArguments().getString("operator", "");
        circle = getArguments().getInt("circle", 0);
        mobile = getArguments().getString("mobile", "");
        rctype = getArguments().getString("Rctype", "");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fulltalktime_layout, container, false);
        context = getActivity();

        recyclerView = (RecyclerView) view.findViewById(R.id.recharge_history_list);
        recyclerView.setHasFixedSize(true);
        pdialog = (AVLoadingIndicatorView) view.findViewById(R.id.pbPaginationProgress);

        // Blocking spinner shown only for the first page; later pages use the smaller pdialog
        // indicator instead.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        // use a linear layout manager


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // This manager replaces the one set just above, and the scroll listener is built on this
        // same instance, which the RecyclerView uses to lay out and track scroll position.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // pageNo is set before the request so the response handler takes the append branch
                // rather than building a new adapter.
                pageNo = current_page;
                pdialog.setVisibility(View.VISIBLE);
                loadNextDataFromApi(current_page);
            }
        });

        // Starting offline shows the connectivity snackbar and skips the request; its RETRY action
        // can load page 0 later.
        boolean status = checkConnection();
        if (status){
            getFullTalktime(pageNo);
        }
        return view;
    }

    private void loadNextDataFromApi(int offset) {
        // Send an API request to retrieve appropriate paginated data
        getFullTalktime(offset);

    }

    /**
     * Returns the current connectivity state and, only when offline, shows the warning snackbar as
     * a side effect.
     */
    private boolean checkConnection() {
        boolean isConnect = ConnectivityReceiver.isConnected();
        showSnack(isConnect);
        return isConnect;
    }

    private void showSnack(boolean isConnected) {
        String message;
        int color;
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;
            Snackbar snack = Snackbar.make(view.findViewById(R.id.empty), message, Snackbar.LENGTH_LONG);

            View sbView = snack.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snack.show();

            // RETRY refetches pageNo only while nothing has loaded yet, so pressing it after rows
            // exist does not append a duplicate page.
            snack.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkConnection() && tariffPlanList.isEmpty()) {
                        getFullTalktime(pageNo);
                    }
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering on each resume makes this fragment the one onNetworkConnectionChanged
        // reports to while it is in front.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    public void getFullTalktime(int page) {
        // Page 0 is the initial load and gets the full-screen HUD; scroll pages rely on pdialog,
        // which onLoadMore has already made visible.
        if (page==0) {
            hud.show();
        }
        String requestURL = getString(R.string.plan_api_url) + "?APIID=YOUR_API_ID"
                + "&PASSWORD=YOUR_API_PASSWORD&Operator_Code=" + operator + "&Circle_Code="
                + circle + "&MobileNumber=" + mobile + "&rctype=" + rctype + "&PageID=" + page + "&FORMAT=JSON/XML";
        // Encodes spaces, for example in an operator or recharge type value, so the GET URL stays
        // valid; other reserved characters pass through as they are.
        requestURL = requestURL.replace(" ", "%20");

        StringRequest jsonReq = new StringRequest(Request.Method.GET, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", "response String " + response);
                try {
                    final JSONObject mainObj = new JSONObject(response);

                    // Status "0" means success; any other value leads to the ErrorDescription
                    // snackbar below. A missing key makes getString throw, and the catch then
                    // shows the generic message instead.
                    if (mainObj.getString("Status").equals("0")) {
                        arr = mainObj.getJSONArray("PlanDescription");
                        flag = true;
                        for (int i = 0; i < arr.length(); i++) {
                            obj = arr.getJSONObject(i);
                            TariffPlanList tariffPlan = new TariffPlanList();
                            tariffPlan.setId(obj.getInt("id"));
                            tariffPlan.setOperatorID(obj.getString("operator_id"));
                            tariffPlan.setCircleId(obj.getString("circle_id"));
                            tariffPlan.setRechargeAmount(obj.getString("recharge_amount"));
                            tariffPlan.setRechargeTalktime(obj.getString("recharge_talktime"));
                            tariffPlan.setRechargeValidity(obj.getString("recharge_validity"));
                            tariffPlan.setRechargeShortDesc(obj.getString("recharge_short_desc"));
                            tariffPlan.setRechargeLongDesc(obj.getString("recharge_long_desc"));
                            tariffPlan.setRechargeType(obj.getString("recharge_type"));

                            tariffPlanList.add(tariffPlan);
                        }
                    } else {
                        flag = false;
                    }

                    // The branch follows the pageNo field, not the page argument: on the first
                    // load pageNo is 0 and the adapter is created over tariffPlanList; after a
                    // scroll to page 2 it is 2 and the existing adapter is only notified.
                    if (flag && pageNo == 0) {
                        tariffPlanAdapter = new TariffPlanAdapter(tariffPlanList, recyclerView, onTariffPlanSelectedListener);
                        recyclerView.setAdapter(tariffPlanAdapter);
                    } else if (flag && pageNo != 0) {
                        tariffPlanAdapter.notifyDataSetChanged();
                    } else {
                        Snackbar errorSnackBar = Snackbar.make(view.findViewById(R.id.empty), mainObj.getString("ErrorDescription"), Snackbar.LENGTH_LONG);
                        errorSnackBar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar errorSnackBar = Snackbar.make(view.findViewById(R.id.empty), "Something went wrong", Snackbar.LENGTH_LONG);
                    errorSnackBar.show();
                }
                // Both progress indicators are hidden on every outcome of a received response,
                // including parse failures.
                pdialog.setVisibility(View.GONE);
                hud.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any VolleyError, including a timeout after the retries run out, ends here with
                // the same message.
                hud.dismiss();
                pdialog.setVisibility(View.GONE);
                Snackbar errorSnackBar = Snackbar.make(view.findViewById(R.id.empty), "Connection Timeout Error", Snackbar.LENGTH_LONG);
                errorSnackBar.show();
                Log.e("Volley Error", "Connection Timeout Error");

            }

        });

        jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq, "Json_object_request");

    }

    /**
     * Implemented by the host activity to receive the plan chosen in the list as a string.
     */
    public interface OnTariffPlanSelectedListener {
        void onTariffPlanSelected(String plan);
    }

    public OnTariffPlanSelectedListener onTariffPlanSelectedListener;

}
