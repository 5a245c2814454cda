package com.pelneno.UChatPay.upay.fragment.home.dynamicpayment;

import static org.junit.Assert.assertEquals;
import static com.pelneno.UChatPay.upay.WalletScreens.*;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;


import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.dynamicpayment.DynamicPaymentBaseActivity;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;


/** J24: a deep-linked e-commerce order is paid from the wallet and the receipt shows the order's merchant and amount. */
@RunWith(RobolectricTestRunner.class)
public class MakeDynamicPaymentFragmentViewTest {

    @Test
    public void paysLinkedOrder() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "bob");
        double before = account().getDouble("available_balance");

        // the link's order id as HomeScreenFragmentView passes it on: access code, then the order
        Intent intent = new Intent(app, DynamicPaymentBaseActivity.class)
                .putExtra(AppConstants.Companion.getKEY_DYNAMIC_PAYMENT_ORDERID(), AppConstants.Companion.getPaymentAccessCodeLive() + "ORD-1002");
        DynamicPaymentBaseActivity activity = start(DynamicPaymentBaseActivity.class, intent);
        waitFor(() -> activity.findViewById(R.id.rdcTvAmount) != null && "35.00".contentEquals(((TextView) activity.findViewById(R.id.rdcTvAmount)).getText()));
        assertEquals("35.00", ((TextView) activity.findViewById(R.id.rdcTvAmount)).getText().toString());
        assertEquals("M1005", ((TextView) activity.findViewById(R.id.rdcTvPhoneNumber)).getText().toString());
        assertEquals(before - 35.0, account().getDouble("available_balance"), 0.001);
    }
}
