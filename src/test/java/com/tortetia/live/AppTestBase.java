/*
 * Base class for Robolectric tests that drive the app's screens against a stub HTTP server,
 * started once per test class on port 8089. Tests seed a user in PrefManager, either the fixed
 * account through signIn or a fresh one through register, which first completes the server's OTP
 * sign-up. They reach the backend directly through call and get, and drive screens with launch,
 * type and click. Server answers arrive on other threads, so checks go through waitFor, which
 * keeps idling the main looper until a condition holds or ten seconds pass.
 */
package com.tortetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.tortetia.live.Activity.RegistrationVerify;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.Utils.PrefManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Shared by the tests: the stand-in server on the configured port, a signed-in user, waiting for answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    /**
     * Mobile number and password that signIn stores; the mobile is stored twice, in the second and
     * eighth fields.
     */
    public static final String MOBILE = "9876543210";
    public static final String PASSWORD = "test123";

    @BeforeClass
    public static void startServer() {
        // Runs once before the tests of each subclass; port 8089 is also the one used in URLs
        // elsewhere in these tests, such as the logo URL in ContactUsTest.
        StubServer.start(8089);
    }

    /** Stores the seeded account as a sign-in would. */
    protected static void signIn() {
        // Writes the user straight into preferences with no server round trip, so screens see a
        // logged-in user; the IP comes from the helper the registration screen uses.
        new PrefManager(RuntimeEnvironment.getApplication()).createUserDetail("Demo", MOBILE, "1", "1001",
                "demo@example.com", "User", "Address", MOBILE, PASSWORD, "01/01/1990", RegistrationVerify.getMobileIPAddress(), null);
    }

    /** Signs up a new account on the stand-in server with the OTP it sent, and stores it as signed in. */
    protected static void register(String mobile, String password) throws Exception {
        // Status "0" counts as success for both steps, and the second step needs the OTP the stub
        // server recorded for this mobile in the first, so the calls must run in this order.
        assertEquals("0", call("MethodName", "GetRegistrationOTP", "MemberName", "Ravi Kumar", "Mobile", mobile,
                "Email", "ravi@example.com", "Password", password, "ReferralID", "").getString("Status"));
        assertEquals("0", call("MethodName", "GetRegistrationVerify", "Mobile", mobile,
                "SixDigitOTP", StubServer.otpFor(mobile)).getString("Status"));
        // The account is stored locally only after both server steps pass their assertions.
        new PrefManager(RuntimeEnvironment.getApplication()).createUserDetail("Ravi", mobile, "1", "", "ravi@example.com",
                "Kumar", "", mobile, password, "", RegistrationVerify.getMobileIPAddress(), null);
    }

    /** Posts one request to the backend as the app does (form field Request, JSON of the pairs); the answer's first row. */
    public static JSONObject call(String... keyValues) throws Exception {
        JSONObject request = new JSONObject();
        // Arguments are read as key, value pairs; an odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            request.put(keyValues[i], keyValues[i + 1]);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(AppController.domainName).openConnection();
        // Enabling output makes HttpURLConnection send a POST with the body written below.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The JSON is URL-encoded so that characters such as & and = in values do not break
            // the form field.
            out.write(("Request=" + URLEncoder.encode(request.toString(), "UTF-8")).getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes Scanner return the whole body as one token; the body must be
            // a JSON array with at least one object, or this throws.
            return new JSONArray(in.useDelimiter("\\A").next()).getJSONObject(0);
        }
    }

    /** A GET as the browser would make it; the page's text. */
    public static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Responses with status 400 or above are read from the error stream, so error pages come
        // back as text instead of throwing IOException.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
             Scanner text = new Scanner(in, "UTF-8")) {
            // An empty body has no token, so hasNext guards next and the result is an empty
            // string.
            return text.useDelimiter("\\A").hasNext() ? text.next() : "";
        }
    }

    /** Test code, never the gateway stand-in, reports a payment as made; the return URL it called. */
    public static String reportPaid(String transactionId) throws Exception {
        // Return URL built from the app's domain name, with mer_txn set to the transaction and
        // f_code=Ok; the page must contain " paid" or the test fails.
        String url = RuntimeEnvironment.getApplication().getString(R.string.domainName)
                + "/api/pg_return.aspx?mer_txn=" + transactionId + "&f_code=Ok";
        assertTrue(get(url).contains(" paid"));
        return url;
    }

    /** The error a field shows, or null. */
    public static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Runs the main looper until the condition holds; answers arrive from Volley's threads. */
    public static void waitFor(Callable<Boolean> condition) {
        // Deadline of ten seconds on the wall clock.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // Idling runs work queued on the main thread, such as responses posted back from
                // other threads, before the condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // A short sleep gives background threads time between polls.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any exception from the condition fails the test at once instead of being retried.
            throw new AssertionError(e);
        }
        fail("condition not met in 10 s");
    }

    /** Turns the device's network on or off. */
    public static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network info is replaced, reported as Wi-Fi, with detailed and coarse
        // state both connected or both disconnected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets handlers posted to the main looper run before the caller
        // asserts.
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The started activity of the given class, or the test fails. */
    public static Intent started(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // started activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no activity started from " + from.getClass().getSimpleName());
        }
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static Intent waitForStarted(final Activity from, Class<? extends Activity> expected) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking leaves the intent queued, so started can still take and check it
                // afterwards.
                next[0] = shadowOf(from).peekNextStartedActivity();
                return next[0] != null;
            }
        });
        return started(from, expected);
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup takes the activity through its lifecycle to a resumed, visible state;
        // ContactUsTest passes a null intent here.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Text of the snackbar now shown in the activity's window, waiting for one to appear. */
    public static String waitForSnackbar(final Activity activity) {
        final String[] found = new String[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searched from the decor view, since the snackbar's message view is not inside
                // the activity's content layout.
                View view = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
                found[0] = view == null ? null : ((TextView) view).getText().toString();
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens, relative to the test's working directory, when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
