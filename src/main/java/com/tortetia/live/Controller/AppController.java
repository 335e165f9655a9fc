/*
 * Sets up process-wide state when the app process starts: it builds the service endpoint URL from
 * the domainName string resource, fills the static circle lists from the bundled circles.json
 * asset and registers a ConnectivityReceiver for connectivity broadcasts. Other code reaches the
 * running instance through getInstance, sends requests through one lazily created Volley queue via
 * addToRequestQueue, and sets the single listener the receiver reports to.
 */
package com.tortetia.live.Controller;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tortetia.live.Models.CircleList;
import com.tortetia.live.R;
import com.tortetia.live.Services.ConnectivityReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    public static String domainName;
    public static double walletAmount;
    /**
     * Parallel lists: circleList holds the "Select Circle" placeholder first, so circleList index
     * i+1 names circleListClass index i.
     */
    public static ArrayList<CircleList> circleListClass = new ArrayList<>();
    public static List<String> circleList = new ArrayList<>();

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        domainName = getString(R.string.domainName) + "/api/AppService.aspx";
        loadCircles();
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    private void loadCircles() {
        circleListClass.clear();
        circleList.clear();
        // Placeholder at index 0, e.g. two circles in the file give circleList of size 3 and
        // circleListClass of size 2.
        circleList.add("Select Circle");
        try (InputStream in = getAssets().open("circles.json")) {
            // The \A delimiter makes the Scanner return the whole stream as one token, so the
            // entire file is parsed as one JSON array.
            JSONArray arr = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                CircleList circle = new CircleList();
                circle.setCircleID(obj.getInt("CircleID"));
                circle.setCircleCode(obj.getString("CircleCode"));
                circle.setCircleName(obj.getString("CircleName"));
                circleListClass.add(circle);
                circleList.add(circle.getCircleName());
            }
        } catch (IOException | JSONException e) {
            // On a read or parse error the lists keep what was added before it, at least the
            // placeholder; nothing is rethrown.
            Log.e(TAG, "circles.json", e);
        }
    }

    public RequestQueue getRequestQueue() {
        // Created on first use and then reused, so every request shares one queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // Stored in a static field, so each call replaces the previous listener; only one is
        // notified.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
