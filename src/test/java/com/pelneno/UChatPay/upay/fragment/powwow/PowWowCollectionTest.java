/*
 * Opens the pow-wow screen from the wallet home's deal list and reads the count it shows. It then
 * posts one payment through the API, reopens the screen on its count view and checks that the
 * count rose by exactly one. Both screens are read through shownCount, and each read waits until
 * the label is non-empty.
 */
package com.pelneno.UChatPay.upay.fragment.powwow;

import static org.junit.Assert.assertEquals;
import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static com.pelneno.UChatPay.chat.activity.ChatScreens.started;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.PowWowBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The pow-wow deal on the wallet home opens the Pow-Wow campaign; it counts the user's qualifying payments, a new RM20 payment adds one pow. */
@RunWith(RobolectricTestRunner.class)
public class PowWowCollectionTest {

    private static String shownCount(PowWowBaseActivity activity) {
        TextView count = activity.findViewById(R.id.txt_cny_small_count);
        // Returns an empty string instead of throwing when the label is missing, so the waits keep
        // polling rather than failing on a null view.
        return count == null ? "" : count.getText().toString();
    }

    @Test
    public void viewCountsShowsPowsCollected() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        tapRow(home(app, "alicetan").findViewById(R.id.list_recycle_exciting_deals), "Every RM20 payment earns a pow.");
        PowWowBaseActivity first = start(PowWowBaseActivity.class, started(PowWowBaseActivity.class));
        waitFor(() -> !shownCount(first).isEmpty());
        // Parsed only after the wait, since Integer.parseInt on the empty placeholder would throw
        // NumberFormatException.
        int before = Integer.parseInt(shownCount(first));

        // a RM20 payment at a merchant earns one pow
        call("/api/payment/newl2", "company_reference=M1001&ta=20.00", BaseActivity.passAccessToken);
        // The second start does not tap the deal row again: it uses an explicit intent whose
        // extras select the count view.
        Intent intent = new Intent(app, PowWowBaseActivity.class).putExtra(PowWowBaseActivity.Companion.getWhereToGoStr(), PowWowBaseActivity.Companion.getViewCountStr());
        PowWowBaseActivity again = start(PowWowBaseActivity.class, intent);
        waitFor(() -> !shownCount(again).isEmpty());
        assertEquals(String.valueOf(before + 1), shownCount(again));
        assertEquals("Pow-wow", ((TextView) again.findViewById(R.id.txt_title)).getText().toString());
    }
}
