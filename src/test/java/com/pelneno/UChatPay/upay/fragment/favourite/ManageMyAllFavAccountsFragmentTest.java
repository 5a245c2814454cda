package com.pelneno.UChatPay.upay.fragment.favourite;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.billpayment.BillPaymentBaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** A paid bill account kept as a favourite is listed under "manage favourites" and removed from there. */
@RunWith(RobolectricTestRunner.class)
public class ManageMyAllFavAccountsFragmentTest {

    @Test
    public void listsAndRemovesFavouriteBillAccount() throws Exception {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "boblim");
        // bob paid his water bill earlier and kept the account as a favourite
        JSONObject paid = new JSONObject(call("/api/partner/billing/pay", "merchant=AIRSEL&account_number=3300112233&amount=5", BaseActivity.passAccessToken));
        String txn = paid.getJSONObject("data").getJSONObject("transaction").getString("id");
        call("/api/favorite/create", "id=" + txn, BaseActivity.passAccessToken);

        BillPaymentBaseActivity activity = start(BillPaymentBaseActivity.class, new Intent(app, BillPaymentBaseActivity.class));
        activity.findViewById(R.id.img_home).performClick(); // the header's manage-favourites icon
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ManageMyAllFavAccountsFragment);
        View list = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertTrue(waitFor(() -> findText(list, "3300112233") != null));
        assertNotNull(findText(list, "Water"));

        RecyclerView categories = list.findViewById(R.id.rv_fav_account);
        categories.findContainingItemView(findText(list, "Water")).findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment confirm = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(com.pelneno.UChatPay.upay.fragment.services.billpayment.customdialogs.CustomBottomDialogFragment.Companion.getTAG());
        confirm.getDialog().findViewById(R.id.btn_confirm).performClick(); // "Remove"
        assertTrue(waitFor(() -> findText(list, "Water") == null && findText(list, "3300112233") == null));
        assertFalse(call("/api/favorite/bill_payment/all", null, BaseActivity.passAccessToken).contains("3300112233")); // gone on the server too
    }

    @Test
    public void removesAccountOfFirstOfTwoGroups() throws Exception {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "boblim");
        // bob keeps two electricity accounts, in this order, and a water account as favourites
        call("/api/favorite/delete/bill_payment", "id=1", BaseActivity.passAccessToken);
        for (String bill : new String[] {"merchant=TNB&account_number=220011223344", "merchant=TNB&account_number=220044556677", "merchant=AIRSEL&account_number=3300778899"}) {
            JSONObject paid = new JSONObject(call("/api/partner/billing/pay", bill + "&amount=5", BaseActivity.passAccessToken));
            call("/api/favorite/create", "id=" + paid.getJSONObject("data").getJSONObject("transaction").getString("id"), BaseActivity.passAccessToken);
        }

        BillPaymentBaseActivity activity = start(BillPaymentBaseActivity.class, new Intent(app, BillPaymentBaseActivity.class));
        activity.findViewById(R.id.img_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ManageMyAllFavAccountsFragment manage = (ManageMyAllFavAccountsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        View list = manage.getView();
        assertTrue(waitFor(() -> findText(list, "220044556677") != null && findText(list, "3300778899") != null));

        manage.onSwipedAccounts(0, 0); // what a left swipe on the first electricity account reports
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment confirm = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(com.pelneno.UChatPay.upay.fragment.services.billpayment.customdialogs.CustomBottomDialogFragment.Companion.getTAG());
        confirm.getDialog().findViewById(R.id.btn_confirm).performClick(); // "Remove"
        assertTrue(waitFor(() -> findText(list, "220011223344") == null));
        assertNotNull(findText(list, "220044556677"));
        assertNotNull(findText(list, "3300778899"));
    }
}
