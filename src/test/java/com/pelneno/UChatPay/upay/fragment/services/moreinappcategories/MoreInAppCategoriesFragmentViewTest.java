/*
 * Tests the "More" entry on the wallet home. The test taps "More" on alicetan's home and starts
 * the activity the tap launched. It waits for the four category rows, scrolls to Giving and taps
 * Charity. It then checks, without launching it, that the tap starts CharityServiceBaseActivity
 * with the charity listing fragment key.
 */
package com.pelneno.UChatPay.upay.fragment.services.moreinappcategories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.robolectric.Shadows.shadowOf;
import static com.pelneno.UChatPay.chat.activity.ChatScreens.started;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.charity.CharityServiceBaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.moreinappcategories.MoreInAppCategoriesBaseActivity;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "More" on the wallet home opens the in-app services by category; tapping a service opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreInAppCategoriesFragmentViewTest {

    @Test
    public void listsServicesByCategoryAndOpensCharity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // tapRow looks for the "More" row in the home's service list and taps it.
        tapRow(home(app, "alicetan").findViewById(R.id.list_recycler_service), "More");
        // started(...) gives the intent recorded for that activity class, and start brings the
        // activity up with it.
        MoreInAppCategoriesBaseActivity activity = start(MoreInAppCategoriesBaseActivity.class, started(MoreInAppCategoriesBaseActivity.class));
        View root = activity.getWindow().getDecorView();
        RecyclerView categories = activity.findViewById(R.id.rv_more_in_app_cat);
        waitFor(() -> count(categories) == 4); // Payments, Rewards, Giving, Shopping
        categories.scrollToPosition(2); // the user scrolls down to Giving
        waitFor(() -> findText(root, "Charity") != null);
        View charity = findText(root, "Charity");
        assertNotNull(charity);
        while (!charity.hasOnClickListeners()) charity = (View) charity.getParent();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the user pauses (the screen drops double taps)
        charity.performClick();
        // getNextStartedActivity removes the recorded intent, so the test checks what the tap
        // asked for without running CharityServiceBaseActivity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CharityServiceBaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppConstants.Companion.getCHARITY_SERVICE_LISTING(), next.getStringExtra(AppConstants.Companion.getKEY_FRAGMENT()));
    }
}
