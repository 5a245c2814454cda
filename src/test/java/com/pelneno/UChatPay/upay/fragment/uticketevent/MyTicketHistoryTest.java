package com.pelneno.UChatPay.upay.fragment.uticketevent;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.uticket.UTicketBaseActivity;
import com.pelneno.UChatPay.upay.fragment.uticketevent.myticket.TicketHistoryDetailsFragmentView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** A bought ticket is listed under "My Ticket" and opens its pass details. */
@RunWith(RobolectricTestRunner.class)
public class MyTicketHistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        // what Android starts before the app: the Facebook provider the manifest declares (the details have a share button)
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
    }

    @Test
    public void boughtTicketShowsInMyTickets() throws Exception {
        walletHome(app, "boblim");
        // bob bought one VIP day pass with his wallet (the purchase ReviewPurchaseFragmentView sends)
        String reference = new JSONObject(call("/api/purchase-tickets", "event_id=1&uchat_id=boblim&event_zone_id=12&event_date_id=121"
                + "&num_of_adult_tickets=1&num_of_kid_tickets=0&amount=135.00", BaseActivity.passAccessToken)).getJSONObject("data").getString("reference_number");

        UTicketBaseActivity activity = start(UTicketBaseActivity.class, new Intent(app, UTicketBaseActivity.class));
        View root = activity.getWindow().getDecorView();
        ((TabLayout) activity.findViewById(R.id.tabBookings)).getTabAt(1).select();
        String ref = "Ref No : " + reference;
        assertTrue(waitFor(() -> findText(root, ref) != null && findText(root, ref).isShown()));
        tap(root, ref);

        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TicketHistoryDetailsFragmentView));
        assertEquals("VIP", ((TextView) activity.findViewById(R.id.txt_zone_name)).getText().toString());
        assertEquals(ref, ((TextView) activity.findViewById(R.id.txt_referance)).getText().toString());
        assertEquals("RM 135.00", ((TextView) activity.findViewById(R.id.txt_total_amount)).getText().toString());
    }

    /** A ticket whose group is full (five tickets bought with its holder's UChat ID as referral) selects its Insta Babe slot from two day tabs. */
    @Test
    public void fullGroupSelectsInstaBabeSlot() throws Exception {
        // carol bought five day passes by card, alice's UChat ID as referral; then alice bought one (the purchase, then Pay on the gateway's page)
        signIn(app, "carolwong");
        for (int i = 0; i < 5; i++) payByCard("&referral_id=alicetan");
        walletHome(app, "alicetan");
        String reference = payByCard("");

        UTicketBaseActivity activity = start(UTicketBaseActivity.class, new Intent(app, UTicketBaseActivity.class));
        View root = activity.getWindow().getDecorView();
        ((TabLayout) activity.findViewById(R.id.tabBookings)).getTabAt(1).select();
        assertTrue(waitFor(() -> findText(root, "Ref No : " + reference) != null));
        tap(root, "Ref No : " + reference);
        assertTrue(waitFor(() -> activity.findViewById(R.id.btn_select_slot) != null && activity.findViewById(R.id.btn_select_slot).isShown()));
        activity.findViewById(R.id.btn_select_slot).performClick();
        // the two days' tabs, each listing that day's slots
        assertTrue(waitFor(() -> findText(root, "2019-04-13 15:00:00") != null && findText(root, "2019-04-14 15:00:00") != null));
        TabLayout days = activity.findViewById(R.id.tabLayout);
        assertEquals(2, days.getTabCount());
        days.getTabAt(1).select();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        tap(root, "2019-04-14 15:00:00");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(waitFor(() -> "2019-04-14 15:00:00".equals(latestTicketSlot()))); // the second day's slot is alice's, on her new ticket
    }

    /** Taps the list row that shows the text. */
    private static void tap(View root, String text) {
        View row = findText(root, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
    }

    /** One General day pass bought by card as the app sends it, paid on the gateway's page: its reference. */
    private static String payByCard(String referral) throws Exception {
        String order = new JSONObject(call("/api/purchase-tickets-pg", "event_id=1&event_zone_id=11&event_date_id=111&num_of_adult_tickets=1&num_of_kid_tickets=0"
                + referral, BaseActivity.passAccessToken)).getJSONObject("data").getString("transaction_id");
        call("/gateway/pay", "ORDER_ID=" + order + "&RESULT=paid", null);
        return order;
    }

    /** The time of the slot the user's latest ticket holds, on the server now. */
    private static String latestTicketSlot() {
        try {
            return new JSONObject(call("/api/event-history", null, BaseActivity.passAccessToken)).getJSONArray("data").getJSONObject(0).getJSONObject("slot").optString("datetime");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
