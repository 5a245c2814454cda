/*
 * bankForm is the shared setup. It signs in, opens the transfer screen on its bank tab and finds
 * that tab's fragment. It then picks the first bank from the server-filled picker and fills in the
 * account number, amount and reference, leaving the app and activity fields set for the test. The
 * first test sends RM30.00, passes the server check and the PIN pad, then compares the receipt
 * with the new balance. The second enters RM60.00 and checks that the form shows the limit message
 * and that a tap never reaches the confirm step.
 */
package com.pelneno.UChatPay.upay.fragment.localbanktransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** Transfer to a local bank account from the transfer screen's bank tab, checked by the server, confirmed with the PIN. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen, so the bank list dialog lays its banks out
public class LocalBankTransferTest {

    /**
     * Both fields are set by bankForm, which each test must call first.
     */
    private Application app;
    private PostMainActivity activity;

    /** alice opens the transfer screen, takes the bank tab, picks a bank from the server's list and fills the form. */
    private View bankForm(String amount) throws Exception {
        ShadowBuild.setTags("release-keys");
        app = RuntimeEnvironment.getApplication();
        WalletScreens.signIn(app, "alicetan");
        activity = WalletScreens.start(PostMainActivity.class, new Intent(app, PostMainActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getTRANSFER_FRAGMENT()));
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1); // the "to bank" tab
        // Runs pending work so the pager creates the bank tab's fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Stays null if the tab fragment is missing, and tab.getView() then fails the test.
        Fragment tab = null;
        for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments()) {
            if (f instanceof LocalBankTransferFragmentView) tab = f;
        }
        View form = tab.getView();
        form.findViewById(R.id.edt_select_bank).performClick();
        // Not asserted; if the list never fills, getChildAt(0) below returns null and the click
        // throws.
        WalletScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listView_bank) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_bank)).getChildCount() > 0);
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_bank)).getChildAt(0).performClick();
        ((EditText) form.findViewById(R.id.edt_account_number)).setText("1234567890");
        ((EditText) form.findViewById(R.id.edtAmount)).setText(amount);
        ((EditText) form.findViewById(R.id.edt_reference)).setText("Rent");
        return form;
    }

    @Test
    public void transferToBankAccountWithPin() throws Exception {
        View form = bankForm("30.00");
        double before = WalletScreens.account().getDouble("available_balance");
        Button confirm = form.findViewById(R.id.btn_confirm);
        // The first tap sends the details for the server to check; the button only turns to
        // confirm if they pass.
        confirm.performClick();

        // the server checks the details, the button turns to confirm, then the PIN pad
        WalletScreens.waitFor(() -> app.getString(R.string.confirm).contentEquals(confirm.getText()));
        // The second tap, now labelled confirm, opens the PIN pad.
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the PIN pad the second tap opened.
        Dialog pin = ShadowDialog.getLatestDialog();
        for (int key : new int[] {R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn, R.id.five_btn, R.id.six_btn}) {
            pin.findViewById(key).performClick();
        }
        pin.findViewById(R.id.submit_pin).performClick();

        // The complete fragment replaces the form in the container once the transfer succeeds.
        WalletScreens.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LocalBankTransferCompleteFragment);
        View receipt = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("RM 30.00", ((TextView) receipt.findViewById(R.id.txt_amount)).getText().toString());
        String total = ((TextView) receipt.findViewById(R.id.txt_total_amount)).getText().toString(); // the amount and the bank fee
        // substring(3) drops the "RM " prefix seen in the amount label, so "RM 30.00" gives 30.00.
        // The whole total, fee included, is what must leave the balance.
        assertEquals(before - Double.parseDouble(total.substring(3)), WalletScreens.account().getDouble("available_balance"), 0.001);
    }

    @Test
    public void amountAboveTheRM50LimitCannotBeSent() throws Exception {
        View form = bankForm("60.00");
        // Runs pending main-thread work so the form has handled the amount that bankForm typed in.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The maximum withdrawal amount per transaction is only RM50.00",
                ((TextView) form.findViewById(R.id.txt_withdrawal_text)).getText().toString());
        Button confirm = form.findViewById(R.id.btn_confirm);
        confirm.performClick();
        // A real sleep, since a server answer would arrive off the main thread; the idle after it
        // runs whatever that answer posted.
        Thread.sleep(1000); // time for a server check to answer, were one sent
        shadowOf(Looper.getMainLooper()).idle();
        // The label never turned to confirm, so no server check passed for this amount.
        assertNotEquals(app.getString(R.string.confirm), confirm.getText().toString());
    }
}
