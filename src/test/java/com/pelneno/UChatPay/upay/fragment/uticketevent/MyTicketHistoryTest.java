package com.pelneno.UChatPay.upay.fragment.uticketevent;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.uticket.UTicketBaseActivity;
import com.pelneno.UChatPay.upay.fragment.uticketevent.myticket.TicketHistoryDetailsFragmentView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** J25: a bought ticket is listed under "My Ticket" and opens its pass details. */
@RunWith(RobolectricTestRunner.class)
public class MyTicketHistoryTest {

    @Test
    public void boughtTicketShowsInMyTickets() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        AppProcess.fresh();
        // what Android starts before the app: the Facebook provider the manifest declares (the details have a share button)
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        walletHome(app, "boblim");
        // bob bought one VIP day pass with his wallet (the purchase ReviewPurchaseFragmentView sends)
        String reference;
        Request buy = new Request.Builder().url("http://" + System.getProperty("uchatpay.server") + "/api/purchase-tickets")
                .header("Authorization", "Bearer " + BaseActivity.passAccessToken)
                .post(new FormBody.Builder().add("event_id", "1").add("uchat_id", "boblim").add("event_zone_id", "12").add("event_date_id", "121")
                        .add("num_of_adult_tickets", "1").add("num_of_kid_tickets", "0").add("amount", "135.00").build()).build();
        try (Response response = new OkHttpClient().newCall(buy).execute()) {
            reference = new JSONObject(response.body().string()).getJSONObject("data").getString("reference_number");
        }

        UTicketBaseActivity activity = start(UTicketBaseActivity.class, new Intent(app, UTicketBaseActivity.class));
        View root = activity.getWindow().getDecorView();
        ((TabLayout) activity.findViewById(R.id.tabBookings)).getTabAt(1).select();
        String ref = "Ref No : " + reference;
        assertTrue(waitFor(() -> findText(root, ref) != null && findText(root, ref).isShown()));
        View row = findText(root, ref);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();

        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TicketHistoryDetailsFragmentView));
        assertEquals("VIP", ((TextView) activity.findViewById(R.id.txt_zone_name)).getText().toString());
        assertEquals(ref, ((TextView) activity.findViewById(R.id.txt_referance)).getText().toString());
        assertEquals("RM 135.00", ((TextView) activity.findViewById(R.id.txt_total_amount)).getText().toString());
    }
}
