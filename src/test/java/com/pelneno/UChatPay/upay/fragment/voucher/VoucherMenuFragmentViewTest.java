package com.pelneno.UChatPay.upay.fragment.voucher;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;


import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.voucher.VoucherBaseActivity;
import com.pelneno.UChatPay.upay.utility.AppConstants;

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
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");

        Intent intent = new Intent(app, VoucherBaseActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getVOUCHER_MAIN_MENU_FRAGMENT());
        VoucherBaseActivity activity = start(VoucherBaseActivity.class, intent);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> count(activity.findViewById(R.id.reclycle_voucher)) > 0 && findText(root, "RM10 off at Kopi Corner") != null);
        assertEquals(3, count(activity.findViewById(R.id.reclycle_voucher)));
        assertEquals(2, count(activity.findViewById(R.id.picker))); // the "must have" row
        assertNotNull(findText(root, "RM10 off at Kopi Corner"));
        assertNotNull(findText(root, "RM 5.00"));
    }
}
