/*
 * Opens bill payment as alice and selects the electricity biller by its label, then tests the
 * account check. The same confirm button first has the biller check an unchecked account, which
 * shows a holder name or an error, and pays once the account is checked. The tests cover a valid
 * account paid with the PIN, a short account refused with no payment, and an account edited while
 * the check is pending, which must not end up verified.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.billpayment.BillPaymentBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** Pay an electricity bill - pick the biller, the account is checked with the biller, pay with the PIN. */
@RunWith(RobolectricTestRunner.class)
public class BillPaymentPayFragmentViewTest {


    /** Opens Pay Bills and taps the electricity biller, as a signed-in alice. */
    private static BillPaymentBaseActivity openTenagaNasional() throws Exception {
        ShadowBuild.setTags("release-keys");
        // Resets process state so each test opens the flow from a fresh start.
        AppProcess.fresh();
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");
        BillPaymentBaseActivity activity = start(BillPaymentBaseActivity.class, new Intent(app, BillPaymentBaseActivity.class));
        View root = activity.getWindow().getDecorView();
        // The billers load after the activity starts, so the test waits for the label, searching
        // from the decor view to cover the whole window.
        assertTrue(waitFor(() -> findText(root, "Tenaga Nasional") != null));
        View biller = findText(root, "Tenaga Nasional");
        while (!biller.hasOnClickListeners()) biller = (View) biller.getParent();
        biller.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Asserted straight after the idle, so the fragment switch must be done once the posted
        // work runs.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BillPaymentPayFragmentView);
        return activity;
    }

    @Test
    public void paysElectricityBillWithPin() throws Exception {
        BillPaymentBaseActivity activity = openTenagaNasional();
        double before = balance();
        ((TextView) activity.findViewById(R.id.rdfragAccountText)).setText("210012345678");
        activity.findViewById(R.id.btn_confirm).performClick(); // an unchecked account is first checked with the biller
        TextView holder = activity.findViewById(R.id.txt_account_holder_name);
        // The check's answer is a visible, non-empty holder name, and it is awaited before the
        // amount is typed.
        assertTrue(waitFor(() -> holder.getVisibility() == View.VISIBLE && holder.getText().length() > 0));
        ((TextView) activity.findViewById(R.id.edtAmount)).setText("25.00");
        activity.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        enterPin(ShadowDialog.getLatestDialog());
        // The PIN is followed by a wait, since the success fragment arrives only after the payment
        // call answers.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BillPaymentSuccessFragmentView));
        // For example, 100.00 before must read 75.00 after.
        assertEquals(before - 25.0, balance(), 0.001);
    }

    @Test
    public void refusesAccountTheBillerDoesNotKnow() throws Exception {
        BillPaymentBaseActivity activity = openTenagaNasional();
        ((TextView) activity.findViewById(R.id.rdfragAccountText)).setText("2100123"); // electricity accounts have 12 digits
        ((TextView) activity.findViewById(R.id.edtAmount)).setText("25.00");
        activity.findViewById(R.id.btn_confirm).performClick();
        TextView holder = activity.findViewById(R.id.txt_account_holder_name);
        // The same holder view that shows a name on success shows the biller's error text here.
        assertTrue(waitFor(() -> holder.getVisibility() == View.VISIBLE && holder.getText().length() > 0));
        assertEquals("The account number must have 12 digits.", holder.getText().toString());
        activity.findViewById(R.id.btn_confirm).performClick(); // still unchecked: asks the biller again, no payment
        shadowOf(Looper.getMainLooper()).idle();
        // Still on the pay fragment, so the second tap made no payment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BillPaymentPayFragmentView);
    }

    @Test
    public void editedAccountIsNotVerifiedByTheEarlierCheck() throws Exception {
        BillPaymentBaseActivity activity = openTenagaNasional();
        TextView account = activity.findViewById(R.id.rdfragAccountText);
        account.setText("210012345678");
        activity.findViewById(R.id.btn_confirm).performClick(); // the account is checked with the biller
        // Edited right after the tap, so the biller's answer comes back for the old number.
        account.setText("2100123"); // and corrected before the biller answers
        // The holder view is polled until the wait gives up, so this test runs for the full wait.
        // A visible holder would mean the first answer verified the edited number.
        TextView holder = activity.findViewById(R.id.txt_account_holder_name);
        // the answer about the first number verifies nothing: no holder name for the new one
        assertFalse(waitFor(() -> holder.getVisibility() == View.VISIBLE));
    }
}
