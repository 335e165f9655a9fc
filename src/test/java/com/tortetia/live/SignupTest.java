package com.tortetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.tortetia.live.Activity.SignupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignupTest extends AppTestBase {

    @Test
    public void mismatchedConfirmPasswordIsRefusedAndNothingIsSent() {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(activity, R.id.input_full_name, "Asha Rao");
        type(activity, R.id.input_mobile_number, "9000000001");
        type(activity, R.id.input_emailId, "asha@example.com");
        type(activity, R.id.input_pass, "secret1");
        type(activity, R.id.input_confirm_pass, "secret2");
        click(activity, R.id.signup);

        assertEquals("Password and Confirm Password can't be match",
                ((EditText) activity.findViewById(R.id.input_confirm_pass)).getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
