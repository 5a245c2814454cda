/*
 * Signs in a wallet account and opens RegisterAsMerchantActivity. It taps register and waits for
 * the server-backed confirmation dialog, then taps continue, which must finish the activity.
 */
package com.pelneno.UChatPay.upay.activity.ui.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.WalletScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** A wallet user asks to join as a merchant; the sales team is notified and the screen says so. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAsMerchantActivityTest {

    @Test
    public void registerSendsTheRequestAndConfirms() throws Exception {
        ShadowBuild.setTags("release-keys");
        WalletScreens.signIn(RuntimeEnvironment.getApplication(), "boblim");
        RegisterAsMerchantActivity activity = WalletScreens.start(RegisterAsMerchantActivity.class, null);

        activity.findViewById(R.id.ramBtnRegister).performClick();
        // The request completes asynchronously, so polling waits for a latest dialog that has a
        // titleName view, not just any dialog.
        WalletScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.titleName) != null);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals("Registration Sent", ((TextView) sent.findViewById(R.id.titleName)).getText().toString());

        // Continue on the confirmation is what closes the registration screen.
        sent.findViewById(R.id.btn_continue).performClick();
        assertTrue(activity.isFinishing());
    }
}
