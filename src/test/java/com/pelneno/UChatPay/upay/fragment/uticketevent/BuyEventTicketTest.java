/*
 * Drives ticket purchase in UTicketBaseActivity as alicetan. The first test picks Water Fun Fest
 * and chooses the first zone row, then checks the total and accepts the terms on the review
 * screen. It enters the PIN and expects the receipt, with the zone name and the wallet lowered by
 * that total. The second test uses btn_next on the event screen to open the event's full zone
 * list, then taps VIP. After each tap the main looper is idled, so fragment transactions posted by
 * the click finish before the container's fragment is checked.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.uticket.UTicketBaseActivity;
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.ReceiptPageEventFragment;
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.ReviewPurchaseFragmentView;
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.ZoneDetailsFragmentView;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** Buy an event ticket with the wallet - event, zone, first date at its early-bird price, review, PIN, receipt. */
@RunWith(RobolectricTestRunner.class)
public class BuyEventTicketTest {


    @Test
    public void buysTicketWithWallet() throws Exception {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        Application app = RuntimeEnvironment.getApplication();
        // what Android starts before the app: the Facebook provider the manifest declares (the receipt has a share button)
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        signIn(app, "alicetan");
        new PrefManager(app).setIsMalaysian(true); // as the login keeps it for a Malaysian account: tickets are paid from the wallet
        // Baseline balance taken before the event screen opens, so the 50 total can be checked as
        // the only deduction.
        double before = balance();

        UTicketBaseActivity activity = start(UTicketBaseActivity.class, new Intent(app, UTicketBaseActivity.class));
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> findText(root, "Water Fun Fest") != null));
        RecyclerView events = activity.findViewById(R.id.recycle_event_list);
        // findContainingItemView turns the matched text into its row in the event list, and the
        // row is what gets clicked.
        events.findContainingItemView(findText(root, "Water Fun Fest")).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView zones = activity.findViewById(R.id.item_picker);
        // findViewHolderForAdapterPosition returns null until the row is laid out, so the test
        // waits for both the count and the bound first row.
        assertTrue(waitFor(() -> count(zones) == 2 && zones.findViewHolderForAdapterPosition(0) != null));
        zones.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_choose).performClick(); // "General"
        shadowOf(Looper.getMainLooper()).idle();
        // Checked right after idling, without waiting, so the zone details must be added in the
        // click's own transaction.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ZoneDetailsFragmentView);
        TextView total = activity.findViewById(R.id.txt_total_amount);
        assertTrue(waitFor(() -> "50".contentEquals(total.getText()))); // the first date's early-bird price
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ReviewPurchaseFragmentView);
        ((CheckBox) activity.findViewById(R.id.check_term_con)).setChecked(true);
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The PIN pad is taken as the latest dialog right after idling, so it must open
        // synchronously from the review screen's next tap.
        enterPin(ShadowDialog.getLatestDialog());
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ReceiptPageEventFragment));
        assertEquals("General", ((TextView) activity.findViewById(R.id.txt_zone_pass)).getText().toString());
        // The deduction matches the total shown earlier: a balance of 200.00 must fall to 150.00.
        assertEquals(before - 50.0, balance(), 0.001);
    }

    /** The event's full zone list (the button under the zone picker) opens a zone's details. */
    @Test
    public void zoneListOpensZoneDetails() throws Exception {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");
        UTicketBaseActivity activity = start(UTicketBaseActivity.class, new Intent(app, UTicketBaseActivity.class));
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> findText(root, "Water Fun Fest") != null));
        // Opens the event's page the same way as the first test, through its row in the event
        // list.
        tapRow(activity.findViewById(R.id.recycle_event_list), "Water Fun Fest");
        assertTrue(waitFor(() -> count(activity.findViewById(R.id.item_picker)) == 2));
        // On the event screen btn_next opens the full zone list, not the review screen it leads to
        // from zone details.
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The zone list reuses the recycle_event_list id, so this lookup now finds zones rather
        // than events.
        RecyclerView zones = activity.findViewById(R.id.recycle_event_list);
        assertTrue(waitFor(() -> count(zones) == 2 && findText(zones, "VIP") != null));
        tapRow(zones, "VIP");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ZoneDetailsFragmentView);
        // The details screen must belong to the tapped zone, not to the first row.
        assertEquals("VIP", ((TextView) activity.findViewById(R.id.txt_zone_name)).getText().toString());
    }
}
