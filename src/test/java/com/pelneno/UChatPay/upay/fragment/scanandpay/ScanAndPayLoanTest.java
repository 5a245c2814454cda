/*
 * Simulates scanning a lender's QR: scan puts the QR text and the user into BaseActivity's static
 * fields, then opens PostMainActivity on its scan-and-pay fragment. The fee test reads the
 * prefilled amount, confirms, and types a six-digit PIN on the keypad. It then checks that the
 * balance fell by 15.00. The repayment test taps the first listed loan, whose amount exceeds the
 * user's balance, and checks that a bottom sheet appears and the balance is unchanged. scan sets
 * all static fields before starting the screen, and AppProcess.fresh resets process state after
 * each test.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Pay a loan by the lender's QR: "AF" pays the application fee, "RP" lists the loans to repay. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndPayLoanTest {

    /** The user signs in (the login keeps the user name) and scans the lender's QR. */
    private static PostMainActivity scan(String user, String qr) throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        WalletScreens.signIn(app, user);
        // Assigned after signIn so the static user name is this test's user whatever signIn leaves
        // in it.
        BaseActivity.user_name = user;
        BaseActivity.checkPowStatus = ""; // a fresh app start: no campaign pop-up left pending by an earlier payment
        // The scanned text is handed over in a static field rather than an intent extra.
        BaseActivity.qrCodeResult = qr;
        return WalletScreens.start(PostMainActivity.class, new Intent(app, PostMainActivity.class).putExtra("key_fragment", "scan_and_fragment"));
    }

    @After
    public void freshUtility() {
        AppProcess.fresh(); // its one-tap-a-second guard keeps this test's clock; a new app start has none
    }

    @Test
    public void applicationFeeByQrWithPin() throws Exception {
        PostMainActivity activity = scan("alicetan", "AF,ISERVE");
        // Captured after the screen opens and before paying, so the later difference is this
        // payment alone.
        double before = WalletScreens.account().getDouble("available_balance");
        // The fee is already in the amount field; nothing in the test types it.
        assertEquals("15.00", ((TextView) activity.findViewById(R.id.edtAmount)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the user takes a moment; the button takes one tap a second
        activity.findViewById(R.id.btn_next).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work from the confirm click so the PIN dialog is the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog pin = ShadowDialog.getLatestDialog();
        // Taps the keys one to six in order, one click each, which enters a six-digit PIN.
        for (int key : new int[] {R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn, R.id.five_btn, R.id.six_btn}) {
            pin.findViewById(key).performClick();
        }
        pin.findViewById(R.id.submit_pin).performClick();

        // Waits for the success text as well as the done fragment, so the wait cannot end on the
        // fragment alone.
        WalletScreens.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ScanAndPayDoneFragmentView
                && "Payment Successful".contentEquals(((TextView) activity.findViewById(R.id.txt_transfer_text)).getText()));
        assertEquals("Payment Successful", ((TextView) activity.findViewById(R.id.txt_transfer_text)).getText().toString());
        // The 0.001 delta absorbs double rounding: for example, 100.00 before must read 85.00
        // after.
        assertEquals(before - 15.00, WalletScreens.account().getDouble("available_balance"), 0.001);
    }

    @Test
    public void repaymentAboveTheBalanceOffersTopUpInstead() throws Exception {
        PostMainActivity activity = scan("boblim", "RP,ISERVE");
        RecyclerView loans = activity.findViewById(R.id.reclycle_loan_list);
        // The loan list fills after the screen starts, so the test waits for a first child before
        // reading it.
        WalletScreens.waitFor(() -> loans.getChildCount() > 0);
        View first = loans.getChildAt(0);
        assertEquals("Agreement Number: AGR-2001", ((TextView) first.findViewById(R.id.txt_loan_ref)).getText().toString());
        double before = WalletScreens.account().getDouble("available_balance");

        first.performClick(); // RM 500.00, more than bob has
        shadowOf(Looper.getMainLooper()).idle();
        // The bottom sheet is looked up by this literal tag string, and its presence is the top-up
        // offer.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ActionBottomDialogFragment.TAG"));
        // An unchanged balance shows that the click paid nothing.
        assertEquals(before, WalletScreens.account().getDouble("available_balance"), 0.001);
    }
}
