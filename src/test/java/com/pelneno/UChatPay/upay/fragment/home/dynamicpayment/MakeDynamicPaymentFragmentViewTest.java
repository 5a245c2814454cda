package com.pelneno.UChatPay.upay.fragment.home.dynamicpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelneno.UChatPay.upay.WalletScreens.*;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.ChatScreens;
import com.pelneno.UChatPay.chat.activity.SplashScreenChat;
import com.pelneno.UChatPay.upay.activity.ui.dynamicpayment.DynamicPaymentBaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;
import com.pelneno.UChatPay.upay.utility.AppConstants;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** An e-commerce payment link opened from outside the app asks for the PIN, pays the order and shows its merchant and amount. */
@RunWith(RobolectricTestRunner.class)
public class MakeDynamicPaymentFragmentViewTest {

    @Test
    public void paymentLinkFromOutsideAsksPinAndPays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a phone on which alice logged in earlier (what the chat login stores for her Malaysian wallet)
        ChatScreens.aliceLoggedIn(app, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn(app, "alicetan");
        new PrefManager(app).setActiveWallet(true);
        new PrefManager(app).setIsMalaysian(true);
        double before = balance();

        // the shop's payment link (a dynamic link to the order: access code, then the order id), tapped in a browser
        String order = "https://pay-links.example/payment?orderid=" + AppConstants.Companion.getPaymentAccessCodeLive() + "ORD-1002";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pay-links.example/?link=" + Uri.encode(order)))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo opener = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(SplashScreenChat.class.getName(), opener.activityInfo.name);
        Robolectric.buildActivity(SplashScreenChat.class, link.setClassName(app, opener.activityInfo.name)).setup();

        ActivityController<HomeScreenActivityViewNew> home = startKeeping(HomeScreenActivityViewNew.class, ChatScreens.started(HomeScreenActivityViewNew.class));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.submit_pin) != null));
        enterPin(ShadowDialog.getLatestDialog());
        assertTrue(waitFor(() -> org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null));
        DynamicPaymentBaseActivity activity = start(DynamicPaymentBaseActivity.class, ChatScreens.started(DynamicPaymentBaseActivity.class));

        waitFor(() -> activity.findViewById(R.id.rdcTvAmount) != null && "35.00".contentEquals(((TextView) activity.findViewById(R.id.rdcTvAmount)).getText()));
        assertEquals("35.00", ((TextView) activity.findViewById(R.id.rdcTvAmount)).getText().toString());
        assertEquals("M1005", ((TextView) activity.findViewById(R.id.rdcTvPhoneNumber)).getText().toString());
        assertEquals(before - 35.0, balance(), 0.001);

        // back from the receipt, then back on the wallet home: the paid order is neither sent again nor offered again
        Dialog last = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        activity.onBackPressed();
        home.pause().resume();
        assertFalse(waitFor(() -> ShadowDialog.getLatestDialog() != last));
        assertEquals(before - 35.0, balance(), 0.001);
    }
}
