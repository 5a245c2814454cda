/*
 * Drives the wallet's transfer screen in Robolectric as alicetan. Each test reaches the recipient
 * field in one of two ways: through a scan result planted in the static BaseActivity.qrCodeResult,
 * or through the transfer_fragment extra. It then fills amount and reference with typeAndConfirm
 * and checks what follows the confirm tap. Success paths wait for the PIN pad, enter the PIN and
 * expect UpayTransferFragmentView, with a receipt checked by assertReceipt and a balance lowered
 * by exactly the amount. Refusal paths check the bottom sheet, alert or toast shown and that
 * balance() has not moved.
 */
package com.pelneno.UChatPay.upay.fragment.upaytransfer;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Transfer to another user found by scanning their QR or by phone number, confirmed with the transaction PIN; its refusals. */
@RunWith(RobolectricTestRunner.class)
public class UpayTransferByQrTest {

    private Application app;

    /**
     * Runs before every test, so each starts from alicetan's wallet home with the build tags
     * already set.
     */
    @Before
    public void alicesWalletHome() throws Exception {
        ShadowBuild.setTags("release-keys");
        app = RuntimeEnvironment.getApplication();
        walletHome(app, "alicetan");
    }

    private PostMainActivity scanBobsQr() throws Exception {
        // The static scan result must be in place before the activity is built and set up, so that
        // the screen finds it when it starts.
        BaseActivity.qrCodeResult = "1,boblim";
        Intent intent = new Intent(app, PostMainActivity.class).putExtra("key_fragment", "scan_and_fragment");
        PostMainActivity activity = Robolectric.buildActivity(PostMainActivity.class, intent).setup().get();
        EditText recipient = activity.findViewById(R.id.edt_phone_upay_id);
        // waitFor's boolean is asserted, so the helper fails the test if the recipient never shows
        // boblim instead of returning a half-loaded screen.
        assertTrue(waitFor(() -> recipient.getText().toString().equals("boblim")));
        return activity;
    }

    /**
     * Uses the fixed reference "Lunch" that assertReceipt later expects, so the two helpers must
     * change together.
     */
    private static void typeAndConfirm(PostMainActivity activity, String amount) {
        ((EditText) activity.findViewById(R.id.edtAmount)).setText(amount);
        ((EditText) activity.findViewById(R.id.edt_reference)).setText("Lunch");
        // Advances the main looper clock two seconds, so delayed work posted after the text
        // changes runs before confirm is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.btn_confirm).performClick();
        // Drains what the click posted to the main thread, so callers see its immediate result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void transferToScannedUserWithPin() throws Exception {
        // Read before anything is sent: with 100.00 here, the transfer of 25.00 must leave exactly
        // 75.00, within the 0.001 tolerance for double rounding.
        double before = balance();
        PostMainActivity activity = scanBobsQr();
        typeAndConfirm(activity, "25.00");

        // the server checks the transfer, then the PIN pad asks for the transaction PIN
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.submit_pin) != null));
        enterPin(ShadowDialog.getLatestDialog());

        // The receipt fragment replacing the container is the sign that the server accepted the
        // PIN.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UpayTransferFragmentView));
        assertEquals(before - 25.00, balance(), 0.001);
        assertReceipt(activity, "RM 25.00");
    }

    @Test
    public void transferByPhoneNumberSendsItsCountryCode() throws Exception {
        double before = balance();
        // Opens the transfer form directly rather than through a scan, so the recipient comes only
        // from the typed number.
        PostMainActivity activity = start(PostMainActivity.class, new Intent(app, PostMainActivity.class).putExtra("key_fragment", "transfer_fragment"));
        activity.findViewById(R.id.miles).performClick();
        ((EditText) activity.findViewById(R.id.edt_phone_upay_id)).setText("0198765432");
        typeAndConfirm(activity, "12.00");

        // the server knows no phone number without its country code; with "+6" in front it finds bob and the PIN is asked
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.submit_pin) != null));
        enterPin(ShadowDialog.getLatestDialog());
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UpayTransferFragmentView));
        assertEquals(before - 12.00, balance(), 0.001);
        assertReceipt(activity, "RM 12.00");
    }

    /**
     * Each receipt field is read from the activity after the fragment switch. The Ref ID check
     * uses matches, so the whole text must be "Ref ID : " followed by one or more non-space
     * characters.
     */
    private static void assertReceipt(PostMainActivity activity, String amount) {
        assertEquals("Fund Transfer Successful", ((TextView) activity.findViewById(R.id.txt_transfer_text)).getText().toString());
        assertEquals(amount, ((TextView) activity.findViewById(R.id.txt_amount)).getText().toString());
        assertEquals("Lunch", ((TextView) activity.findViewById(R.id.txt_reference)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.txt_ref)).getText().toString().matches("Ref ID : \\S+"));
    }

    @Test
    public void amountAboveBalanceOffersTopUpAndSendsNothing() throws Exception {
        double before = balance();
        PostMainActivity activity = scanBobsQr();
        // The integer part of the balance plus 100 is always above the balance: 80.50 gives "180".
        typeAndConfirm(activity, String.valueOf((int) before + 100));
        // Checked right after typeAndConfirm's idle without waiting, so the top-up sheet must be
        // added synchronously under that tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ActionBottomDialogFragment.TAG") != null);
        assertEquals(before, balance(), 0.001);
    }

    @Test
    public void wrongPinIsRefusedAndSendsNothing() throws Exception {
        double before = balance();
        PostMainActivity activity = scanBobsQr();
        typeAndConfirm(activity, "5.00");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.submit_pin) != null));
        Dialog pin = ShadowDialog.getLatestDialog();
        // Six presses of the nine key enter 999999, which the test expects alicetan's PIN not to
        // be.
        for (int i = 0; i < 6; i++) pin.findViewById(R.id.nine_btn).performClick();
        pin.findViewById(R.id.submit_pin).performClick();
        // The alert is read only after the PIN pad closes, so the message checked is the server's
        // answer to that PIN.
        assertTrue(waitFor(() -> !pin.isShowing()));
        assertEquals("Invalid transaction PIN.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(before, balance(), 0.001);
    }

    @Test
    public void unknownZappIdGetsTheServersRefusal() throws Exception {
        PostMainActivity activity = start(PostMainActivity.class, new Intent(app, PostMainActivity.class).putExtra("key_fragment", "transfer_fragment"));
        ((EditText) activity.findViewById(R.id.edt_phone_upay_id)).setText("nosuchuser");
        typeAndConfirm(activity, "5.00");
        // The refusal arrives as an alert once the server answers, so it is awaited rather than
        // read at once.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("The recipient is not a UChatPay user.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With the alert as the latest dialog, a missing submit_pin shows that no PIN pad came up
        // after the refusal.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.submit_pin) == null); // no PIN asked
    }

    /** The home's account call has not come back, so no balance is known; confirm answers with a message instead of closing the app. */
    @Test
    public void confirmBeforeTheAccountIsReadDoesNotCrash() throws Exception {
        double before = balance();
        PostMainActivity activity = scanBobsQr();
        // Cleared after the scan screen has loaded, so the form is set up normally but confirm
        // finds no account data.
        BaseActivity.accountDetailsJSON = "";
        typeAndConfirm(activity, "5.00");
        // The toast and the unchanged balance together show that confirm stopped before any
        // request was sent.
        assertEquals("Please fill in the required information", ShadowToast.getTextOfLatestToast());
        assertEquals(before, balance(), 0.001);
    }
}
