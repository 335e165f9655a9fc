// Stand-in for tests/demo: one local server for the app's outside services - the backend (/api/AppService.aspx,
// see Backend), the plan API (/plan/...) and the payment gateway (/paynetz/epi/..., always unpaid; only test code
// may report a payment as made, by calling /api/pg_return.aspx with f_code=Ok itself). Run: java stubserver.StubServer [port]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves every outside endpoint on a loopback HttpServer, one per port, kept in RUNNING. start
 * returns the existing instance for a port already in RUNNING, and otpFor can search all of them.
 * route dispatches on the path: backend calls merge the query with the form body and pass its
 * Request field to Backend.handle, pg_return passes mer_txn and f_code to Backend.verdict, and the
 * plan paths build their answers from the request alone. The gateway flow needs fts first, which
 * stores a session under a temporary id and a random token. Then page checks both and sends the
 * browser back to the ru address with f_code=F.
 */
public class StubServer {

    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();
    private static final int PLANS = 25, PLAN_PAGE = 10;
    private static final int[] PLAN_AMOUNTS = {10, 19, 29, 49, 79, 99, 119, 149, 179, 199, 219, 239, 265, 299, 319,
            349, 399, 449, 479, 499, 549, 599, 719, 839, 999};
    private static final int[] PLAN_DAYS = {1, 1, 2, 3, 7, 14, 18, 20, 24, 28, 28, 28, 28, 28, 28, 56, 56, 56, 56, 84,
            84, 84, 84, 84, 365};

    private final int port;
    private final String base;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> sessions = new HashMap<>();
    private final byte[] logo;
    private int nextSession = 500001;

    private StubServer(int port) throws IOException {
        this.port = port;
        base = "http://localhost:" + port;
        backend = new Backend(base);
        logo = logoPng();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-" + port);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::route);
        server.start();
    }

    public static synchronized StubServer start(int port) {
        StubServer s = RUNNING.get(port);
        if (s == null) {
            try {
                s = new StubServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            RUNNING.put(port, s);
        }
        return s;
    }

    public void stop() {
        synchronized (StubServer.class) {
            RUNNING.remove(port);
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public static synchronized String otpFor(String mobile) {
        for (StubServer s : RUNNING.values()) {
            String otp = s.backend.otpFor(mobile);
            if (otp != null) return otp;
        }
        return null;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Stand-in server on http://localhost:" + port);
    }

    private void route(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            switch (ex.getRequestURI().getPath()) {
                case "/api/AppService.aspx":
                    q.putAll(query(body(ex)));
                    send(ex, 200, "application/json", backend.handle(q.get("Request")).toString());
                    break;
                case "/api/pg_return.aspx":
                    String verdict = backend.verdict(q.get("mer_txn"), q.get("f_code"));
                    send(ex, verdict == null ? 404 : 200, "text/html",
                            html("Payment result", verdict == null ? "Unknown transaction" : verdict));
                    break;
                case "/plan/PlanFetchAPI.aspx":
                    send(ex, 200, "application/json", plans(q).toString());
                    break;
                case "/plan/OperatorFetchAPI.aspx":
                    send(ex, 200, "application/json", lookup(q.get("MobileNumber")).toString());
                    break;
                case "/paynetz/epi/fts":
                    gatewayStart(ex, q);
                    break;
                case "/paynetz/epi/page":
                    gatewayPage(ex, q);
                    break;
                case "/logo.png":
                    ex.getResponseHeaders().set("Content-Type", "image/png");
                    ex.sendResponseHeaders(200, logo.length);
                    ex.getResponseBody().write(logo);
                    break;
                default:
                    send(ex, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "Server error: " + e);
        } finally {
            ex.close();
        }
    }

    // Plans for one operator, circle and type, generated the same way every time; PageID counts pages from 0.
    private JSONObject plans(Map<String, String> q) {
        String code = q.containsKey("Operator_Code") ? q.get("Operator_Code") : "";
        String[] op = code.matches("\\d*") ? null : Backend.operator(code);
        if (op == null) return fail("Invalid Operator Code");
        int circle = number(q.get("Circle_Code"), 0), page = number(q.get("PageID"), 0);
        if (circle < 1 || circle > 23) return fail("Invalid Circle Code");
        if (page < 0 || page * PLAN_PAGE >= PLANS) return fail("No more plans");
        String type = q.containsKey("rctype") ? q.get("rctype") : "";
        String t = type.toUpperCase();
        int seed = Math.abs((code + "/" + circle + "/" + t).hashCode() % 1000);
        boolean dth = op[1].equals("5"), data = t.contains("DATA") || t.contains("3G") || t.contains("4G");
        JSONArray list = new JSONArray();
        for (int i = page * PLAN_PAGE; i < Math.min(PLANS, page * PLAN_PAGE + PLAN_PAGE); i++) {
            // Amounts and validities come from fixed tables, shifted by the request's seed, rather
            // than from any operator's real plan list.
            int amount = dth ? 150 + i * 30 + seed % 3 * 10 : PLAN_AMOUNTS[i] + (i > 5 ? seed % 3 * 10 : 0);
            int days = dth ? 30 * (1 + i % 12) : PLAN_DAYS[i];
            String talktime = t.contains("FTT") || t.contains("FULL") ? String.valueOf(amount)
                    : t.contains("TUP") || t.contains("TOP") ? String.valueOf(amount * 82 / 100) : "0";
            String shortDesc = dth ? (100 + i * 20) + " channels, " + (1 + i % 12) + " month(s)"
                    : data ? (0.5 + i % 6 * 0.5) + " GB/day data"
                    : "Unlimited calls, " + (1 + i % 3 * 0.5) + " GB/day, 100 SMS/day";
            list.put(Backend.obj("id", seed * 100 + i + 1, "operator_id", op[0], "circle_id", String.valueOf(circle),
                    "recharge_amount", String.valueOf(amount), "recharge_talktime", talktime,
                    "recharge_validity", days + " Days", "recharge_short_desc", shortDesc,
                    "recharge_long_desc", shortDesc + ", valid " + days + " days on " + op[3] + " (circle " + circle + ")",
                    "recharge_type", type.isEmpty() ? "All" : type));
        }
        return Backend.obj("Status", "0", "PlanDescription", list);
    }

    // Operator and circle of a mobile number, derived from its first digits.
    private JSONObject lookup(String mobile) {
        if (mobile == null || !mobile.matches("\\d{10}")) return fail("Invalid Mobile Number");
        String[] prepaid = {"AT", "RJ", "VI", "BS"};
        int prefix = Integer.parseInt(mobile.substring(0, 5));
        // The operator and circle come from arithmetic on the first five digits, not from any
        // number registry: for 9876543210, 98765 % 4 = 1 gives "RJ" and 98765 % 23 + 1 = 4 gives
        // circle 4.
        return Backend.obj("Status", "0", "OperatorCode", prepaid[prefix % prepaid.length], "CircleCode", prefix % 23 + 1);
    }

    private void gatewayStart(HttpExchange ex, Map<String, String> q) throws IOException {
        String txnId = q.get("txnid"), amt = q.get("amt"), ru = q.get("ru");
        if (txnId == null || txnId.isEmpty() || ru == null || ru.isEmpty() || amt == null || !amt.matches("\\d+(\\.\\d+)?")) {
            send(ex, 400, "text/plain", "Missing or invalid txnid, amt or ru");
            return;
        }
        String ttype = q.containsKey("ttype") ? q.get("ttype") : "NBFundTransfer", tempId, token;
        synchronized (this) {
            tempId = String.valueOf(nextSession++);
            token = new BigInteger(64, random).toString(16);
            sessions.put(tempId, new String[]{token, txnId, amt, ru});
        }
        send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MMP><MERCHANT><RESPONSE><url>" + base
                + "/paynetz/epi/page</url><param name=\"ttype\">" + esc(ttype) + "</param><param name=\"tempTxnId\">"
                + tempId + "</param><param name=\"token\">" + token + "</param><param name=\"txnStage\">1</param>"
                + "</RESPONSE></MERCHANT></MMP>");
    }

    // The payment page takes no payment: it sends the browser back to the merchant as unpaid (f_code=F).
    private void gatewayPage(HttpExchange ex, Map<String, String> q) throws IOException {
        String[] s;
        synchronized (this) {
            s = sessions.get(q.get("tempTxnId"));
        }
        if (s == null || !s[0].equals(q.get("token"))) {
            send(ex, 404, "text/html", html("Payment gateway stand-in", "Unknown payment session"));
            return;
        }
        String ru = s[3], back = ru + (ru.endsWith("?") || ru.endsWith("&") ? "" : ru.contains("?") ? "&" : "?")
                + "mer_txn=" + s[1] + "&f_code=F&amt=" + s[2];
        send(ex, 200, "text/html", "<html><head><meta http-equiv=\"refresh\" content=\"3;url=" + esc(back) + "\">"
                + "<title>Payment gateway stand-in</title></head><body><h3>Payment gateway stand-in: payments are not taken here</h3>"
                + "<p>Transaction " + esc(s[1]) + ", amount Rs. " + esc(s[2]) + ": not paid.</p>"
                + "<p><a id=\"back\" href=\"" + esc(back) + "\">Back to merchant</a></p></body></html>");
    }

    private static JSONObject fail(String message) {
        return Backend.obj("Status", "1", "ErrorDescription", message);
    }

    private static String html(String title, String message) {
        return "<html><head><title>" + esc(title) + "</title></head><body><p>" + esc(message) + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
    }

    private static byte[] logoPng() throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, 0x1565C0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
