package com.pelneno.UChatPay.upay.fragment.home;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The festive e-card button the wallet home shows (pow_btn of the account details) opens the CNY transfer screen. */
@RunWith(RobolectricTestRunner.class)
public class FestiveECardButtonTest {

    @Test
    public void buttonOpensCnyTransfer() {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        Activity home = home(app, "alicetan");
        // the home's button by its id, as the home screen's own code reaches it
        View button = home.findViewById(R.id.img_btn_floating);
        assertTrue(waitFor(button::isShown));
        readyForTap();
        button.performClick();
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PostMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppConstants.Companion.getTRANSFER_CNY_FRAGMENT(), next.getStringExtra(AppConstants.Companion.getKEY_FRAGMENT()));
    }
}
