/*
 * Robolectric tests for the forgot-password screen that is reached from login. sendsFromLogin goes
 * through the real navigation: it opens the login screen, taps "Forgot password", checks which
 * screen was started, builds it from that intent, types the e-mail and taps Next. Each test then
 * polls with waitFor until the server's answer shows as an alert dialog, and compares its message
 * with the registered-e-mail hint string. The second test uses a hyphenated domain label to show
 * that such an address gets past the client-side check and reaches the server.
 */
package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.provider.FirebaseInitProvider;
import com.pelneno.UChatPay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.function.BooleanSupplier;

/** Forgot password (login > "Forgot password"). An e-mail the server does not know is refused with the registered-e-mail hint. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordBaseActivityTest {

    @Test
    public void unknownEmailIsRefusedWithTheRegisteredEmailHint() throws Exception {
        ForgotPasswordBaseActivity screen = sendsFromLogin("nobody@mail.example");

        // The server's answer arrives asynchronously, so the test polls until a dialog exists
        // before reading its message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.getString(R.string.plz_enter_email_registered_with_zapp),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anEmailWithAHyphenatedDomainLabelIsSentToTheServer() throws Exception {
        ForgotPasswordBaseActivity screen = sendsFromLogin("nobody@mail.my-domain.example");

        // a valid address reaches the server, which answers that it is not registered
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.getString(R.string.plz_enter_email_registered_with_zapp),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** From the login screen the user opens "Forgot password", types the e-mail and taps Next. */
    private static ForgotPasswordBaseActivity sendsFromLogin(String email) {
        // Build.TAGS reports release-keys, as it does on a production build.
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.pelneno.UChatPay.firebaseinitprovider"); // as Android does at start
        // The permissions are granted before the login screen is built, so its startup finds them
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivityChatNew login = Robolectric.buildActivity(LoginActivityChatNew.class).setup().get();
        login.findViewById(R.id.txt_forgot_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // The link must start ForgotPasswordBaseActivity itself; the screen is then built from
        // this same intent.
        assertEquals(ForgotPasswordBaseActivity.class.getName(), next.getComponent().getClassName());

        ForgotPasswordBaseActivity screen = Robolectric.buildActivity(ForgotPasswordBaseActivity.class, next).setup().get();
        // Idling lets work posted during setup run before the e-mail is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.txt_email)).setText(email);
        screen.findViewById(R.id.bnt_next).performClick();
        return screen;
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds in all), idling the main looper each
     * time so that callbacks posted by the background reply get to run.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails with "timed out"
        // instead of passing silently.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
