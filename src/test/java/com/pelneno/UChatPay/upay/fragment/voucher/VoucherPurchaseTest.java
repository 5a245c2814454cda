package com.pelneno.UChatPay.upay.fragment.voucher;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.voucher.VoucherBaseActivity;
import com.pelneno.UChatPay.upay.fragment.gift.GiftRedeemSuccessfulFragmentView;
import com.pelneno.UChatPay.upay.fragment.gift.GiftShowQRodeFragmentView;
import com.pelneno.UChatPay.upay.fragment.voucher.getvoucher.VoucherPurchaseDoneFragmentView;
import com.pelneno.UChatPay.upay.fragment.voucher.myvoucher.MyVouchersListFragmentView;
import com.pelneno.UChatPay.upay.utility.AppConstants;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** Buy two vouchers with the PIN, find both in "My vouchers", claim the second there for its code and redeem it with the merchant's code. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h800dp") // a phone tall enough for both rows of "My vouchers"
public class VoucherPurchaseTest {

    private static View row(View root, String text) {
        View v = findText(root, text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The list of the "My vouchers" page of the voucher menu. */
    private static View myVouchers(Fragment menu) {
        for (Fragment f : menu.getChildFragmentManager().getFragments()) {
            if (f instanceof MyVouchersListFragmentView && f.getView() != null) return f.getView().findViewById(R.id.recycler_gift_list);
        }
        return null;
    }

    /** Taps the confirm button of the bottom sheet the fragment shows last. */
    private static void confirmSheet(FragmentActivity activity) {
        DialogFragment sheet = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) sheet = (DialogFragment) f;
        }
        sheet.getDialog().findViewById(R.id.btn_confirm).performClick();
    }

    /** In the voucher menu the user taps the voucher and buys it with the PIN; returns the screen that says it is bought. */
    private static VoucherBaseActivity buy(Application app, String voucher) {
        Intent intent = new Intent(app, VoucherBaseActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getVOUCHER_MAIN_MENU_FRAGMENT());
        VoucherBaseActivity activity = start(VoucherBaseActivity.class, intent);
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> row(root, voucher) != null));
        readyForTap();
        row(root, voucher).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.btn_redeem) != null));
        activity.findViewById(R.id.btn_redeem).performClick(); // "buy": the confirmation sheet with the price
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the user reads it; the app takes one tap a second
        confirmSheet(activity);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.submit_pin) != null));
        enterPin(ShadowDialog.getLatestDialog());
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VoucherPurchaseDoneFragmentView));
        return activity;
    }

    @Test
    public void buyTwoVouchersWithPinThenClaimTheSecondFromMyVouchers() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        walletHome(app, "alicetan");
        double before = balance();

        buy(app, "RM10 off at Kopi Corner");
        VoucherBaseActivity activity = buy(app, "RM20 Gadget Hub voucher");
        assertEquals(before - 5 - 12, balance(), 0.001);
        assertEquals("RM20 Gadget Hub voucher", ((TextView) activity.findViewById(R.id.rdcTvPhoneNumber)).getText().toString());
        assertEquals("RM 12.00", ((TextView) activity.findViewById(R.id.rdcTvAmount)).getText().toString());

        // Done opens "My vouchers": both show, the newest first
        activity.findViewById(R.id.rdcDoneBtn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        VoucherBaseActivity mine = start(VoucherBaseActivity.class, next);
        Fragment menu = mine.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(waitFor(() -> myVouchers(menu) != null && row(myVouchers(menu), "RM20 Gadget Hub voucher") != null
                && row(myVouchers(menu), "RM10 off at Kopi Corner") != null));

        // claim the second: the voucher's code is shown for the counter
        row(myVouchers(menu), "RM10 off at Kopi Corner").performClick();
        assertTrue(waitFor(() -> mine.findViewById(R.id.btn_redeem) != null));
        mine.findViewById(R.id.btn_redeem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirmSheet(mine);
        assertTrue(waitFor(() -> mine.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GiftShowQRodeFragmentView));
        String code = ((TextView) mine.findViewById(R.id.txt_gift_code)).getText().toString();
        assertTrue(code, code.matches("Voucher Code : [0-9A-F]{10}"));

        // redeem it at the counter with the merchant's code
        mine.findViewById(R.id.txt_key_merchant_code).performClick();
        Dialog merchant = ShadowDialog.getLatestDialog();
        ((EditText) merchant.findViewById(R.id.edt_code)).setText("KOPI1");
        merchant.findViewById(R.id.btn_confirm).performClick();
        assertTrue(waitFor(() -> mine.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GiftRedeemSuccessfulFragmentView));
    }

    /** In the voucher menu the user taps the voucher and buy, which brings up a sheet; then the phone is turned. Returns the screen made again. */
    private static VoucherBaseActivity sheetUpWhenThePhoneIsTurned(Application app, String voucher) {
        Intent intent = new Intent(app, VoucherBaseActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getVOUCHER_MAIN_MENU_FRAGMENT());
        ActivityController<VoucherBaseActivity> controller = startKeeping(VoucherBaseActivity.class, intent);
        View root = controller.get().getWindow().getDecorView();
        assertTrue(waitFor(() -> row(root, voucher) != null));
        readyForTap();
        row(root, voucher).performClick();
        assertTrue(waitFor(() -> controller.get().findViewById(R.id.btn_redeem) != null));
        controller.get().findViewById(R.id.btn_redeem).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller.recreate().get();
    }

    /** The phone is turned while the sheet with the price is up: the sheet comes back and its confirm asks for the PIN. */
    @Test
    public void confirmSheetAsksForPinAfterThePhoneIsTurned() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        walletHome(app, "boblim");
        confirmSheet(sheetUpWhenThePhoneIsTurned(app, "RM10 off at Kopi Corner"));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.submit_pin) != null));
    }

    /** The phone is turned while the sheet saying the balance is too low is up: its top-up button opens the deposit screen. */
    @Test
    public void topUpSheetOpensTheDepositAfterThePhoneIsTurned() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        walletHome(app, "dianalee"); // no balance
        PrefManager prefs = new PrefManager(app); // as the login keeps it for a Malaysian account with an active wallet
        prefs.setIsMalaysian(true);
        prefs.setActiveWallet(true);
        VoucherBaseActivity turned = sheetUpWhenThePhoneIsTurned(app, "RM10 off at Kopi Corner");
        confirmSheet(turned);
        assertTrue(waitFor(() -> shadowOf(turned).peekNextStartedActivity() != null));
        Intent deposit = shadowOf(turned).getNextStartedActivity();
        assertEquals(AppConstants.Companion.getDEPOSIT_FRAGMENT(), deposit.getStringExtra(AppConstants.Companion.getKEY_FRAGMENT()));
    }
}
