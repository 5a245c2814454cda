/*
 * Opens the stamp deal from the home screen's deal list and takes the intent that the tap started.
 * It launches the stamp activity twice with that intent, before and after a RM10 payment through
 * /api/payment/newl2, and compares the collected count. shownCount returns "" while the count view
 * is absent, so waitFor keeps polling until text appears.
 */
package com.pelneno.UChatPay.upay.fragment.festival;

import static org.junit.Assert.assertEquals;
import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static com.pelneno.UChatPay.chat.activity.ChatScreens.started;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.StampCollectionExcitingDealsBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The stamp deal on the wallet home opens the Raya stamp card: its nine slots and the stamps collected; a RM10 payment adds a stamp. */
@RunWith(RobolectricTestRunner.class)
public class StampCollectionRayaTest {

    /**
     * Returns "" instead of throwing while the layout is not yet inflated, so the result can be
     * polled.
     */
    private static String shownCount(StampCollectionExcitingDealsBaseActivity activity) {
        TextView count = activity.findViewById(R.id.txt_scratch_count);
        return count == null ? "" : count.getText().toString();
    }

    @Test
    public void stampCardCountsPayments() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        // Taps the deal row found by its text in the home screen's deal list.
        tapRow(home(app, "boblim").findViewById(R.id.list_recycle_exciting_deals), "Pay RM10 or more to collect a stamp.");
        Intent intent = started(StampCollectionExcitingDealsBaseActivity.class);
        StampCollectionExcitingDealsBaseActivity first = start(StampCollectionExcitingDealsBaseActivity.class, intent);
        waitFor(() -> !shownCount(first).isEmpty());
        // The card always shows nine slots, whatever the collected count.
        assertEquals(9, count(first.findViewById(R.id.recycle_stamp_collection)));
        // If waitFor ran out with the text still empty, parseInt throws and the test fails here.
        int before = Integer.parseInt(shownCount(first));

        // a RM10 payment at a merchant earns a stamp
        call("/api/payment/newl2", "company_reference=M1001&ta=10.00", BaseActivity.passAccessToken);
        // A fresh instance fetches the count again; for example, a count of 3 before the payment
        // must now read "4".
        StampCollectionExcitingDealsBaseActivity again = start(StampCollectionExcitingDealsBaseActivity.class, intent);
        waitFor(() -> !shownCount(again).isEmpty());
        assertEquals(String.valueOf(before + 1), shownCount(again));
    }
}
