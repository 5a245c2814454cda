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

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** J27: a paid bill account kept as a favourite is listed under "manage favourites" and removed from there. */
@RunWith(RobolectricTestRunner.class)
public class ManageMyAllFavAccountsFragmentTest {

    private static JSONObject post(String path, FormBody form) throws Exception {
        Request request = new Request.Builder().url("http://" + System.getProperty("uchatpay.server") + path)
                .header("Authorization", "Bearer " + BaseActivity.passAccessToken).post(form).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }


    @Test
    public void listsAndRemovesFavouriteBillAccount() throws Exception {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "boblim");
        // bob paid his water bill earlier and kept the account as a favourite
        JSONObject paid = post("/api/partner/billing/pay", new FormBody.Builder().add("merchant", "AIRSEL").add("account_number", "3300112233").add("amount", "5").build());
        String txn = paid.getJSONObject("data").getJSONObject("transaction").getString("id");
        post("/api/favorite/create", new FormBody.Builder().add("id", txn).build());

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
        Request all = new Request.Builder().url("http://" + System.getProperty("uchatpay.server") + "/api/favorite/bill_payment/all")
                .header("Authorization", "Bearer " + BaseActivity.passAccessToken).build();
        try (Response response = new OkHttpClient().newCall(all).execute()) {
            assertFalse(response.body().string().contains("3300112233")); // gone on the server too
        }
    }
}
