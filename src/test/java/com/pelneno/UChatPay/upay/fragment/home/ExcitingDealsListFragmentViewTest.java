/*
 * Each test signs in and opens the exciting deals list in PostMainActivity, with a data extra
 * naming which list to show. It then waits for the list to fill from the server and checks that a
 * known entry is on screen. The first test also checks the exact number of deals.
 */
package com.pelneno.UChatPay.upay.fragment.home;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;


/** The exciting deals list from the server; a deal with a link opens the promotion page. */
@RunWith(RobolectricTestRunner.class)
public class ExcitingDealsListFragmentViewTest {

    @Test
    public void listsExcitingDeals() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");

        // The second extra chooses the list: EXCITING_DEALS here, PROMOTIONS in the test below.
        Intent intent = new Intent(app, PostMainActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getEXCITING_DEALS_LIST_FRAGMENT())
                .putExtra(AppConstants.Companion.getKEY_EXCITING_DEALS_DATA(), AppConstants.Companion.getEXCITING_DEALS());
        PostMainActivity activity = start(PostMainActivity.class, intent);
        // The result is not checked; the assertions below fail if nothing arrives.
        waitFor(() -> count(activity.findViewById(R.id.recycleExcitingDeals)) > 0);
        // Exactly four rows are expected, so any added or missing deal fails this check.
        assertEquals(4, count(activity.findViewById(R.id.recycleExcitingDeals))); // cashback, scratch, stamps, pow-wow
        assertNotNull(findText(activity.getWindow().getDecorView(), "5% cashback on Scan & Pay."));
    }

    @Test
    public void listsPromotions() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");

        // Same screen and fragment as above, with only the data extra changed.
        Intent intent = new Intent(app, PostMainActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getEXCITING_DEALS_LIST_FRAGMENT())
                .putExtra(AppConstants.Companion.getKEY_EXCITING_DEALS_DATA(), AppConstants.Companion.getPROMOTIONS());
        PostMainActivity activity = start(PostMainActivity.class, intent);
        waitFor(() -> count(activity.findViewById(R.id.recycleExcitingDeals)) > 0);
        assertNotNull(findText(activity.getWindow().getDecorView(), "Top up RM50 for a scratch card."));
    }
}
