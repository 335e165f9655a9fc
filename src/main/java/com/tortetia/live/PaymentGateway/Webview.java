/*
 * Loads a payment page from the "url" extra in a JavaScript-enabled WebView and waits for it to
 * reach the pg_return.aspx page under the app's domain. When a page at that address finishes
 * loading, it forwards the "map" extra, the amount and the transaction ID to a status screen and
 * closes. The map's "type" entry picks the wallet or the recharge status screen.
 */
package com.tortetia.live.PaymentGateway;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortetia.live.R;

import java.util.HashMap;

public class Webview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Payment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final Bundle extras = getIntent().getExtras();
        // Built from the same domainName resource that AppController uses, so both point at one
        // server.
        final String returnUrl = getString(R.string.domainName) + "/api/pg_return.aspx";
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A prefix test, so the return page matches with any query string, e.g.
                // pg_return.aspx?status=1.
                if (url.startsWith(returnUrl)) {
                    // The caller must put a HashMap under "map"; it is read only when the return
                    // page loads, not at start.
                    HashMap<String, String> map = (HashMap<String, String>) extras.getSerializable("map");
                    // Only the exact, case-sensitive "Wallet" opens AddMoneyInWalletStatus; any
                    // other or missing type goes to RechargeStatus, and putting the constant first
                    // keeps a null type from throwing.
                    Intent intent = new Intent(Webview.this,
                            "Wallet".equals(map.get("type")) ? AddMoneyInWalletStatus.class : RechargeStatus.class);
                    intent.putExtra("map", map);
                    intent.putExtra("amount", extras.getString("amount"));
                    // Read from the incoming key "tranid" and written under "transid"; both
                    // spellings must stay as the two sides expect.
                    intent.putExtra("transid", extras.getString("tranid"));
                    startActivity(intent);
                    // Closing here keeps the payment page off the back stack once the status
                    // screen opens.
                    finish();
                }
            }
        });
        webView.loadUrl(extras.getString("url"));
    }
}
