/*
 * Logs bob in through the login API, stores the returned token in PrefManager, and registers a
 * plain activity as the active context of both base classes. Scans therefore run without the real
 * wallet home. scan puts the QR text in the static scan result and opens PostMainActivity on
 * scan-and-pay, and the local waitFor polls the main looper until a condition holds. The test
 * scans a reload QR made unique per run and checks the receipt. It then scans the same QR again
 * and expects a refusal dialog with no fragment shown.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay;

import static com.pelneno.UChatPay.upay.WalletScreens.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.utility.AppConstants;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.function.BooleanSupplier;

/** Scanning a reload merchant's "UMA" QR moves its cash value into the wallet and shows the receipt. */
@RunWith(RobolectricTestRunner.class)
public class ScanReloadMerchantTest {

    private Application app;

    @Before
    public void logInAsBob() throws Exception {
        ShadowBuild.setTags("release-keys");
        app = RuntimeEnvironment.getApplication();
        // the session the chat login leaves behind: the wallet's bearer token
        String body = call("/api/uchatpay/login", "login_by=1&uun=boblim&up=secret123", null);
        new PrefManager(app).setPassaccessToken(new JSONObject(body).getString("access_token"));
        // the wallet home the user scans from stays the app's active screen
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Each base class keeps its own active context, so both are set to the same activity.
        BaseActivityChat.setActiveContext(home);
        BaseActivity.setActivecontext(home);
    }

    private PostMainActivity scan(String qr) {
        BaseActivity.qrCodeResult = qr;
        // The fragment is chosen through the AppConstants keys here rather than literal strings.
        Intent intent = new Intent(app, PostMainActivity.class).putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getSCAN_AND_PAY_FRAGMENT());
        PostMainActivity activity = Robolectric.buildActivity(PostMainActivity.class, intent).setup().get();
        // Runs the work posted during setup before the caller starts waiting.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Polls up to 200 times, idling the looper and then sleeping 50 ms, about 10 seconds in all.
     * The sleep lets work on other threads progress between idles. It returns the final check, so
     * callers assert on the result.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    @Test
    public void reloadQrCreditsWalletAndShowsReceipt() throws Exception {
        // System.nanoTime makes the QR text differ between runs, so a code used by an earlier run
        // cannot cause the already-used refusal on the first scan.
        String qr = "UMA,M1001-20-" + System.nanoTime();
        PostMainActivity activity = scan(qr);
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ScanAndPayReloadDoneFragmentView));
        // One more idle after the fragment appears lets its fields be filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("RM 20.00", ((TextView) activity.findViewById(R.id.txt_amount)).getText().toString());
        assertEquals("Kopi Corner", ((TextView) activity.findViewById(R.id.txt_phone_number)).getText().toString());
        // A non-empty reference number shows the stored transfer response belongs to a completed
        // reload.
        assertTrue(new JSONObject(BaseActivity.transferDoneJSON).getJSONObject("data").getString("reference_number").length() > 0);

        // the same QR a second time is refused and no receipt is shown
        PostMainActivity again = scan(qr);
        // The refusal comes as an alert dialog, so this wait is on the dialog rather than a
        // fragment.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("This reload QR code has already been used.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A null container fragment means the second scan added no receipt and no other fragment.
        assertNull(again.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
