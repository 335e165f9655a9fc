/*
 * Drives the change-password and change-PIN screens against the stub server, each on an account
 * registered with its own mobile number. A wrong old value must bring a snackbar; for the password
 * it must also leave the user signed in. A correct one changes the credential on the server, which
 * the tests confirm by calling the backend directly or by signing in again. A last test checks
 * that local field checks stop a submission with no request sent.
 */
package com.tortetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.tortetia.live.Activity.ChangePassword;
import com.tortetia.live.Activity.ChangePin;
import com.tortetia.live.Activity.MainActivity;
import com.tortetia.live.Activity.SocialLoginActivity;
import com.tortetia.live.Utils.PrefManager;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Change password (ChangePassword) and change PIN (ChangePin), on fresh accounts (new accounts get PIN 0000). */
public class ChangeCredentialsTest extends AppTestBase {

    @Before
    public void phone() {
        // Granted before each test, so every screen here runs with the phone-state permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void changePasswordRefusesWrongOldThenChangesItAndSignsOut() throws Exception {
        // A number used by no other test, so register does not collide with another test's
        // account.
        String mobile = "7400000011";
        register(mobile, "pw1");
        final ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        submit(screen, R.id.input_oldpassword, "nope", R.id.input_newpass, "pw2", R.id.input_confirmpass, "pw2",
                R.id.btn_changePass);
        assertEquals("Old Password is incorrect", waitForSnackbar(screen));
        // A refused change leaves the user signed in.
        assertTrue(new PrefManager(screen).isLoggedIn());

        submit(screen, R.id.input_oldpassword, "pw1", R.id.input_newpass, "pw2", R.id.input_confirmpass, "pw2",
                R.id.btn_changePass);
        // On success the screen starts the login screen, which is launched from that intent to
        // sign in with the new password.
        SocialLoginActivity login = launch(SocialLoginActivity.class, waitForStarted(screen, SocialLoginActivity.class));
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(new PrefManager(screen).isLoggedIn());
        // Status "1" for the old password shows the server no longer accepts it.
        assertEquals("1", call("MethodName", "GetLoginDetails", "UserID", mobile, "Password", "pw1").getString("Status"));

        type(login, R.id.input_mobile_number, mobile);
        type(login, R.id.input_pass, "pw2");
        click(login, R.id.signin_btn);
        waitForStarted(login, MainActivity.class);
    }

    @Test
    public void changePinRefusesWrongOldThenChangesIt() throws Exception {
        String mobile = "7400000012";
        register(mobile, "pw1");
        final ChangePin screen = Robolectric.buildActivity(ChangePin.class).setup().get();
        submit(screen, R.id.input_oldpin, "9999", R.id.input_newpin, "4321", R.id.input_confirmpin, "4321",
                R.id.btn_changePin);
        assertEquals("Old PIN is incorrect", waitForSnackbar(screen));

        // New accounts start with PIN 0000, so that is the right old PIN.
        submit(screen, R.id.input_oldpin, "0000", R.id.input_newpin, "4321", R.id.input_confirmpin, "4321",
                R.id.btn_changePin);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("PIN changed successfully", ShadowToast.getTextOfLatestToast());
        // An old PIN of 4321 is accepted only if the change reached the server; the JSON is the
        // failure message.
        JSONObject again = call("MethodName", "ChangeMyPIN", "UserID", mobile, "Password", "pw1",
                "OldPIN", "4321", "NewPIN", "4321");
        assertEquals(again.toString(), "0", again.getString("Status"));
    }

    @Test
    public void fieldChecksRefuseBeforeSending() {
        // The locally stored account is enough, as none of these checks reaches the server.
        signIn();
        ChangePassword password = Robolectric.buildActivity(ChangePassword.class).setup().get();
        submit(password, R.id.input_oldpassword, "", R.id.input_newpass, "a", R.id.input_confirmpass, "a", R.id.btn_changePass);
        assertEquals("Enter Old Password", error(password, R.id.input_oldpassword));
        submit(password, R.id.input_oldpassword, "x", R.id.input_newpass, "", R.id.input_confirmpass, "", R.id.btn_changePass);
        assertEquals("Enter New Password", error(password, R.id.input_newpass));
        submit(password, R.id.input_oldpassword, "x", R.id.input_newpass, "a", R.id.input_confirmpass, "b", R.id.btn_changePass);
        // A mismatch is shown in a snackbar, not as a field error.
        assertEquals("New Password and Confirm Password not match", waitForSnackbar(password));

        ChangePin pin = Robolectric.buildActivity(ChangePin.class).setup().get();
        submit(pin, R.id.input_oldpin, "", R.id.input_newpin, "1", R.id.input_confirmpin, "1", R.id.btn_changePin);
        assertEquals("Enter Old Pin", error(pin, R.id.input_oldpin));
        submit(pin, R.id.input_oldpin, "1", R.id.input_newpin, "", R.id.input_confirmpin, "", R.id.btn_changePin);
        assertEquals("Enter New Pin", error(pin, R.id.input_newpin));
        submit(pin, R.id.input_oldpin, "1", R.id.input_newpin, "12", R.id.input_confirmpin, "21", R.id.btn_changePin);
        assertEquals("New Pin and Confirm Pin not match", waitForSnackbar(pin));
        // No toast and no finishing show that no change went through.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isFinishing());
    }

    /**
     * Types the three fields in order, then clicks; each step idles the main looper.
     */
    private static void submit(Activity screen, int oldId, String old, int newId, String value, int confirmId,
                               String confirm, int button) {
        type(screen, oldId, old);
        type(screen, newId, value);
        type(screen, confirmId, confirm);
        click(screen, button);
    }
}
