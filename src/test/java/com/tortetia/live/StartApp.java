/*
 * Runs the app from its first screen through sign-in to home. At each of the three screens it
 * saves a screenshot and prints the visible texts. Each screen's work is awaited before its
 * capture. The splash is awaited until the logo has a drawable, and home until the wallet balance
 * shows. The started intents are launched by hand, because Robolectric only records starts.
 */
package com.tortetia.live;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetia.live.Activity.MainActivity;
import com.tortetia.live.Activity.SocialLoginActivity;
import com.tortetia.live.Activity.SplashScreen;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start: the app from its launcher on the stand-in server, one PNG and a text dump per screen. */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Any drawable counts here, which is enough for the capture to show the logo.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) splash.findViewById(R.id.company_icon)).getDrawable() != null;
            }
        });
        show(splash, "1-splash");

        SocialLoginActivity login = launch(SocialLoginActivity.class, waitForStarted(splash, SocialLoginActivity.class));
        type(login, R.id.input_mobile_number, MOBILE);
        type(login, R.id.input_pass, PASSWORD);
        show(login, "2-sign-in");
        click(login, R.id.signin_btn);

        final MainActivity home = launch(MainActivity.class, waitForStarted(login, MainActivity.class));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The balance text containing a "1" is taken as the sign that the wallet balance
                // has loaded.
                return text(home, R.id.wallet_balance).contains("1");
            }
        });
        show(home, "3-home");
    }

    private static void show(Activity activity, String name) throws Exception {
        // This prints the screen's class name with what screenshot returns, then the screen's
        // texts.
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + screenshot(activity, name));
        dump(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth-first and skips each invisible view together with its children. It
     * prints every non-empty TextView text, including subclasses such as buttons and edit fields.
     */
    private static void dump(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
