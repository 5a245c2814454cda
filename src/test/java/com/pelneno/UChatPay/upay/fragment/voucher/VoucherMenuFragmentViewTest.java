package com.pelneno.UChatPay.upay.fragment.voucher;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.voucher.VoucherBaseActivity;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;


/** The voucher menu lists the vouchers on sale with their prices. */
@RunWith(RobolectricTestRunner.class)
public class VoucherMenuFragmentViewTest {

    @Test
    public void listsVouchersOnSale() throws Exception {
        VoucherBaseActivity activity = voucherMenuOfAlice();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> count(activity.findViewById(R.id.reclycle_voucher)) > 0 && findText(root, "RM10 off at Kopi Corner") != null);
        assertEquals(3, count(activity.findViewById(R.id.reclycle_voucher)));
        assertEquals(2, count(activity.findViewById(R.id.picker))); // the "must have" row
        assertNotNull(findText(root, "RM10 off at Kopi Corner"));
        assertNotNull(findText(root, "RM 5.00"));
    }

    /** Back from a voucher's page, the menu lists the vouchers as they are now: one sold meanwhile shows one fewer left. */
    @Test
    public void backFromAVoucherListsVouchersLeftNow() throws Exception {
        VoucherBaseActivity activity = voucherMenuOfAlice();
        assertTrue(waitFor(() -> left(activity, "RM20 Gadget Hub voucher") != null));
        int before = Integer.parseInt(left(activity, "RM20 Gadget Hub voucher"));
        tapRow(activity.findViewById(R.id.reclycle_voucher), "RM20 Gadget Hub voucher");
        assertTrue(waitFor(() -> activity.findViewById(R.id.btn_redeem) != null));

        // meanwhile bob buys one on his phone (the purchase the voucher's page sends)
        String bob = new JSONObject(call("/api/uchatpay/login", "uun=boblim&up=secret123&login_by=1", null)).getString("access_token");
        call("/api/voucherpurchase", "coupon_id=2&uchat_id=boblim", bob);
        activity.onBackPressed();
        assertTrue(waitFor(() -> String.valueOf(before - 1).equals(left(activity, "RM20 Gadget Hub voucher"))));
    }

    /** Alice, signed in, opens the voucher menu. */
    private static VoucherBaseActivity voucherMenuOfAlice() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");
        Intent intent = new Intent(app, VoucherBaseActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getVOUCHER_MAIN_MENU_FRAGMENT());
        return start(VoucherBaseActivity.class, intent);
    }

    /** The number left that the menu's list shows on the voucher's row. */
    private static String left(VoucherBaseActivity activity, String voucher) {
        RecyclerView list = activity.findViewById(R.id.reclycle_voucher);
        View title = list == null ? null : findText(list, voucher);
        return title == null ? null : ((TextView) list.findContainingItemView(title).findViewById(R.id.txt_voucher_left)).getText().toString();
    }
}
