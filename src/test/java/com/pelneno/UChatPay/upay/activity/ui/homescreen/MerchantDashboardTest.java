/*
 * Drives one merchant session against a running server whose host comes from the uchatpay.server
 * system property. WalletScreens.merchantLogsIn returns the dashboard and leaves the session's
 * bearer token in PrefManager. The status helper replays that token against /api/account/dt, so
 * the server's answer can be checked before and after the UI actions. The steps must run in order:
 * check the token, open the QR screen, then log out and wait for the login screen before checking
 * the token again.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.LoginActivityChatNew;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** A merchant account logs in, gets the merchant dashboard, opens its QR screen and logs out. */
@RunWith(RobolectricTestRunner.class)
public class MerchantDashboardTest {

    @Test
    public void merchantLoginOpensDashboardAndLogoutEndsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MerchantDashboardActvityView dashboard = WalletScreens.merchantLogsIn(app);
        // Read before logout so that the same token can be replayed once the app has ended the
        // session.
        String token = PrefManager.getPassaccessToken();
        // A 200 here shows the session is live before any UI action, so the later 401 can only
        // come from the logout.
        assertEquals(200, status(token));
        assertEquals("kopimerchant", ((TextView) dashboard.findViewById(R.id.merchant_name)).getText().toString());

        dashboard.findViewById(R.id.scan_and_pay_btn).performClick();
        // getNextStartedActivity removes the intent from the queue, so the later logout check sees
        // only the login screen's launch.
        Intent qr = shadowOf(app).getNextStartedActivity();
        assertEquals(PostMainActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("qr_code_fragment", qr.getStringExtra("key_fragment"));

        dashboard.findViewById(R.id.rl_logout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Logout?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout finishes asynchronously, so the test polls with peek, which leaves the intent
        // queued for the assertion below.
        WalletScreens.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivityChatNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        // the server's answer is a plain logout: no "connection problem" message
        assertNotEquals(app.getString(R.string.connection_problem_try_again_later), ShadowToast.getTextOfLatestToast());
        // A 401 for the old token shows the server revoked it, not just the app forgetting it.
        assertEquals(401, status(token));
    }

    private static int status(String token) throws Exception {
        // A default GET with the bearer header; getResponseCode returns the status without
        // throwing on 401.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("uchatpay.server") + "/api/account/dt").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        return c.getResponseCode();
    }
}
