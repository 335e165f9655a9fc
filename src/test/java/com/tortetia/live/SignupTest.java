/*
 * Drives sign-up and OTP verification against the server, whose issued OTPs are read through
 * StubServer.otpFor. The signUp helper fills and sends the form, then returns the intent that
 * starts RegistrationVerify. Several tests launch that intent to reach the verify screen. One test
 * walks the phone-state permission request, a missing OTP, a wrong OTP and a resend, then signs in
 * with the issued OTP. Other tests check that field checks stop the form before any OTP is issued,
 * that an already registered mobile is refused, and that both sign-in links open
 * SocialLoginActivity.
 */
package com.tortetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.tortetia.live.Activity.MainActivity;
import com.tortetia.live.Activity.RegistrationVerify;
import com.tortetia.live.Activity.SignupActivity;
import com.tortetia.live.Activity.SocialLoginActivity;
import com.tortetia.live.Utils.PrefManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Sign up (SignupActivity) and verify OTP (RegistrationVerify). */
public class SignupTest extends AppTestBase {

    @Before
    public void phone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void signUpAsksForAnOtpAndOpensVerifyWithTheEnteredDetails() {
        Intent verify = signUp("7400000001");
        assertEquals("OTP sent to 7400000001", ShadowToast.getTextOfLatestToast());
        // A non-null OTP shows the server received the request for this number.
        assertNotNull(StubServer.otpFor("7400000001"));
        assertEquals("Asha Rao", verify.getStringExtra("userName"));
        assertEquals("asha@example.com", verify.getStringExtra("userEmail"));
        assertEquals("secret1", verify.getStringExtra("userPass"));
        // The verify screen takes the mobile from the intent, so launching it with the same intent
        // must show the number.
        assertEquals("7400000001", text(launch(RegistrationVerify.class, verify), R.id.user_mobile));
    }

    @Test
    public void verifyRefusesWrongOtpResendsANewOneAndTheIssuedOneSignsInToHome() throws Exception {
        String mobile = "7400000002";
        // The permission is denied while the verify screen starts, so the screen asks for it. The
        // test then grants it and delivers the result by hand, using the request code of the last
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        RegistrationVerify verify = launch(RegistrationVerify.class, signUp(mobile));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) verify.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        verify.onRequestPermissionsResult(shadowOf(verify).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(verify).getNextStartedActivity(); // the permission dialog
        click(verify, R.id.signup);
        // An empty OTP is refused on the field without any wait.
        assertEquals("Six Digit OTP can't be blank", error(verify, R.id.input_otp));

        String first = StubServer.otpFor(mobile);
        // The wrong OTP is picked to differ from the issued one: "111111" if "000000" was issued,
        // otherwise "000000".
        type(verify, R.id.input_otp, first.equals("000000") ? "111111" : "000000");
        click(verify, R.id.signup);
        waitForToast("Invalid OTP");

        click(verify, R.id.resendOtp);
        waitForToast("OTP re-sent to " + mobile);
        // A resend must issue a new OTP, so the first one no longer applies.
        assertNotEquals(first, StubServer.otpFor(mobile));

        type(verify, R.id.input_otp, StubServer.otpFor(mobile));
        click(verify, R.id.signup);
        // NEW_TASK with CLEAR_TASK makes home the only screen in a new task, so back does not
        // return to verification.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, waitForStarted(verify, MainActivity.class).getFlags());
        HashMap<String, String> user = new PrefManager(verify).getUserDetails();
        assertEquals("356938035643809", user.get("imeiNo"));
        // getByInetAddress returns null unless one of this machine's interfaces has the address,
        // so the stored IP must be local.
        assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(user.get("ipAddress"))));
        assertEquals(mobile, user.get("userId"));
        assertEquals("secret1", user.get("password"));
        // Only the first word of "Asha Rao" is expected as the first name.
        assertEquals("Asha", user.get("firstName"));
        assertTrue(new PrefManager(verify).isLoggedIn());
    }

    @Test
    public void fieldChecksRefuseBeforeAnythingIsSent() {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Each fill also taps sign-up, and each case breaks one field while the others stay valid.
        // The order runs from name and a nine-digit mobile, through an email without a domain
        // ending and a blank password, to a mismatched confirmation.
        fill(activity, "", "7400000003", "asha@example.com", "secret1", "secret1");
        assertEquals("User Name can't be blank", error(activity, R.id.input_full_name));
        fill(activity, "Asha Rao", "740000000", "asha@example.com", "secret1", "secret1");
        assertEquals("Enter Valid Mobile Number", error(activity, R.id.input_mobile_number));
        fill(activity, "Asha Rao", "7400000003", "asha@example", "secret1", "secret1");
        assertEquals("Enter Valid Email", error(activity, R.id.input_emailId));
        fill(activity, "Asha Rao", "7400000003", "asha@example.com", "", "");
        assertEquals("Password can't be blank", error(activity, R.id.input_pass));
        fill(activity, "Asha Rao", "7400000003", "asha@example.com", "secret1", "secret2");
        assertEquals("Password and Confirm Password can't be match", error(activity, R.id.input_confirm_pass));

        assertNull(shadowOf(activity).getNextStartedActivity());
        // No OTP for this number means no check let the form reach the server.
        assertNull(StubServer.otpFor("7400000003"));
    }

    @Test
    public void registeredMobileIsRefusedWithTheServersError() {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // MOBILE is the seeded account, so this number is already registered.
        fill(activity, "Asha Rao", MOBILE, "asha@example.com", "secret1", "secret1");
        waitForToast("Mobile Number already registered");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signInLinkAndMenuItemOpenSignIn() {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        click(activity, R.id.signin);
        started(activity, SocialLoginActivity.class);

        activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // The menu item sits in the action bar, outside the content view, so it is looked up from
        // the window's decor view.
        TextView item = (TextView) activity.getWindow().getDecorView().findViewById(R.id.action_signup);
        assertEquals("Sign In", item.getText().toString());
        item.performClick();
        idle();
        started(activity, SocialLoginActivity.class);
    }

    /** Fills the sign-up form, sends it and returns the intent that opens RegistrationVerify. */
    private static Intent signUp(String mobile) {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        fill(activity, "Asha Rao", mobile, "asha@example.com", "secret1", "secret1");
        return waitForStarted(activity, RegistrationVerify.class);
    }

    /**
     * The helper types all five fields and taps sign-up, so every call is also a submit.
     */
    private static void fill(SignupActivity activity, String name, String mobile, String email, String pass, String confirm) {
        type(activity, R.id.input_full_name, name);
        type(activity, R.id.input_mobile_number, mobile);
        type(activity, R.id.input_emailId, email);
        type(activity, R.id.input_pass, pass);
        type(activity, R.id.input_confirm_pass, confirm);
        click(activity, R.id.signup);
    }

    /**
     * Toasts from replies arrive later, so the latest toast text is polled until it matches.
     */
    private static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
