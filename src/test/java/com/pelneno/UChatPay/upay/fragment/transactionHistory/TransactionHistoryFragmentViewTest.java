package com.pelneno.UChatPay.upay.fragment.transactionHistory;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;


import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.utility.AppConstants;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;


/** Transaction history - the daily tab lists today's wallet transactions from the server, the monthly tab this month's. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h2000dp") // a tall screen, so the day's whole list is laid out
public class TransactionHistoryFragmentViewTest {

    @Test
    public void dailyTabListsTodaysTopUp() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");
        new PrefManager(app).setRoleId("2"); // a user, not a merchant (LoginActivityChatNew.usersuccess)

        Intent intent = new Intent(app, PostMainActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getTRANSACTION_HISTORY_FRAGMENT());
        PostMainActivity activity = start(PostMainActivity.class, intent);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> count(activity.findViewById(R.id.rv_history)) > 0 && findText(root, "Top Up") != null);
        assertNotNull(findText(root, "Top Up"));
        assertNotNull(findText(root, "RM 500.00"));

        // the Monthly tab: this month under its name, with the top-up in it
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        String month = new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.ENGLISH).format(new java.util.Date());
        waitFor(() -> findText(root, month) != null);
        View monthRow = (View) findText(root, month).getParent();
        assertNotNull(findText(monthRow, "Top Up"));
    }
}
