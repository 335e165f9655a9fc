/*
 * Tests the contact screen. With a signed-in user and stored company details, it shows the details
 * the stub server returns and loads the logo through Glide. A tap on the mobile number places a
 * call only once CALL_PHONE is granted. Without a signed-in user the server's refusal is shown in
 * a snackbar and the name stays empty.
 */
package com.tortetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.tortetia.live.Activity.ContactUs;
import com.tortetia.live.Utils.PrefManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ContactUsTest extends AppTestBase {

    @Test
    public void companyDetailsLogoAndCall() throws Exception {
        signIn();
        // The logo URL points at the stub server's port so Glide can fetch it.
        new PrefManager(RuntimeEnvironment.getApplication()).createCompanyDetails("Recharge Demo",
                "http://localhost:8089/logo.png", "");
        final ContactUs a = launch(ContactUs.class, null);
        final ImageView logo = (ImageView) a.findViewById(R.id.company_logo);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the server's name and Glide's drawable, since they arrive
                // separately.
                return text(a, R.id.company_name).length() > 0 && logo.getDrawable() instanceof GlideDrawable;
            }
        });
        screenshot(a, "ContactUs");
        assertEquals("Recharge Demo", text(a, R.id.company_name));
        assertEquals("9000000000", text(a, R.id.mobile_number));
        assertEquals("support@example.com", text(a, R.id.email_id));
        assertEquals("0120-0000000", text(a, R.id.fax_no));
        assertEquals("http://localhost:8089", text(a, R.id.web_address));
        assertEquals("1 Demo Street, Demo City", text(a, R.id.address));

        click(a, R.id.mobile_number);
        // Without the permission the tap starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(a, R.id.mobile_number);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000000", call.getDataString());
    }

    @Test
    public void serverRefusalIsShown() {
        // No signIn here, so the request carries no valid credentials.
        ContactUs a = launch(ContactUs.class, null);
        assertEquals("Invalid UserID or Password", waitForSnackbar(a));
        assertEquals("", text(a, R.id.company_name));
    }
}
