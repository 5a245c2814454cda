/*
 * The test signs up a fresh user on the server over plain HTTP and asks for a password reset
 * through the ForgotPassword screen. It then checks through the login API that the old password is
 * refused.
 */
package com.pelneno.UChatPay.upay.activity.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.WalletScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Old wallet login: reset a forgotten password (resending the activation e-mail: OldWalletLoginTest). */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordResendEmailTest {

    private String id;

    @Before
    public void aRegisteredUser() throws Exception {
        ShadowBuild.setTags("release-keys");
        // Ids come from nanoTime modulo 1000000 without padding, for example fp42 or fp123456, so
        // reruns do not collide with an earlier account. The phone number likewise ends with up to
        // seven digits after 6017.
        id = "fp" + (System.nanoTime() % 1000000);
        assertEquals(200, post("/api/auth/signup-uchatpay", "uchat_id=" + id + "&up=secret123&ue=" + id + "@mail.example&umn=6017" + (System.nanoTime() % 10000000)));
    }

    /** Types the e-mail, confirms "Are you sure?" and returns the answer the screen shows. */
    private static String submit(BaseActivity screen, String email) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        screen.findViewById(R.id.nextButton).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation stays the latest alert until another one replaces it, so this waits for
        // the next alert, whose message is the server's answer.
        WalletScreens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != sure);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void forgotPasswordResetsThePassword() throws Exception {
        ForgotPassword screen = WalletScreens.start(ForgotPassword.class, null);
        String answer = submit(screen, id + "@mail.example");
        // Passing the answer as the message puts the screen's text in the failure report.
        assertTrue(answer, answer.startsWith("We have sent you an password reset email"));
        // the old password no longer signs in
        assertEquals(401, post("/api/uchatpay/login", "login_by=1&uun=" + id + "&up=secret123"));
    }

    private static int post(String path, String form) throws Exception {
        // The host comes from the uchatpay.server system property, and setDoOutput makes the
        // request a POST with the form as its body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("uchatpay.server") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
        // getResponseCode returns 4xx codes such as 401 without throwing, so a refused login is
        // reported as a number.
        return c.getResponseCode();
    }
}
