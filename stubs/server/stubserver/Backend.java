// Stand-in for tests/demo: the app's backend (POST /api/AppService.aspx, form field Request = JSON with MethodName),
// working on in-memory data. Seeded account: mobile 9876543210 (MemberID 1001), password test123, PIN 1234,
// "Demo User", wallet 1000.00, 500 points, referral code REF1001; today it has recharges 100001 (Success),
// 100002 (Failed), 100003 (Pending), one redemption (200 points) and one referral (9988776655).
package stubserver;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers each backend request from in-memory state. handle parses the Request JSON and serves the
 * registration, login and logo methods without a login. For every other method it first checks
 * UserID and Password through find, then dispatches. Every reply is a JSON array built by ok or
 * err, whose rows carry Status "0" or "1". Registration takes two calls: sendOtp stores the form
 * and a code under the mobile number, and verify creates the account and credits any referrer.
 * Wallet recharges complete at once, while gateway recharges and wallet top-ups stay Pending until
 * verdict records the outcome that pgStatus reports. Nothing is stored anywhere else, so each new
 * Backend starts again from the seeded data. handle, verdict and otpFor are synchronized, so
 * threads do not interleave on the shared maps.
 */
class Backend {

    static final int PAGE_SIZE = 10, MIN_REDEEM = 100, POINTS_BLOCK = 100, RUPEES_PER_BLOCK = 10;
    static final int REFERRAL_BONUS = 50, MAX_REFERRAL = 10;
    static final String COMPANY = "Recharge Demo";
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    // OperatorID, ServiceTypeID, OperatorCode, OperatorName, Description
    static final String[][] OPERATORS = {
            {"1", "1", "AT", "Airtel", "Commission : 2%"}, {"2", "1", "RJ", "Jio", "Commission : 1%"},
            {"3", "1", "VI", "Vi", "Commission : 2%"}, {"4", "1", "BS", "BSNL", "Surcharge : 1%"},
            {"11", "2", "PAT", "Airtel Postpaid", "Surcharge : 2%"}, {"12", "2", "PRJ", "Jio Postpaid", "Surcharge : 2%"},
            {"13", "2", "PVI", "Vi Postpaid", "Surcharge : 1%"},
            {"21", "3", "DRJ", "JioFi", "Commission : 1%"}, {"22", "3", "DAT", "Airtel Data Card", "Commission : 1%"},
            {"31", "4", "DPAT", "Airtel Data Card Postpaid", "Surcharge : 1%"},
            {"41", "5", "TP", "Tata Play", "Commission : 3%"}, {"42", "5", "DT", "Dish TV", "Commission : 3%"},
            {"43", "5", "ADT", "Airtel Digital TV", "Commission : 2%"}, {"44", "5", "SD", "Sun Direct", "Commission : 2%"},
            {"51", "6", "BSL", "BSNL Landline", "Surcharge : 1%"}, {"52", "6", "ATL", "Airtel Landline", "Surcharge : 1%"},
            {"61", "7", "NPD", "North Power Distribution", "Surcharge : 1%"},
            {"62", "7", "SEB", "South Electricity Board", "Surcharge : 1%"},
            {"71", "8", "CGD", "City Gas Distribution", "Surcharge : 1%"}, {"72", "8", "MGL", "Metro Gas Limited", "Surcharge : 1%"},
            {"81", "9", "LIC", "Life Insurance Corporation", "Surcharge : 1%"},
            {"82", "9", "SHI", "Secure Health Insurance", "Surcharge : 1%"}};
    static final String[] FROM_BANKS = {"State Bank of India", "HDFC Bank", "ICICI Bank", "Axis Bank", "Punjab National Bank"};
    static final Map<String, Double> PROMOS = new HashMap<>();

    static {
        PROMOS.put("SAVE10", 10.0);
        PROMOS.put("FLAT25", 25.0);
    }

    static class Account {
        String memberId, mobile, email, firstName, lastName, address = "", dob = "", password, pin, code;
        double balance;
        int points;
    }

    static class Txn {
        String id, owner, kind, number = "", opId = "", opName = "", type = "", circle = "", status, apiId = "", opRef = "";
        double amount;
        boolean viaPg;
        Boolean paid;
        LocalDateTime time = LocalDateTime.now();
    }

    static class Entry {
        final String owner;
        final LocalDateTime time;
        final JSONObject row;

        Entry(String owner, LocalDateTime time, JSONObject row) {
            this.owner = owner;
            this.time = time;
            this.row = row;
        }
    }

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, JSONObject> pending = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, Txn> txns = new LinkedHashMap<>();
    private final List<Entry> redemptions = new ArrayList<>(), referrals = new ArrayList<>(), disputes = new ArrayList<>();
    private final List<JSONObject> fundRequests = new ArrayList<>();
    private int nextMember = 1001, nextTxn = 100001;

    Backend(String baseUrl) {
        this.baseUrl = baseUrl;
        Account a = newAccount("9876543210", "Demo User", "demo@example.com", "test123");
        a.pin = "1234";
        a.balance = 1000.00;
        a.points = 500;
        a.address = "1 Demo Street, Demo City";
        a.dob = "01/01/1990";
        seedTxn(a, "1", "9876543210", 199, "5", "Success", earlierToday(50));
        seedTxn(a, "41", "3012345678", 299, "5", "Failed", earlierToday(40));
        seedTxn(a, "3", "9123456789", 99, "5", "Pending", earlierToday(30));
        LocalDateTime redeemed = earlierToday(60), referred = earlierToday(55);
        redemptions.add(new Entry(a.mobile, redeemed, row("Redeemed", "RedeemPoints", "200",
                "Amount", money(20), "DateTime", STAMP.format(redeemed))));
        referrals.add(new Entry(a.mobile, referred, row("Referral", "ReferredName", "Friend",
                "ReferredMobile", "9988776655", "ReferredEmail", "friend@example.com", "RefferalPoints", "0",
                "DateTime", STAMP.format(referred))));
    }

    synchronized String otpFor(String mobile) {
        return otps.get(mobile);
    }

    synchronized JSONArray handle(String request) {
        JSONObject r;
        try {
            r = new JSONObject(request);
        } catch (JSONException | NullPointerException e) {
            return err("Invalid Request");
        }
        String m = r.optString("MethodName");
        switch (m) {
            case "GetCompanyLogo":
                return ok("Company Logo", "CompanyName", COMPANY, "CompanyLogo", baseUrl + "/logo.png",
                        "CopyRight", "Copyright 2024 " + COMPANY + ". All rights reserved.");
            case "GetRegistrationOTP":
                return sendOtp(r, "OTP sent to ");
            case "GetRegistrationReSendOTP":
                return sendOtp(r, "OTP re-sent to ");
            case "GetRegistrationVerify":
                return verify(r);
            case "GetLoginDetails":
                return login(r);
        }
        Account a = find(r.optString("UserID"));
        if (a == null || !a.password.equals(r.optString("Password"))) return err("Invalid UserID or Password");
        switch (m) {
            case "GetBalance":
                return ok("Balance", "Balance", money(a.balance));
            case "GetCompanyDetails":
                return ok("Company Details", "CompanyName", COMPANY, "Mobile", "9000000000", "Email", "support@example.com",
                        "Fax", "0120-0000000", "Website", baseUrl, "Address", "1 Demo Street, Demo City");
            case "ChangeMyPassword":
                if (!a.password.equals(r.optString("OldPassword"))) return err("Old Password is incorrect");
                if (r.optString("NewPassword").trim().isEmpty()) return err("Enter New Password");
                a.password = r.optString("NewPassword").trim();
                return ok("Password changed successfully");
            case "ChangeMyPIN":
                if (!a.pin.equals(r.optString("OldPIN"))) return err("Old PIN is incorrect");
                if (r.optString("NewPIN").trim().isEmpty()) return err("Enter New PIN");
                a.pin = r.optString("NewPIN").trim();
                return ok("PIN changed successfully");
            case "GetOperators":
                return operators(r.optInt("ServiceTypeID"));
            case "GetPromoCode":
                Double off = PROMOS.get(r.optString("PromoCode").trim().toUpperCase(Locale.US));
                if (off == null) return err("Invalid Promo Code");
                return ok("Promo code applied: Rs. " + money(off) + " off");
            case "RechargeRequest":
                return recharge(a, r, false);
            case "RechargeRequestViaPG":
                return recharge(a, r, true);
            case "AddMoneyINWallet":
                return addMoney(a, r);
            case "RechargeRequestViaPGStatus":
                return pgStatus(a, r, "R");
            case "AddMoneyINWalletStatus":
                return pgStatus(a, r, "W");
            case "GetRechargeHistory":
                return page(history(a), a, r);
            case "GetReferralDetails":
                return ok("Referral Details", "RefferalCode", a.code,
                        "ReferralMessage", "Earn " + REFERRAL_BONUS + " points for every friend who signs up with your code",
                        "ShareMessage", "Sign up with my referral code " + a.code + " and recharge in seconds.",
                        "MaxReferal", String.valueOf(MAX_REFERRAL), "MyRemainingPoints", String.valueOf(a.points),
                        "MinimumRedeemPoint", String.valueOf(MIN_REDEEM), "PointsInRupee", String.valueOf(RUPEES_PER_BLOCK),
                        "RedeemPoints", String.valueOf(POINTS_BLOCK));
            case "RedeemPointRequest":
                return redeem(a, r);
            case "GetRedeemHistory":
                return page(redemptions, a, r);
            case "RefferalRequest":
                return refer(a, r);
            case "GetRefferalHistory":
                return page(referrals, a, r);
            case "RaiseDispute":
                return dispute(a, r);
            case "MyDisputeSummarry":
                return page(disputes, a, r);
            case "getbanknames":
                JSONArray banks = new JSONArray();
                for (int i = 0; i < FROM_BANKS.length; i++)
                    banks.put(row("Bank", "BankerMasterID", String.valueOf(i + 1), "BankerMasterName", FROM_BANKS[i]));
                return banks;
            case "getparentbankdetails":
                return new JSONArray()
                        .put(row("Company Bank", "BankName", "State Bank of India", "AccountName", COMPANY,
                                "AccountNumber", "30000000001", "IFSC", "SBIN0000001"))
                        .put(row("Company Bank", "BankName", "HDFC Bank", "AccountName", COMPANY,
                                "AccountNumber", "50100000001", "IFSC", "HDFC0000001"));
            case "addfundrequest":
                return fundRequest(a, r);
            default:
                return err("Unknown MethodName " + m);
        }
    }

    // The gateway's verdict on a transaction, as reported to /api/pg_return.aspx; null when there is no such payment.
    synchronized String verdict(String txnId, String fCode) {
        Txn t = txns.get(txnId);
        if (t == null || !t.viaPg) return null;
        if (t.paid != null) return "Transaction " + t.id + " was already " + (t.paid ? "paid" : "failed");
        // Any f_code other than "Ok" (compared ignoring case) counts as a failed payment, and
        // because paid is set here, a second report for the same transaction only returns the
        // "already" message.
        t.paid = "Ok".equalsIgnoreCase(fCode);
        t.status = t.paid ? "Success" : "Failed";
        if (t.paid && t.kind.equals("W")) accounts.get(t.owner).balance += t.amount;
        if (t.paid && t.kind.equals("R")) t.opRef = "OP" + t.id;
        return "Transaction " + t.id + (t.paid ? " paid" : " failed");
    }

    static String[] operator(String idOrCode) {
        for (String[] op : OPERATORS) if (op[0].equals(idOrCode) || op[2].equals(idOrCode)) return op;
        return null;
    }

    private JSONArray sendOtp(JSONObject r, String what) {
        String mobile = r.optString("Mobile").trim();
        if (!mobile.matches("\\d{10}")) return err("Enter Valid Mobile Number");
        if (accounts.containsKey(mobile)) return err("Mobile Number already registered");
        if (r.optString("MemberName").trim().isEmpty() || r.optString("Password").trim().isEmpty())
            return err("Name and Password are required");
        String ref = r.optString("ReferralID").trim();
        if (!ref.isEmpty() && find(ref) == null) return err("Invalid Referral ID");
        String otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        pending.put(mobile, r);
        otps.put(mobile, otp);
        // The code is only written to standard output and no message reaches the phone, although
        // the reply says it was sent; callers read it back through otpFor.
        System.out.println("SMS to " + mobile + ": OTP " + otp);
        return ok(what + mobile);
    }

    private JSONArray verify(JSONObject r) {
        String mobile = r.optString("Mobile").trim();
        JSONObject p = pending.get(mobile);
        if (p == null) return err("Request an OTP first");
        if (!otps.get(mobile).equals(r.optString("SixDigitOTP").trim())) return err("Invalid OTP");
        if (accounts.containsKey(mobile)) return err("Mobile Number already registered");
        pending.remove(mobile);
        otps.remove(mobile);
        Account a = newAccount(mobile, p.optString("MemberName").trim(), p.optString("Email").trim(),
                p.optString("Password").trim());
        Account referrer = find(p.optString("ReferralID").trim());
        if (referrer != null && referrer != a) {
            referrer.points += REFERRAL_BONUS;
            Entry found = null;
            for (Entry e : referrals)
                if (e.owner.equals(referrer.mobile) && e.row.optString("ReferredMobile").equals(mobile)) found = e;
            if (found == null) {
                found = new Entry(referrer.mobile, LocalDateTime.now(), row("Referral", "ReferredName", a.firstName,
                        "ReferredMobile", mobile, "ReferredEmail", a.email, "DateTime", STAMP.format(LocalDateTime.now())));
                referrals.add(found);
            }
            put(found.row, "RefferalPoints", String.valueOf(REFERRAL_BONUS));
        }
        return ok("Registration Successful", "MemberID", a.memberId);
    }

    private JSONArray login(JSONObject r) {
        Account a = find(r.optString("UserID").trim());
        if (a == null || !a.password.equals(r.optString("Password"))) return err("Invalid Mobile Number or Password");
        return ok("Login Successful", "MemberID", a.memberId, "FirstName", a.firstName, "LastName", a.lastName,
                "Mobile", a.mobile, "Email", a.email, "Address", a.address, "DateOfBirth", a.dob, "PackageID", "1",
                "Balance", money(a.balance));
    }

    private JSONArray operators(int serviceType) {
        JSONArray out = new JSONArray();
        for (String[] op : OPERATORS)
            if (op[1].equals(String.valueOf(serviceType)))
                out.put(row(op[4], "OperatorID", Integer.parseInt(op[0]), "OperatorCode", op[2], "OperatorName", op[3]));
        return out.length() > 0 ? out : err("No Operator Found");
    }

    // Surcharge operators add their percentage, commission operators give it back; a promo code takes its amount off.
    private JSONArray recharge(Account a, JSONObject r, boolean viaPg) {
        String[] op = operator(r.optString("Operator"));
        if (op == null) return err("Select Operator");
        String number = r.optString("Number").trim();
        if (number.isEmpty()) return err("Enter Number");
        double amount = amount(r.optString("Amount"));
        if (amount <= 0) return err("Enter Valid Amount");
        String promo = r.optString("PromoCode").trim().toUpperCase(Locale.US);
        if (!promo.isEmpty() && !PROMOS.containsKey(promo)) return err("Invalid Promo Code");
        String[] fee = op[4].split(":");
        double pct = Double.parseDouble(fee[1].replace("%", "").trim()) / 100;
        double net = amount + (fee[0].equals("Surcharge ") ? amount * pct : -amount * pct);
        if (!promo.isEmpty()) net -= PROMOS.get(promo);
        net = Math.max(0, Math.round(net * 100) / 100.0);
        if (!viaPg && net > a.balance)
            return err("Insufficient balance: Rs. " + money(net) + " needed, Rs. " + money(a.balance) + " available");
        Txn t = newTxn(a, "R", amount);
        t.number = number;
        t.opId = op[0];
        t.opName = op[3];
        t.type = op[1];
        t.circle = String.valueOf(Math.max(0, (int) amount(r.optString("Circle"))));
        t.viaPg = viaPg;
        if (viaPg) {
            t.status = "Pending";
            txns.put(t.id, t);
            return ok("Proceed to payment", "NetAmount", money(net), "TransactionID", t.id);
        }
        // Wallet recharges succeed immediately: the net amount is debited and an operator
        // reference of "OP" plus the id is made up, with no operator contacted and no Pending
        // stage.
        a.balance -= net;
        t.status = "Success";
        t.opRef = "OP" + t.id;
        txns.put(t.id, t);
        return ok("Recharge Successful", "TransactionID", t.id, "NetAmount", money(net), "Balance", money(a.balance));
    }

    private JSONArray addMoney(Account a, JSONObject r) {
        double amount = amount(r.optString("Amount"));
        if (amount <= 0) return err("Enter Valid Amount");
        Txn t = newTxn(a, "W", amount);
        t.viaPg = true;
        t.status = "Pending";
        txns.put(t.id, t);
        return ok("Proceed to payment", "NetAmount", money(amount), "TransactionID", t.id);
    }

    private JSONArray pgStatus(Account a, JSONObject r, String kind) {
        Txn t = txns.get(r.optString("TransactionID"));
        if (t == null || !t.owner.equals(a.mobile) || !t.kind.equals(kind) || !t.viaPg) return err("Transaction not found");
        if (t.paid == null) return err("Payment pending");
        if (!t.paid) return err("Payment failed");
        return ok(kind.equals("R") ? "Recharge Successful" : "Amount added to wallet", "TransactionID", t.id,
                "Amount", money(t.amount), "Balance", money(a.balance));
    }

    private List<Entry> history(Account a) {
        List<Entry> out = new ArrayList<>();
        for (Txn t : txns.values())
            if (t.kind.equals("R") && t.owner.equals(a.mobile))
                out.add(new Entry(t.owner, t.time, row("Recharge " + t.status, "TransactionID", t.id,
                        "OperatorName", t.opName, "Amount", money(t.amount), "Number", t.number, "RechargeStatus", t.status,
                        "DateTime", STAMP.format(t.time), "APITransID", t.apiId, "OperatorRef", t.opRef,
                        "ServiceTypeID", t.type, "OperatorID", t.opId, "CircleID", t.circle)));
        return out;
    }

    private JSONArray redeem(Account a, JSONObject r) {
        int points;
        try {
            points = Integer.parseInt(r.optString("RedeemPoints").trim());
        } catch (NumberFormatException e) {
            return err("Enter Valid Points");
        }
        if (points < MIN_REDEEM) return err("Minimum " + MIN_REDEEM + " points can be redeemed");
        if (points > a.points) return err("You have only " + a.points + " points");
        double rupees = points * (double) RUPEES_PER_BLOCK / POINTS_BLOCK;
        a.points -= points;
        a.balance += rupees;
        LocalDateTime now = LocalDateTime.now();
        redemptions.add(new Entry(a.mobile, now, row("Redeemed", "RedeemPoints", String.valueOf(points),
                "Amount", money(rupees), "DateTime", STAMP.format(now))));
        return ok(points + " points redeemed for Rs. " + money(rupees), "MyRemainingPoints", String.valueOf(a.points),
                "Balance", money(a.balance));
    }

    private JSONArray refer(Account a, JSONObject r) {
        String name = r.optString("FriendName").trim(), mobile = r.optString("FriendNumber").trim();
        if (name.isEmpty()) return err("Enter Friend Name");
        if (!mobile.matches("\\d{10}")) return err("Enter Valid Mobile Number");
        if (accounts.containsKey(mobile)) return err("This number is already registered");
        int count = 0;
        for (Entry e : referrals) if (e.owner.equals(a.mobile)) count++;
        if (count >= MAX_REFERRAL) return err("You can refer at most " + MAX_REFERRAL + " friends");
        LocalDateTime now = LocalDateTime.now();
        referrals.add(new Entry(a.mobile, now, row("Referral", "ReferredName", name, "ReferredMobile", mobile,
                "ReferredEmail", r.optString("FriendEmail").trim(), "RefferalPoints", "0", "DateTime", STAMP.format(now))));
        return ok("Referral sent to " + name + ", share your code " + a.code);
    }

    private JSONArray dispute(Account a, JSONObject r) {
        String id = r.optString("TransactionID").trim(), comment = r.optString("Comment").trim();
        Txn t = txns.get(id);
        if (t == null || !t.owner.equals(a.mobile)) return err("Transaction not found");
        if (comment.isEmpty()) return err("Enter Comment");
        for (Entry e : disputes) if (e.row.optString("TransactionID").equals(id)) return err("Dispute already raised for " + id);
        LocalDateTime now = LocalDateTime.now();
        // In this stub nothing changes a dispute after it is raised, so it stays Open with the
        // remark "Under review".
        disputes.add(new Entry(a.mobile, now, row("Dispute", "TransactionID", id, "Message", comment,
                "Remark", "Under review", "DisputeStatus", "Open", "DateTime", STAMP.format(now))));
        return ok("Dispute raised for transaction " + id);
    }

    private JSONArray fundRequest(Account a, JSONObject r) {
        double amount = amount(r.optString("Amount"));
        String mode = r.optString("PaymentMode").trim();
        if (amount <= 0) return err("Enter Valid Amount");
        if (mode.isEmpty()) return err("Select Payment Mode");
        if (!mode.equals("Cash") && (r.optString("FromBankName").trim().isEmpty() || r.optString("ToBankName").trim().isEmpty()
                || r.optString("ChequeOrDDNumber").trim().isEmpty())) return err("Bank names and reference number are required");
        String id = "FR" + (1001 + fundRequests.size());
        fundRequests.add(row("Pending approval", "RequestID", id, "UserID", a.mobile, "Amount", money(amount),
                "PaymentMode", mode, "FromBankName", r.optString("FromBankName"), "ToBankName", r.optString("ToBankName"),
                "ChequeOrDDNumber", r.optString("ChequeOrDDNumber"), "ChequeDate", r.optString("ChequeDate"),
                "Remark", r.optString("Remark")));
        return ok("Fund request " + id + " submitted for approval", "RequestID", id);
    }

    // A page of rows in the date range (dd/MM/yyyy or dd-MM-yyyy), newest first; NoOfRecord is the page number from 0.
    private JSONArray page(List<Entry> list, Account a, JSONObject r) {
        LocalDate from = date(r.optString("DateFrom", r.optString("FromDate"))), to = date(r.optString("DateTo", r.optString("ToDate")));
        if (from == null || to == null) return err("Invalid Date");
        int start = Math.max(0, r.optInt("NoOfRecord")) * PAGE_SIZE;
        List<Entry> rows = new ArrayList<>();
        for (Entry e : list) {
            LocalDate d = e.time.toLocalDate();
            if (e.owner.equals(a.mobile) && !d.isBefore(from) && !d.isAfter(to)) rows.add(e);
        }
        rows.sort((x, y) -> y.time.compareTo(x.time));
        JSONArray out = new JSONArray();
        for (int i = start; i < Math.min(rows.size(), start + PAGE_SIZE); i++) out.put(rows.get(i).row);
        return out.length() > 0 ? out : err("No Record Found");
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.trim().replace('-', '/'), DateTimeFormatter.ofPattern("d/M/yyyy"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Account newAccount(String mobile, String name, String email, String password) {
        Account a = new Account();
        a.memberId = String.valueOf(nextMember++);
        a.code = "REF" + a.memberId;
        a.mobile = mobile;
        int sp = name.indexOf(' ');
        a.firstName = sp < 0 ? name : name.substring(0, sp);
        a.lastName = sp < 0 ? "" : name.substring(sp + 1).trim();
        a.email = email;
        a.password = password;
        a.pin = "0000";
        accounts.put(mobile, a);
        return a;
    }

    private Txn newTxn(Account a, String kind, double amount) {
        Txn t = new Txn();
        t.id = String.valueOf(nextTxn++);
        t.owner = a.mobile;
        t.kind = kind;
        t.amount = amount;
        t.apiId = "API" + t.id;
        return t;
    }

    private void seedTxn(Account a, String opId, String number, double amount, String circle, String status, LocalDateTime time) {
        String[] op = operator(opId);
        Txn t = newTxn(a, "R", amount);
        t.number = number;
        t.opId = op[0];
        t.opName = op[3];
        t.type = op[1];
        t.circle = circle;
        t.status = status;
        t.opRef = status.equals("Success") ? "OP" + t.id : "";
        t.time = time;
        txns.put(t.id, t);
    }

    private static LocalDateTime earlierToday(int minutes) {
        LocalDateTime t = LocalDateTime.now().withNano(0).minusMinutes(minutes);
        return t.toLocalDate().equals(LocalDate.now()) ? t : LocalDate.now().atStartOfDay();
    }

    // UserID is the mobile number; a MemberID or referral code also finds the account.
    private Account find(String id) {
        if (id == null || id.isEmpty()) return null;
        if (accounts.containsKey(id)) return accounts.get(id);
        for (Account a : accounts.values()) if (a.memberId.equals(id) || a.code.equalsIgnoreCase(id)) return a;
        return null;
    }

    private static double amount(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject row(String description, Object... kv) {
        JSONObject o = obj("Status", "0", "Description", description);
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONArray ok(String description, Object... kv) {
        return new JSONArray().put(row(description, kv));
    }

    static JSONArray err(String message) {
        return new JSONArray().put(obj("Status", "1", "Error Description", message));
    }
}
