/*
 * Pays a merchant from alice's wallet home. A merchant QR is placed in the static scan result,
 * PostMainActivity opens on scan-and-pay, and the test waits for the merchant name before typing
 * 12.50. It checks and accepts the confirm dialog, enters the PIN, and waits for the done
 * fragment. It then compares balances and the static transfer status. Last, the Done button must
 * start the wallet home activity.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Scan a merchant's QR, enter an amount, confirm with the transaction PIN and get the receipt. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndPayMerchantTest {

    private Application app;

    @Before
    public void alicesWalletHome() throws Exception {
        ShadowBuild.setTags("release-keys");
        app = RuntimeEnvironment.getApplication();
        walletHome(app, "alicetan");
    }

    @Test
    public void payMerchantByQrWithPin() throws Exception {
        // Read before the scan so the final comparison covers exactly this payment.
        double before = balance();
        BaseActivity.qrCodeResult = "2,M1001,Kopi Corner";
        Intent intent = new Intent(app, PostMainActivity.class).putExtra("key_fragment", "scan_and_fragment");
        PostMainActivity activity = Robolectric.buildActivity(PostMainActivity.class, intent).setup().get();
        TextView merchant = activity.findViewById(R.id.txt_title_menu);
        // The merchant name is awaited so that no input is typed before the screen shows the
        // scanned merchant.
        assertTrue(waitFor(() -> merchant.getText().toString().equals("Kopi Corner")));

        ((EditText) activity.findViewById(R.id.edtAmount)).setText("12.50");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the user takes a moment to type
        // On this screen the button id is next, not btn_next as in the loan flow.
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestAlertDialog returns the most recent AlertDialog, which is why the idle above
        // must first let the click show the dialog.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Make your payment", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        enterPin(ShadowDialog.getLatestDialog());

        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ScanAndPayDoneFragmentView));
        // For example, a balance of 100.00 must read 87.50 afterwards.
        assertEquals(before - 12.50, balance(), 0.001);
        assertEquals("SUCCESS", BaseActivity.checkTransfer);
        activity.findViewById(R.id.btn_confirm).performClick(); // Done: back to the wallet home
        // Robolectric records the started activity instead of launching it, so the test compares
        // the recorded intent's class name.
        assertEquals(HomeScreenActivityViewNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
