/*
 * Base for screens that call the backend. execute sends a string request with form parameters
 * through the shared AppController queue, tagged with the request code. A success goes to the
 * subclass's onResponseHandler with that code, and a failure goes to onErrorHandler with a
 * readable message. Subclasses implement both handlers and can call checkConnection first to show
 * an offline snackbar.
 */
package com.tortetia.live.Utils;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.R;
import com.tortetia.live.Services.ConnectivityReceiver;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Fifteen seconds for each attempt.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 15000;

    public void execute(int method, String url, final HashMap<String, String> params, final String requestCode) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onResponseHandler(response, requestCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onErrorHandler(volleyError, errorMessage(volleyError));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // With zero retries, a request that runs past 15 s fails once through onErrorHandler
        // rather than being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, requestCode);
    }

    /**
     * Checks run in order: a TimeoutError gets the timeout text, NoConnectionError and
     * NetworkError share one text, ServerError and AuthFailureError share another, and anything
     * else, such as a ParseError, falls through to "Something went wrong".
     */
    private static String errorMessage(VolleyError volleyError) {
        if (volleyError instanceof TimeoutError) {
            return "Connection Timeout Error";
        } else if (volleyError instanceof NoConnectionError || volleyError instanceof NetworkError) {
            return "Cannot connect to the server";
        } else if (volleyError instanceof ServerError || volleyError instanceof AuthFailureError) {
            return "Server Error";
        }
        return "Something went wrong";
    }

    /** Shows the offline snackbar on the anchor when there is no network; true when connected. */
    protected boolean checkConnection(View anchor) {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected) {
            // The snackbar text is turned white; the result is returned either way so callers can
            // skip the request.
            Snackbar snackbar = Snackbar.make(anchor, "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.show();
        }
        return isConnected;
    }

    public abstract void onResponseHandler(String response, String requestCode);

    public abstract void onErrorHandler(VolleyError volleyError, String message);
}
