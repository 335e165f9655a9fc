/*
 * Drives the splash and sign-in screens under Robolectric. Before each test the phone-state
 * permission is granted and a device id is set, which sign-in is expected to store. The splash
 * tests check where the splash goes with and without a stored user. They also check that it waits
 * for the network and still moves on when the logo request fails. Each splash test waits for Glide
 * to finish the logo. The sign-in tests cover stored preferences on success and the server's error
 * on a wrong password. They also cover local field checks and the sign-up link.
 */
package com.tortetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.tortetia.live.Activity.MainActivity;
import com.tortetia.live.Activity.SignupActivity;
import com.tortetia.live.Activity.SocialLoginActivity;
import com.tortetia.live.Activity.SplashScreen;
import com.tortetia.live.Controller.AppController;
import com.tortetia.live.Utils.PrefManager;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Start (SplashScreen) and sign in (SocialLoginActivity). */
public class SignInTest extends AppTestBase {

    /**
     * This is the device id the telephony shadow reports, and signInStoresTheUserAndOpensHome
     * expects it in the stored user.
     */
    private static final String IMEI = "356938035643809";

    @Before
    public void phone() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Without the permission grant above, the app could not read this id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
    }

    @Test
    public void splashShowsCompanyLogoAndCopyrightThenOpensSignInWhenNoUserIsStored() {
        // setup() takes the activity through create, start and resume, so the splash begins its
        // work at once.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitForStarted(splash, SocialLoginActivity.class);
        assertEquals("Copyright 2024 Recharge Demo. All rights reserved.", text(splash, R.id.copy_right));
        // The logo URL is expected to be saved in preferences from the splash's reply.
        assertEquals("http://localhost:8089/logo.png", new PrefManager(splash).getKeyComLogo());
        logoShown(splash);
    }

    // Waits for Glide to show the logo, so no load runs on into the next test.
    private static void logoShown(final SplashScreen splash) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) splash.findViewById(R.id.company_icon)).getDrawable() instanceof GlideDrawable;
            }
        });
    }

    @Test
    public void splashGoesOnOnceOnlineAndWhenTheLogoRequestFails() {
        network(false);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // While offline, the splash must not move on.
        assertNull(shadowOf(splash).getNextStartedActivity());
        network(true);
        // The connectivity broadcast is sent by hand after turning the network on, so a splash
        // that listens for it can react.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForStarted(splash, SocialLoginActivity.class);
        logoShown(splash);

        // Nothing listens on port 1 of localhost, so the logo request fails. A new splash must
        // still reach sign-in.
        AppController.domainName = "http://localhost:1/api/AppService.aspx";
        waitForStarted(Robolectric.buildActivity(SplashScreen.class).setup().get(), SocialLoginActivity.class);
    }

    @Test
    public void splashOpensHomeWhenAUserIsStored() {
        signIn();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitForStarted(splash, MainActivity.class);
        logoShown(splash);
    }

    @Test
    public void signInStoresTheUserAndOpensHome() {
        SocialLoginActivity login = Robolectric.buildActivity(SocialLoginActivity.class).setup().get();
        type(login, R.id.input_mobile_number, MOBILE);
        type(login, R.id.input_pass, PASSWORD);
        click(login, R.id.signin_btn);
        waitForStarted(login, MainActivity.class);

        // PrefManager returns the stored user as a map keyed by these names.
        HashMap<String, String> user = new PrefManager(login).getUserDetails();
        assertEquals(MOBILE, user.get("userId"));
        assertEquals(PASSWORD, user.get("password"));
        assertEquals("Demo", user.get("firstName"));
        assertEquals("1001", user.get("memberId"));
        assertEquals(IMEI, user.get("imeiNo"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStoresNothing() {
        SocialLoginActivity login = Robolectric.buildActivity(SocialLoginActivity.class).setup().get();
        type(login, R.id.input_mobile_number, MOBILE);
        type(login, R.id.input_pass, "wrong");
        click(login, R.id.signin_btn);
        assertEquals("Invalid Mobile Number or Password", waitForSnackbar(login));
        assertFalse(new PrefManager(login).isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void fieldChecksRefuseShortMobileAndBlankPassword() {
        SocialLoginActivity login = Robolectric.buildActivity(SocialLoginActivity.class).setup().get();
        // Nine digits are one too few, so the mobile field is refused before the password is
        // looked at.
        type(login, R.id.input_mobile_number, "987654321");
        type(login, R.id.input_pass, PASSWORD);
        click(login, R.id.signin_btn);
        assertEquals("Enter Valid Mobile Number", error(login, R.id.input_mobile_number));

        type(login, R.id.input_mobile_number, MOBILE);
        // A single space counts as blank.
        type(login, R.id.input_pass, " ");
        click(login, R.id.signin_btn);
        assertEquals("Password can't be blank", error(login, R.id.input_pass));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpLinkOpensSignUp() {
        SocialLoginActivity login = Robolectric.buildActivity(SocialLoginActivity.class).setup().get();
        click(login, R.id.signup_link);
        started(login, SignupActivity.class);
    }
}
