/*
 * Starts an Atom payment for a recharge in two steps. The five-argument constructor loads the
 * user's id, email, first name and mobile from PrefManager and fixes the timestamp and return URL.
 * sendAtom then sends a GET to the gateway with the amount, transaction id and customer details
 * and parses the XML reply. For each RESPONSE element it rebuilds a second-stage URL from the url
 * and param values, passes it with the recharge details to the Webview activity and finishes the
 * calling activity. The progress HUD is shown before the request is queued and is dismissed by
 * both listeners.
 */
package com.tortetia.live.PaymentGateway;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tortetia.live.Activity.MobileActivity;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.R;
import com.tortetia.live.Utils.PrefManager;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PaymentGateway {

    /**
     * Initial Volley socket timeout per attempt: 15000 ms, that is 15 seconds.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 15000;
    private String vendorURL,UserID,customerName,Email,mobile;
    private String returnUrl,date;
    String netAmount, transId;
    private KProgressHUD hud;
    Context context;
    /**
     * Values parsed from the gateway reply. Because they are fields, a param missing from one
     * RESPONSE element keeps the value from an earlier element, or null, which string
     * concatenation writes as "null".
     */
    private String xmlURL, xmlttype, xmltempTxnId, xmltoken, xmltxnStage;
    PrefManager prefManager;
    private String operatorName;
    private String circleName;
    /**
     * Sent as the "type" entry of the Webview map; this class never changes it.
     */
    protected String type = "Recharge";

    public PaymentGateway(MobileActivity mobileActivity, String netAmount, String transId) {
    }

    /**
     * context must be an Activity, because sendAtom casts it in order to finish it. It is also
     * used for the HUD, string resources and toasts.
     */
    public PaymentGateway(Context context, String netAmount, String transId,String operatorName,String circleName) {
        this.netAmount = netAmount;
        this.transId = transId;
        this.context = context;
        this.operatorName = operatorName;
        this.circleName = circleName;

        bindViews();
    }

    /**
     * Loads per-user values once, at construction. date and returnUrl are also fixed here, so the
     * gateway sees the time the object was built, not the time sendAtom runs.
     */
    private void bindViews(){

        prefManager = new PrefManager(context);

        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Email = userDetails.get("email");
        customerName = userDetails.get("firstName");
        mobile = userDetails.get("mobile");

        date = getDate();

        returnUrl = getReturnUrl();

    }

    /**
     * Reads context, amount, transaction id and the user fields set by the five-argument
     * constructor.
     */
    public void sendAtom(){

        // Customer name and email are URI-encoded because they may contain spaces or symbols.
        // Amount, transaction id, mobile and the return URL are inserted as they are; for example,
        // netAmount "100" and transId "T1" give "amt=100" and "txnid=T1".
        vendorURL =  context.getString(R.string.payment_gateway_url) + "?login=ATOM_LOGIN_ID&pass=ATOM_PASSWORD&ttype=NBFundTransfer&prodid=ATOM_PRODUCT_ID&amt=" + netAmount + "&txncurr=INR&txnscamt=0&clientcode=007&txnid=" + transId +"&date="+date+"&custacc=1234567890&udf1="+Uri.encode(customerName)+"&udf2="+Uri.encode(Email)+"&udf3="+mobile+"&udf4=India&ru="+returnUrl ;

        // The date has a space between its date and time parts (dd/MM/yyyy HH:mm:ss), and this
        // replace turns it into %20; any other space in the raw values is encoded the same way.
        vendorURL = vendorURL.replace(" ", "%20");

        StringRequest request = new StringRequest(Request.Method.GET, vendorURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                Log.d("response" , "response String " + response );
                hud.dismiss();

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // Do not resolve DTDs or entities from the gateway response
                try {
                    // If the factory does not support this feature, the exception is only printed
                    // and parsing still goes ahead.
                    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
                dbFactory.setExpandEntityReferences(false);
                DocumentBuilder dBuilder = null;
                Document doc = null;
                try {
                    dBuilder = dbFactory.newDocumentBuilder();
                    InputSource isBuf = new InputSource();
                    isBuf.setCharacterStream(new StringReader(response));
                    doc = dBuilder.parse(isBuf);

                    // normalize merges adjacent text nodes, so getChildNodes().item(0) below reads
                    // each url and param element's full text.
                    doc.getDocumentElement().normalize();
                } catch (ParserConfigurationException | IOException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                }

                // Any parse failure leaves doc null, so the user gets a toast and nothing is
                // launched; the HUD was already dismissed above.
                if (doc == null) {
                    Toast.makeText(context, "Payment could not be started", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A reply with several RESPONSE elements starts Webview once per element; with
                // none, nothing starts.
                NodeList nList = doc.getElementsByTagName("RESPONSE");

                String Atom2Request;
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    Node nNode = nList.item(temp);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element eElement = (Element) nNode;
                        // The first url element's first text node is the address of the second
                        // stage.
                        xmlURL = eElement.getElementsByTagName("url").item(0).getChildNodes().item(0).getNodeValue();
                        //Re-creating the url with all required parameters from the tags

                        NodeList aList = eElement.getElementsByTagName("param");
                        String attrName;
                        // Params are matched by their name attribute; names other than the four
                        // below are ignored.
                        for (int atrCnt = 0; atrCnt < aList.getLength(); atrCnt++) {
                            attrName = aList.item(atrCnt).getAttributes().getNamedItem("name").getNodeValue();
                            switch (attrName) {
                                case "ttype":
                                    xmlttype = aList.item(atrCnt).getChildNodes().item(0).getNodeValue();
                                    break;
                                case "tempTxnId":
                                    xmltempTxnId = aList.item(atrCnt).getChildNodes().item(0).getNodeValue();
                                    break;
                                case "token":
                                    xmltoken = aList.item(atrCnt).getChildNodes().item(0).getNodeValue();
                                    break;
                                case "txnStage":
                                    xmltxnStage = aList.item(atrCnt).getChildNodes().item(0).getNodeValue();
                                    break;
                            }
                        }
                    }

                    // Example: url U with ttype "A", tempTxnId "9", token "t" and txnStage "1"
                    // gives "U?ttype=A&tempTxnId=9&token=t&txnStage=1". The values are not
                    // URI-encoded; only spaces are replaced below.
                    Atom2Request = xmlURL + "?ttype=" + xmlttype + "&tempTxnId="
                            + xmltempTxnId + "&token=" + xmltoken + "&txnStage=" + xmltxnStage;

                    Atom2Request = Atom2Request.replace(" ", "%20");

                    // The keys "mobile", "optr", "circle" and "type" are the ones RechargeStatus
                    // reads from its "map" extra; amount, tranid and url are also sent as separate
                    // extras.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userid", UserID);
                    map.put("mobile", mobile);
                    map.put("optr", operatorName);
                    map.put("circle", circleName);
                    map.put("type", type);
                    map.put("amount", netAmount);
                    map.put("tranid", transId);
                    map.put("url",Atom2Request);

                    Intent intent = new Intent(context, Webview.class);
                    intent.putExtra("map",map);
                    intent.putExtra("userid",UserID);
                    intent.putExtra("amount",netAmount);
                    intent.putExtra("tranid",transId);
                    intent.putExtra("url",Atom2Request);
                    // Starts Webview and then finishes the calling activity; the cast throws
                    // ClassCastException unless context is an Activity.
                    context.startActivity(intent);
                    ((Activity)context).finish();
                }

                // Logged after the loop; with zero RESPONSE elements, this log is the only trace.
                Log.d("Node List Length" , String.valueOf(nList.getLength()));

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or server failure: hides the HUD and shows the same toast as a parse
                // failure.
                hud.dismiss();
                Toast.makeText(context, "Payment could not be started", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Sets the Content-Type value Volley reports for this request.
            @Override
            public String getBodyContentType(){
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Uses Volley's default retry count and backoff multiplier with the 15-second initial
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Shown before queuing so it covers the whole wait; both listeners dismiss it.
        hud.show();
        // The tag "Json_object_request" is passed to AppController along with the request.
        AppController.getInstance().addToRequestQueue(request, "Json_object_request");
    }

    private String getDate()
    {
        // Formats the device's current local time on a 24-hour clock, so 2:05:09 pm becomes
        // "14:05:09" in the time part.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return sdf.format(cal.getTime());
    }

    private String getReturnUrl()
    {
        // Built from the domainName string resource. The trailing "?" is kept, and the value goes
        // into the ru parameter without encoding.
        return context.getString(R.string.domainName) + "/api/pg_return.aspx?";
    }
}
